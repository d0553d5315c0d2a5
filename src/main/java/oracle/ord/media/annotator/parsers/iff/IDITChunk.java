package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Chunk holding a creation date read as a fixed-length text field.
 */
public class IDITChunk extends Chunk
{
  /**
   * Set only by Parse and null until then.
   */
  Date m_dCreationTime; // FourCC IDIT

  /**
   * IDITChunk constructor.
   *
   * @param fccIdent     the file type identifier
   * @param lSize        the size of the file after the header
   *
   * @exception IOException   if an error occurred parsing the file.
   */
  protected IDITChunk(FourCC fccIdent, long lSize) throws IOException
  {
    super(fccIdent, lSize);
  }

  /**
   * Reads the data after the header.
   * @param input           the file being parsed
   *
   * @exception IOException if an error occurred parsing the file.
   */
  protected void Parse(MADataInputStream input) throws IOException
  {
    // Read in the 26-character date string.
    m_dCreationTime =    input.readDate(26,"EEE MMM dd hh:mm:ss yyyy");

    // updates the number bytes in the string
    ms_gParser.getAnnTaskManager().incrTaskCurrent(26);
  }

  /**
   * If you have data to be added to the annotation, this method is for you!
   *
   * To obtain the empty annotation being populated during parsing use
   * getAnnotation().
   */
  public void DumpToAnnotation()
  {
    // Parse must run first, or the attribute is set to null.
    ms_gParser.getAnnotation().setAttribute("MEDIA_CREATION_TIME", m_dCreationTime);
  }

  /**
   * This overrides the super classes Print(). This one prints the
   * creation time.
   *
   */
  public void Print()
  {
    super.Print();
    Print("Creation Time = "+m_dCreationTime);
  }
}
