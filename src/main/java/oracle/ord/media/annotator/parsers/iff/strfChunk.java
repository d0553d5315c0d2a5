package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Base stream-format chunk. The body is skipped unless a subclass reads it.
 */
public class strfChunk extends Chunk
{

  /**
   * Each descendant needs to declare a constructor that matches this one for
   * Chunk.CreateDataInstance to work properly
   *
   * @param fccIdent the identifier for this chunk.  This will be a FourCC
   * @param lSize    This will be the size of the chunk after its header. In
   *                 some media this ends up being 0.
   * @exception IOException  This is for I/O errors while reading from an
   *                         input stream
   */
  protected strfChunk(FourCC fccIdent, long lSize) throws IOException
  {
    super(fccIdent,lSize);
  }

  /**
   * Parses the data after the header.
   * @param input     The instance of the stream being parsed
   * @exception IOException  This is for I/O errors while reading from an
   *                         input stream
   */
  public void Parse(MADataInputStream input) throws IOException
  {
    // Do not parse a stream format chunk. This will be overloaded!
    input.skipBytes(m_lSize);
    // Progress advances by the skipped body size.
    ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);
  }

  /**
   * Restores the annotation focus to the parent annotation.
   */
  public void DumpToAnnotation()
  {
    // Returns focus to the parent annotation. This does nothing when no focus was pushed.
    RestoreAnn();
  }

}
