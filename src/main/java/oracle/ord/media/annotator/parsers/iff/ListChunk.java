package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * A chunk holding child chunks. Subclasses pick the child classes through the two dispatchers.
 */
public abstract class ListChunk extends Chunk
  {

    Vector m_vctChildren;

    protected ListChunk(FourCC fccIdent, long lSize)
      {
        // The size field counts the 4-byte list type, which CreateInstance has already read. A
        // size field of 100 gives a body of 96.
        super(fccIdent,lSize - 4L); // Remove 4 for the FourCC
        m_vctChildren = new Vector();
      }

    /**
     * This is a overriding implementation of the parse function. It loops
     * over all the lists and sub chunks of this list, parsing each one.
     */
    protected void Parse(MADataInputStream input) throws IOException
      {
        // Counts down from the body size as each child is consumed.
        long lSizeLeft = m_lSize;
        Chunk Head;

        while (lSizeLeft > 0)
          {
            Head = CreateInstance(input);
            if (Head != null)
              {
                // A child list takes its body plus 12 header bytes, and a padded chunk's size
                // already includes its pad byte.
                lSizeLeft -= (Head.GetSize() +
                          Head.GetHeaderSize());
                Status.Trace("ListChunk.Parse", "lSizeLeft = " + lSizeLeft);
                m_vctChildren.addElement(Head);

                if (lSizeLeft >= 8)
                  ; // another chunk header fits, keep going
                else
                  {
                    // skip the remainder too small to hold a chunk
                    if (lSizeLeft > 0)
                      input.skipBytes(lSizeLeft);
                    // A leftover of 1 to 7 bytes is skipped, so the stream ends exactly at this
                    // list's end.
                    break; /* This list chunk is done. */
                  }
              }
            else
              {
                m_sStatus.ReportError((short) 1, new IOException("DataInputStream is null"));
                break;
              }
          }

        // Only the header counts toward progress here. Children report their own bytes.
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int)GetHeaderSize());
      }

    /**
     * If you have data to be added to the annotation, this method is for you!
     *
     * To obtain the empty annotation being populated during parsing use
     * getAnnotation().
     */
    public void DumpToAnnotation()
      {
        for (Enumeration e = m_vctChildren.elements() ; e.hasMoreElements() ;)
          {
            Chunk tempChunk = (Chunk)e.nextElement();
            // Null children are skipped when dumping.
            if (tempChunk != null)
              {
                tempChunk.DumpToAnnotation();
              }
          }
      }

    // Overrides the 8-byte chunk header size.
    public long GetHeaderSize()
      {
        // Because m_lSize excludes the list type, body plus this header equals the size field plus
        // 8.
        return 12L; // 12Bytes, 4Fcc + 4Size + 4Fcc2 (list)
      }

    public void Print()
      {
        Print("Chunk List with Identifier '"+ m_fccIdentifier + "' and Size " + m_lSize);

        for (Enumeration e = m_vctChildren.elements() ; e.hasMoreElements() ;)
          {
            ((Chunk)e.nextElement()).Print();
          }
      }

    /**
     * Reads an 8-byte header, plus 4 more for "LIST", dispatches on the ID, and parses the child
     * inside a block of its size.
     */
    public Chunk CreateInstance(MADataInputStream input) throws IOException
      {
        // Read the chunk header and dispatch on its ID, then parse the chunk.
        Chunk tempChunk = null;
        FourCC fccFirst = null; // FourCC
        long lSize = 0L; // unknown size

        fccFirst = input.readFourCC();
        lSize = input.readUnsignedInt();
        Status.Trace("ListChunk.CreateInstance", "fccFirst = " + fccFirst + ", lSize = " + lSize);

        // For a list, fccFirst is "LIST" and the list type follows the size.
        // For an ordinary chunk, fccFirst is the chunk's own ID.
        if (fccFirst.equals(CONST.RIFF_IDENT_LIST))
          {
            // The list type decides which kind of list this is.
            FourCC fccList = input.readFourCC();
            // The dispatcher gets the list type, not "LIST", together with the raw size. The list
            // constructor drops the 4 type bytes.
            tempChunk = ListDispatcher(fccList, lSize);
          }
        else // first 4 bytes was NOT "LIST", it was the FourCC
          {
            // This is a chunk, lets do as above by using the ID to dispatch
            // except that we use the chunk dispatcher.
            tempChunk = ChunkDispatcher(fccFirst, lSize, input);
          }

        // A list type the dispatcher does not take (e.g. a LIST inside INFO) gives no chunk; Parse
        // reports it and ends this list.
        if (tempChunk == null)
          return null;

        // sub-classed input stream mark, mark and read
        input.startBlock(tempChunk.GetInitUnparsedSize());
        // GetInitUnparsedSize is taken before Parse, as in Chunk, since Parse can change the size.
        tempChunk.Parse(input);
        input.endBlock(tempChunk.GetIdent());
        return tempChunk;
      }


    // Creates the sub-class for a list, based on the list type.
    protected abstract Chunk ListDispatcher(FourCC fccIdent, long lSize) throws IOException;

    // Creates the sub-class for a chunk, based on the chunk ID.
    protected abstract Chunk ChunkDispatcher(FourCC fccIdent, long lSize, MADataInputStream input) throws IOException;
  }
