package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * This ListChunk is used as the default when an unknown ID is encountered.
 */
public class DefaultListChunk extends ListChunk
  {
    /**
     * Constructor
     * 
     * @param fccIdent
     *            the IFF header ID
     * @param lChunkSize
     *            the IFF header chunk size
     */
    public DefaultListChunk(FourCC fccIdent, long lChunkSize)
      {
        super(fccIdent, lChunkSize);
      }

    /**
     * Prints this list chunk and its children.
     */
    public void Print()
      {
        super.Print();
      }

    /**
     * If you have data to be added to the annotation, this method is for you!
     * To obtain the empty annotation being populated during parsing use 
     * getAnnotation(). 
     */
    public void DumpToAnnotation()
      {
        super.DumpToAnnotation();
      }

    /**
     * Parses the data after the header chunk.
     * @param input the IFF file being parsed.
     * @exception IOException if an error occurred parsing the file.
     */
    public void Parse(MADataInputStream input) throws IOException
      {
        super.Parse(input);
      }

    /**
     * Disaptches the list chunk based on its Header ID
     * @param fcc the IFF header ID
     * @param lSize the IFF header chunk size
     * @return the list chunk from the AVI list dispatcher
     * @exception IOException if an error occurred parsing the file.
     */
    protected Chunk ListDispatcher(FourCC fcc, long lSize)
            throws IOException
      {
        // Nested lists with an unknown list type still go through the AVI list dispatcher, so
        // their children are parsed rather than skipped.
        return Chunk.AVIListDispatcher(fcc, lSize);
      }

    /**
     * Disaptches the chunk based on its Header ID
     * @param fcc the IFF header ID
     * @param lSize the IFF header chunk size
     * @param input the IFF file being parsed
     * @return the chunk from the AVI chunk dispatcher
     * @exception IOException if an error occurred parsing the file.
     */
    protected Chunk ChunkDispatcher(FourCC fcc, long lSize,
            MADataInputStream input) throws IOException
      {
        // The stream is not passed on. The AVI chunk dispatcher picks the class from the ID and
        // size alone, and ListChunk.CreateInstance parses the chunk afterwards.
        return Chunk.AVIChunkDispatcher(fcc, lSize);
      }
  }
