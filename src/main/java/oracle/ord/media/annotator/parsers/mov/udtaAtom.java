package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class udtaAtom extends Atom {
  private Vector m_vTypes;
  private Vector m_vValues;

  private static final int optZeroPadLength = 4;

  public udtaAtom(FourCC fcAtom, int atomSize, QtParser aqtp) {
    super(fcAtom, atomSize, aqtp);
  }

  /**
   * Reads a sequence of user data fields, each a 32-bit size, a type code and a payload, until at
   * most four bytes of the atom remain.
   */
  public long ParseAtom(MADataInputStream inStream) throws IOException {
    inStream.startBlock(m_iSizeLeft);

    // The two vectors are parallel: entry i of m_vValues is the payload for the type at entry i of
    // m_vTypes. ParseAtom must run before SaveIntoAnnotation or Print.
    m_vTypes = new Vector();
    m_vValues = new Vector();

    // Read in user data types and values
    int iCount = 0;
    // Fields are read only while more than four bytes remain. For example, with 30 bytes left and
    // one 12-byte field, 18 bytes remain and the loop continues.
    while(m_iSizeLeft - iCount - optZeroPadLength > 0) {
      // size of the field
      //   size includes itself and type
      int iSize = inStream.readInt();
      FourCC fcType = inStream.readFourCC();
      // The size counts its own 8 header bytes, so it must be at least 8, and it may not run past
      // the bytes left in this atom.
      if (iSize < (4 + 4) || iSize > m_iSizeLeft - iCount) {
        throw new IOException("Invalid field size in UserData Atom: " + iSize);
      }
      iCount += iSize;

      // Only the payload is stored, without the size and type header.
      byte[] value = inStream.readByteArray(iSize - (4 + 4));

      m_vTypes.addElement(fcType);
      m_vValues.addElement(value);
    }

    // optional zero padding at end of user data
    if (m_iSizeLeft - iCount <= optZeroPadLength) {
      inStream.skipBytes(m_iSizeLeft - iCount);
    }

    inStream.endBlock(m_fccAtom);

    return m_iAtomSize;
  }

  /**
   * Maps known user data tags to annotation attributes. Tags marked with an accumulating comment
   * below append to an earlier value; the others overwrite it, so the last one wins.
   */
  public void SaveIntoAnnotation(Annotation theAnn) {
    Enumeration enTypes = m_vTypes.elements();
    Enumeration enValues = m_vValues.elements();
    MADataInputStream dataStream = null;

    while (enTypes.hasMoreElements()) {
      // Java requires fcTemp to be assigned before the try so the catch block can name it.
      FourCC fcTemp = new FourCC(0);
      typeswitch:
      try {
        fcTemp = (FourCC)enTypes.nextElement();
        byte[] rawValue = (byte[])enValues.nextElement();
        ByteArrayInputStream is = new ByteArrayInputStream(rawValue);

        // This stream must be given the charset with which it
        // is supposed to read the user data.
        dataStream = new MADataInputStream(is, m_qtp.getCharEncoding());

        String data;
        String pd;

        // The cast keeps the compare at 32 bits. The hex case labels above 0x7FFFFFFF are negative
        // int literals.
        switch (fcTemp.intValue()) {
          case 0xa9474e52:
          // \xA9GNR
          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_CATEGORY");
          if(pd != null)
            data = pd + ":" + data;
          theAnn.setAttribute("MEDIA_CATEGORY", data);
          break typeswitch;
          case 0xa9636d74:
          // \xA9cmt
          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_USER_DATA");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MEDIA_USER_DATA", data);
          break typeswitch;
          case 0xa9637079:
          // \xA9cpy
          theAnn.setAttribute("MEDIA_COPYRIGHT", ReadUserDataText(dataStream));
          break typeswitch;
          case 0xa9646179:
          // \xA9day
          theAnn.setAttribute("MEDIA_CONTENT_DATE", ReadUserDataText(dataStream));
          break typeswitch;
          case 0xa9646573:
          // \xA9des

          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_DESCRIPTION");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MEDIA_DESCRIPTION", data);
          break typeswitch;
          case 0xa9646972:
          // \xA9dir
          theAnn.setAttribute("MOVIE_DIRECTOR", ReadUserDataText(dataStream));
          break typeswitch;
          case 0xa9656431:
          case 0xa9656432:
          case 0xa9656433:
          case 0xa9656434:
          case 0xa9656435:
          case 0xa9656436:
          case 0xa9656437:
          case 0xa9656438:
          case 0xa9656439:
          // \xA9ed1 .. \xA9ed9

          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MOVIE_EDIT_INFORMATION");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MOVIE_EDIT_INFORMATION", data);
          break typeswitch;
          // This falls through to @PRM, so both tags go into MEDIA_AUTHORING_TOOL.
          case 0xa9666d74:
          // \xA9fmt
          case CONST.UDTA_Premiere:
          // @PRM

          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_AUTHORING_TOOL");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MEDIA_AUTHORING_TOOL", data);
          break typeswitch;
          case 0xa9696e66:
          // \xA9inf
          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_INFORMATION");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MEDIA_INFORMATION", data);
          break typeswitch;
          case 0xa96e616d:
          // \xA9nam
          theAnn.setAttribute("MEDIA_TITLE", ReadUserDataText(dataStream));
          break typeswitch;
          case 0xa9707264:
          // \xA9prd
          theAnn.setAttribute("MEDIA_PRODUCER", ReadUserDataText(dataStream));
          break typeswitch;
          case 0xa9707266:
          // \xA9prf
          theAnn.setAttribute("MOVIE_CAST", ReadUserDataText(dataStream));
          break typeswitch;
          // This falls through to the wrt tag, so both go into MEDIA_CREDITS.
          case 0xa9737263:
          // \xA9src
          case 0xa9777274:
          // \xA9wrt
          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MEDIA_CREDITS");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MEDIA_CREDITS", data);
          break typeswitch;
          case 0xa977726e:
          // \xA9wrn
          data = ReadUserDataText(dataStream);

          // Are there previous data?
          pd = (String)theAnn.getAttribute("MOVIE_WARNING");
          if(pd != null)
            data = pd + " / " + data;
          theAnn.setAttribute("MOVIE_WARNING", data);
          break typeswitch;
          default:
            Status.Trace("No match found for attribute <" + fcTemp + ">");
        }
      }
      catch(IOException ex) {
        // Close dataStream, if the stream has been opened previously.
        try {
          dataStream.close();
        }
        catch(Exception e) {
          // No need to report an error, if we can't close
          // an already failed non-mandatory atom.
        }
        // The first failing entry ends the whole method. Attributes already set stay in the
        // annotation, and later entries are not read.
        Status.Trace("IOException while reading user data atom: " + fcTemp);
        Status.getStatus().ReportError((short)1, ex);
        return;
      }
    }

    // Close the last dataStream
    try {
      // With no entries, dataStream is still null here. The resulting NullPointerException is
      // absorbed by the catch.
      dataStream.close();
    }
    catch(Exception ex) {
      // No need to report an error, if we can't close
      // an already failed non-mandatory atom.
    }
  }

  /**
   * Read in userdata text: a text size, a language code and the text bytes.
   * @param inStream
   * @return String
   * @throws IOException
   */
  public static String ReadUserDataText(MADataInputStream inStream) throws IOException {
    String sValue;

    // The text is a 16-bit size followed by a 16-bit language code, which is read and discarded.
    // Sizes of 0x8000 and above read back negative (0x8000 gives -32768) and are rejected.
    int iTextSize = inStream.readShort();
    inStream.readShort();
    if (iTextSize < 0) {
      throw new IOException("Negative text size in UserData Atom: " + iTextSize);
    }

    byte[] bValue = new byte[iTextSize];
    for (int i = 0; i < iTextSize; i = i + 1) {
      bValue[i] = inStream.readByte();
    }

    sValue = inStream.createStringWithStreamEncoding(bValue);

    // trim() removes leading and trailing characters at or below U+0020, including padding NULs.
    return sValue.trim();
  }

  public void Print() {
    super.Print();
    Enumeration enTypes = m_vTypes.elements();
    Enumeration enValues = m_vValues.elements();
    String sType, sValue;

    while (enTypes.hasMoreElements()) {
      sType = ((FourCC)enTypes.nextElement()).toString();

      // This prints the whole stored payload. For the text tags that payload still starts with the
      // size and language fields.
      sValue = m_qtp.createStringWithStreamEncoding((byte[])enValues.nextElement());

      Print("\t type:  " + sType + "   value: " + sValue);
    }
  }
}
