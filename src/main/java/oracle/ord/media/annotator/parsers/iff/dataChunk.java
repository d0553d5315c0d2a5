package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * The body is skipped, and only its size is accounted for.
 */
public class dataChunk extends Chunk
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
  protected dataChunk(FourCC fccIdent, long lSize) throws IOException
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
    boolean bPadded = false;

    // An odd size means one pad byte follows the body.
    if ((m_lSize % 2) != 0)
    {
      Print("Padding size to make it an even number");
      bPadded = true;
    }

    // Do not waste time with data chunks. Just skip ahead and keep moving

    input.skipBytes(m_lSize);

    if (bPadded)
    {
      // The size is raised to the padded length for list accounting. A 7-byte body counts as 8.
      this.m_lSize++;

      try
      {
        input.skipBytes(1); // skip the padded byte
      }
      catch (EOFException e)
      {
        // just ignore
        Print("EOF caught when trying to read the padding byte: EOF ignored.");
      }
    }

    ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);
  }

  /**
   * Data chunks add nothing to the annotation.
   */
  public void DumpToAnnotation()
  {
  }
}
