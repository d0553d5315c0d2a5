package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * A chunk whose body is a string. Its ID decides which attribute receives the text.
 */
public class ZSTRChunk extends Chunk
{
  String m_szData;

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
  protected ZSTRChunk(FourCC fccIdent, long lSize) throws IOException
  {
    super(fccIdent,lSize);
  }

  /**
   * Parses the data after the header.
   * @param input     The instance of the stream being parsed
   * @exception IOException  This is for I/O errors while reading from an
   *                         input stream
   */
  protected void Parse(MADataInputStream input) throws IOException
  {
    Status.Trace("ZSTRChunk.Parse", "fccIdent = " + m_fccIdentifier + ", lSize = " + m_lSize);
    boolean bPadded = false;

    // An odd-sized chunk is followed by one pad byte, so the next chunk starts on an even offset.
    if ((m_lSize % 2) != 0)
    {
      Print("Padding size to make it an even number");
      bPadded = true;
    }

    // readString takes an int, so sizes outside 0..Integer.MAX_VALUE are rejected before the cast.
    if (this.m_lSize < 0 || this.m_lSize > Integer.MAX_VALUE)
    {
      throw new IOException("Invalid string chunk size: " + this.m_lSize);
    }

    this.m_szData = input.readString((int)this.m_lSize);

    if (bPadded)
    {
      // The size is raised to the padded length, so list accounting and progress include the pad
      // byte. A 5-byte string counts as 6.
      this.m_lSize++;

      // A missing pad byte at end of file is tolerated.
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
   * If you have data to be added to the annotation, this method is for you!
   *
   * To obtain the empty annotation being populated during parsing use
   * getAnnotation().
   */
  public void DumpToAnnotation()
  {
    String annName = null;
    Annotation ann = ms_gParser.getAnnotation();
    switch(this.m_fccIdentifier.intValue())
    {
      case CONST.RIFF_IDENT_IART:
        annName = "MOVIE_DIRECTOR";
        break;

      case CONST.RIFF_IDENT_ICMT:
        annName = "MEDIA_USER_DATA";
        break;

      case CONST.RIFF_IDENT_ICOP:
        annName = "MEDIA_COPYRIGHT";
        break;

      case CONST.RIFF_IDENT_ICRD:
        annName = "MEDIA_CONTENT_DATE";
        break;

      case CONST.RIFF_IDENT_IGNR:
        annName = "MEDIA_CATEGORY";
        break;

      case CONST.RIFF_IDENT_IKEY:
        // Keywords are appended to MEDIA_USER_DATA, while ICMT replaces it. An ICMT after an IKEY
        // therefore drops the keywords.
        String m_szKeywords = (String) ann.getAttribute("MEDIA_USER_DATA");
        if (m_szKeywords == null)
          m_szKeywords = new String("");
        ann.setAttribute("MEDIA_USER_DATA", m_szKeywords + "(Keywords=" + m_szData + ")");
        break;

      case CONST.RIFF_IDENT_INAM:
        annName = "MEDIA_TITLE";
        break;

      case CONST.RIFF_IDENT_IPLT:
        // The string is parsed as a decimal number. Non-numeric text sets no attribute.
        int m_iDepth;
        try { m_iDepth = Utils.Log2(new Long(this.m_szData)); }
        catch (NumberFormatException e) { break; }

        ann.setAttribute("VIDEO_DEPTH", new Integer(m_iDepth));
        ann.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean(false));
        break;

      case CONST.RIFF_IDENT_ISFT:
        annName = "MEDIA_AUTHORING_TOOL";
        break;

      case CONST.RIFF_IDENT_ISRC:
        annName = "MEDIA_CREDITS";
        break;
    }

    // IKEY, IPLT and unlisted IDs leave annName null, so nothing more is set here.
    if (annName != null)
      ann.setAttribute(annName, m_szData);
  }

  /**
   * This overrides the super classes Print(). This one prints the
   * string data.
   *
   */
  public void Print()
  {
    super.Print();
    Print("\t Data Value: "+ m_szData);
  }
}
