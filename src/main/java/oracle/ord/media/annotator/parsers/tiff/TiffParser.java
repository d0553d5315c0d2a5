package oracle.ord.media.annotator.parsers.tiff;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Comparator;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.VectorSorter;

public class TiffParser extends Parser
{
  // flag bytes that indicate the format version of TIFF.
  public static final byte MS_Y_TIFF_IDEN0   = 0x49; // 'I'.
  public static final byte MS_Y_TIFF_IDEN1   = 0x4d; // 'M'.
  public static final byte MS_Y_TIFF_VERSION = 0x2a;
  public static final byte MS_Y_TIFF_EOF     = 0x00;

  private final int M_BYTE_TYPE     = 0x0001;
  private final int M_ASCII_TYPE    = 0x0002;
  private final int M_SHORT_TYPE    = 0x0003;
  private final int M_LONG_TYPE     = 0x0004;
  private final int M_RATIONAL_TYPE = 0x0005;
  // this 5 datatypes identifier are defined in TIFF spec. (all unsigned)

  private int m_iTiffCurrOffset;
  private int m_iTiffNextIFDOffset;

  private int m_iProgress;
  // buffer holding the bytes read in front of the first IFD.
  private final static int MS_I_TAGS_BUFFER = 5000;
  private int m_iTagsOffset;
  private byte[] m_yaTagsBuffer;
  private MADataInputStream m_disTagsBuffer;

  private Vector m_vecTagOutside;

  private TiffTagAdapter m_TagAdapter;

  /* Validating level */
  private final int TIFF_PAGE_VALID   = 0x01;
  private final int TIFF_PAGE_UNVALID = 0x00;

  private final int TIFF_TAG_VALIDATION_NUMBER = 3;

  private final int TIFF_TAG_NEWSUBFILETYPE    = 0xfe;
  private final int TIFF_TAG_SUBFILETYPE       = 0xff;
  private final int TIFF_TAG_IMAGEWIDTH        = 0x100;
  private final int TIFF_TAG_IMAGELENGTH       = 0x101;

  private final int TIFF_TAG_LENGTH            = 12;
  private final int TIFF_TAG_NONID_LENGTH      = 10;

  /* This is the helper class to realize the sorting of the tags whose data
     lies outside the IFD entry, by their data offset.
  */
  class m_clsTagEntry
  {
    public int iTagId;
    public int iDataType;
    public int iDataCount;
    public int iDataOffset;

    public m_clsTagEntry (int _iTagId, int _iDataType, int _iDataCount,
                          int _iDataOffset)
    {
      iTagId    = _iTagId;
      iDataType = _iDataType;
      iDataCount = _iDataCount;
      iDataOffset = _iDataOffset;
    }

  }

  private void showVector (Vector vecRaw)
  {
    Enumeration e;
    e = vecRaw.elements ();
    m_clsTagEntry entry;

    while (e.hasMoreElements ())
    {
      entry = (m_clsTagEntry)e.nextElement ();
    }

  }

  /* Notes:
     A single skipBytes call may skip fewer bytes than requested,
     so this method loops until the requested number of bytes is skipped.
  */
  private int assertedSkipBytes (int iNumBytes)
  throws ParserException
  {
    try
    {
      int iNum = 0, iTotal = 0;

      if (iNumBytes < 0)
        throw new ParserException ("In assertedSkipBytes: faultly intended "+
                                   "to skip negative number of bytes.");
      while (iTotal < iNumBytes)
      {
        iNum = m_madisResource.skipBytes (iNumBytes - iTotal);
        iTotal = iTotal + iNum;
      }
      return iTotal;
    }
    catch (EOFException e)
    {
      throw new ParserException ("Encounter the enf of file beyond expectation"+
                                 " in assertedSkipBytes. ",e);
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException raised while reading an array "+
                                 "of bytes.",e);
    }
  }
  /* this helper function reads exactly iBytes bytes into the buffer,
     looping over partial reads and failing on end of file.
  */
  private int assertedReadBytes (byte[] _yHead, int iOff, int iBytes)
  throws ParserException
  {
    try
    {
      int iNum = 0, iTotal = 0;

      if (iBytes < 0)
        throw new ParserException ("In assertedReadBytes: faultly intended "+
                                   "to skip negative number of bytes.");
      while (iTotal < iBytes)
      {
        iNum = m_madisResource.read (_yHead, iOff + iTotal, iBytes - iTotal);
        if (iNum < 0)
          throw new ParserException ("Encounter the enf of file beyond "+
                                     "expectation in assertedReadBytes. ");
        iTotal = iTotal + iNum;
      }
      return iTotal;
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException raised while reading an array "+
                                 "of bytes.",e);
    }
  }
  //Read in the frontward part of Tiff file to buffer, anyway, reset the tag
  //offset.
  private int makeFrontBuffer (int iNextIFD, int iCurrOff)
  throws ParserException
  {
    if ((iNextIFD - iCurrOff) < MS_I_TAGS_BUFFER)
    {
      m_yaTagsBuffer = new byte[iNextIFD - iCurrOff];
      m_iTagsOffset = iCurrOff;
    }
    else
    {
      m_yaTagsBuffer = new byte[MS_I_TAGS_BUFFER];
      assertedSkipBytes (iNextIFD - iCurrOff - MS_I_TAGS_BUFFER);
      m_iTagsOffset = iNextIFD - MS_I_TAGS_BUFFER;
    }
    int iNum = assertedReadBytes (m_yaTagsBuffer, 0, m_yaTagsBuffer.length);
    m_disTagsBuffer = new MADataInputStream (m_yaTagsBuffer, m_madisResource.
      isLittleEndian (), MADataInputStream.getDefaultEncoding (), null);

    return iNum;
  }

  /*  The data size is developed based on the information
      recorded by Data type and Data count.

      Once the data size is bigger than 4, it is certain to be out-side data,
      Those not bigger than 4 are inside data.
  */
  private int calcDataSize (int _iDataType, int _iDataCount)
  throws ParserException
  {
    int iDataSize;
    switch(_iDataType)
    {
      case M_BYTE_TYPE:
        iDataSize=1 * _iDataCount;
        break;
      case M_ASCII_TYPE:
        iDataSize=1 * _iDataCount;
        break;
      case M_SHORT_TYPE:
        iDataSize=2 * _iDataCount;
        break;
      case M_LONG_TYPE:
        m_sStatus.Trace(" in calc: Datatype: "+_iDataType+", DataCount: "
                                               +_iDataCount);
        iDataSize=4 * _iDataCount;
        break;
      case M_RATIONAL_TYPE:
        iDataSize=8 * _iDataCount;
        break;
      default:
        m_sStatus.Trace("In tiffTagValueReading: unrecognized data type.");
        throw new ParserException ("Unrecognized Datatype while parsing "+
                                   "the Tiff tag.");
    }

    return iDataSize;
  }

  // Reads the data stored inside the 4-byte value field of a tag entry.
  private Vector readTagDataInside (MADataInputStream _disTmp,
                                    int _iDataType, int _iDataCount)
  throws ParserException
  {
    try
    {
      Vector vecTmp = new Vector ();
      int iIndex, iTmp;
      String szTmp;
      byte yTmp;

      switch(_iDataType)
      {
        case M_BYTE_TYPE:
          for (iIndex = 0; iIndex < _iDataCount; iIndex++)
          {
            yTmp = _disTmp.readByte ();
            vecTmp.addElement ((new Byte (yTmp)));
          }
          assertedSkipBytes (4 - _iDataCount);
          break;
        case M_ASCII_TYPE:
          szTmp = _disTmp.readString (4);
          vecTmp.addElement (szTmp);
          break;
        case M_SHORT_TYPE:
          for (iIndex = 0; iIndex < _iDataCount; iIndex++)
          {
            iTmp = _disTmp.readUnsignedShort ();
            vecTmp.addElement ((new Integer (iTmp)));
          }
          assertedSkipBytes (4 - 2*_iDataCount);
          break;
        case M_LONG_TYPE:
          iTmp = (int)_disTmp.readUnsignedInt ();
          vecTmp.addElement ((new Integer (iTmp)));
          break;
        default:
          m_sStatus.Trace("In tiffTagValueReading: unrecognized data type.");
          throw new ParserException ("Unrecognized Datatype while parsing "+
                                     "the Tiff tag.");
      }
      return vecTmp;
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException occurs while reading the data of " +
                                 "a tag block.",e);
    }
  }

  private void readTagDataOutside (int _iTagID, int _iDataType,
                                   int _iDataCount, int _iDataOff)
  {
    m_clsTagEntry entry = new m_clsTagEntry (_iTagID, _iDataType,
                                             _iDataCount, _iDataOff);
    m_vecTagOutside.addElement (entry);

    return;
  }
  // This guy invokes readTagDataInside and readTagDataOutside
  private Vector tiffTagValueReading (int _iTagId, int _iDataType,
                                      int _iDataCount) throws ParserException
  {
    Vector  vecData = null;
    int     iDataOff, iDataSize;

    iDataSize = calcDataSize (_iDataType, _iDataCount);
    m_sStatus.Trace("in tiffTifValueReading: iDataTyte"+_iDataType+
                    ", iDataCount "+_iDataCount+", iDataSize"+iDataSize);
    try
    {
      if (iDataSize <= 4)
        vecData = readTagDataInside ( m_madisResource, _iDataType, _iDataCount);
      else
      {
        iDataOff = (int)m_madisResource.readUnsignedInt ();
        // this offset's type is assumed as a LONG.
        readTagDataOutside (_iTagId, _iDataType, _iDataCount, iDataOff);
      }
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException raised while reading the data "+
                                 "in a TIFF field.",e);
    }
    return vecData;
  }

  private void tiffTagValueHandling (int iTagId, int iDataType, int iDataCount)
  throws ParserException
  {
    Vector vecTmp;
    String szTmp;

    vecTmp = tiffTagValueReading (iTagId, iDataType, iDataCount);
    if (vecTmp != null)
    //only if inside tag, this will be brought in.
    //Although we need that tag for post to annotations, but now we'd care for
    //calling the TagSwitcher
    {
      szTmp = m_TagAdapter.TagSwitcher (iTagId, vecTmp);
      if (szTmp != null)
      {
        if (szTmp.charAt (0) == 'E')
          throw new ParserException (szTmp);
        else
          m_sStatus.Trace (szTmp);
      }
    }
  }

  // Handles one 12-byte IFD entry.
  private void tiffTagsHandling ()
  throws IOException,ParserException
  {
    short shTmp;
    int   iTagId, iDataType, iDataCount;

    shTmp     = m_madisResource.readShort ();
    iTagId    = shTmp;
    shTmp     = m_madisResource.readShort ();
    iDataType = shTmp;
    iDataCount = (int)m_madisResource.readUnsignedInt ();
    m_sStatus.Trace(" TagId = "+Integer.toHexString (iTagId)+" / "+
              "DataTyte = "+Integer.toHexString (iDataType)+" / "+
              "DataCount = "+Integer.toHexString (iDataCount) );

    if (TiffTagAdapter.TagInterested (iTagId) == true)
      tiffTagValueHandling (iTagId, iDataType, iDataCount);
    else
      // don't process this field, just assert the head pointer after the tag.
      assertedSkipBytes (4);
  }

  //use VectorSorter to sort the outside tags by data offset.
  private Vector SortTagsOutside ()
  {
    Vector vecTmp = null;

    vecTmp = VectorSorter.sortVector (m_vecTagOutside,
                                      new Comparator ()
                                      {
                                        public int compare (Object o1,
                                                            Object o2)
                                        {
                                          m_clsTagEntry clsTagEntryTmp1=(m_clsTagEntry)o1;
                                          m_clsTagEntry clsTagEntryTmp2=(m_clsTagEntry)o2;
                                          return clsTagEntryTmp1.iDataOffset-
                                                 clsTagEntryTmp2.iDataOffset;
                                        }
                                      });

    return vecTmp;
  }

  /* Here's the helper function, it just get input from the buffer front of
     all the outside tags in the Tiff file. It returns a Vector containing the
     data.

     It's just like the function readTagDataInside, haha...
  */
  private Vector readTagDataFromBuff (MADataInputStream _disTmp,
                                      int _iDataType, int _iDataCount)
  throws ParserException
  {
    try
    {
      Vector vecTmp = new Vector ();
      int iIndex, iTmp;
      String szTmp;
      byte yTmp;

      switch(_iDataType)
      {
        case M_BYTE_TYPE:
          for (iIndex = 0; iIndex < _iDataCount; iIndex++)
          {
            yTmp = _disTmp.readByte ();
            vecTmp.addElement ((new Byte (yTmp)));
          }
          break;
        case M_ASCII_TYPE:
          szTmp = _disTmp.readString (_iDataCount);
          vecTmp.addElement (szTmp);
          break;
        case M_SHORT_TYPE:
          for (iIndex = 0; iIndex < _iDataCount; iIndex++)
          {
            iTmp = _disTmp.readUnsignedShort ();
            vecTmp.addElement ((new Integer (iTmp)));
          }
          break;
        case M_LONG_TYPE:
          for (iIndex = 0; iIndex < _iDataCount; iIndex++)
          {
            iTmp = ( new Long (_disTmp.readUnsignedInt ()) ).intValue();
            vecTmp.addElement ((new Integer (iTmp)));
          }
          break;
        //to be revised:
        case M_RATIONAL_TYPE:
          for (iIndex = 0; iIndex < 2*_iDataCount; iIndex++)
          {
            iTmp = ( new Long (_disTmp.readUnsignedInt ()) ).intValue();
            vecTmp.addElement ((new Integer (iTmp)));
          }
          break;

        default:
          m_sStatus.Trace("In tiffTagValueReading: unrecognized data type.");
          throw new ParserException ("Unrecognized Datatype while parsing "+
                                     "the Tiff tag.");
      }
      return vecTmp;
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException occurs while reading the data of " +
                                 "a tag block.",e);
    }
  }

  // helper function 1 - from buffer.
  private void readinTagFromByteArray (m_clsTagEntry temp)
  throws ParserException
  {
    String szTmp;
    Vector vecTmp;
    try
    {
      m_disTagsBuffer.skipBytes (temp.iDataOffset - m_iTagsOffset);
    }
    catch (IOException e)
    {
      throw new ParserException ("In readinTagFromByteArray: IOException is "+
                                 "thrown when skipping bytes");
    }
    vecTmp = readTagDataFromBuff (m_disTagsBuffer, temp.iDataType,
                                  temp.iDataCount );
    m_iTagsOffset = temp.iDataOffset + calcDataSize (temp.iDataType,
                    temp.iDataCount);
    if (vecTmp != null)
    {
      szTmp = m_TagAdapter.TagSwitcher (temp.iTagId, vecTmp);
      if (szTmp != null)
      {
        if (szTmp.charAt (0) == 'E')
          throw new ParserException (szTmp);
        else
          m_sStatus.Trace (szTmp);
      }
    }
    return;
  }

  // helper function 2 - just read in from stream.
  private void readinTagFromStream (m_clsTagEntry temp)
  throws ParserException
  {
    String szTmp;
    Vector vecTmp;
    try
    {
      m_madisResource.skipBytes (temp.iDataOffset - m_iTiffCurrOffset);
    }
    catch (IOException e)
    {
      throw new ParserException ("In readinTagFromStream: IOException is "+
                                 "thrown when skipping bytes");
    }

    vecTmp = readTagDataFromBuff (m_madisResource, temp.iDataType, temp.iDataCount);
    m_iTiffCurrOffset = temp.iDataOffset + calcDataSize (temp.iDataType, temp.iDataCount);

    if (vecTmp != null)
    {
      szTmp = m_TagAdapter.TagSwitcher (temp.iTagId, vecTmp);
      if (szTmp != null)
      {
        if (szTmp.charAt (0) == 'E')
          throw new ParserException (szTmp);
        else
          m_sStatus.Trace (szTmp);
      }
    }
    return;
  }

  private void tiffTagsOutside ()
  throws ParserException
  {
    Vector vecTags = SortTagsOutside ();
    // Go through the just read in buffer;
    Enumeration e;
    m_clsTagEntry temp = null;

    /* 1) Those tags which located front the front-read-in buffer can be handled
          from the buffer.
       2) When moving beyond the border (several bytes around), you should
          consider passing through the buffer and stream.
       3) Those behind the boundary won't trouble.
    */
    e = vecTags.elements ();
    while (e.hasMoreElements ())
    {
      temp = (m_clsTagEntry)e.nextElement ();

      if (temp.iDataOffset >= m_iTiffCurrOffset)
        break;

      readinTagFromByteArray (temp);
    }
    if (temp != null && temp.iDataOffset >= m_iTiffCurrOffset)
      readinTagFromStream (temp);

    while (e.hasMoreElements ())
    {
      temp = (m_clsTagEntry)e.nextElement ();

      readinTagFromStream (temp);
    }

  }

  private void tiffBlockHandling ()
  throws IOException,ParserException
  {
    int iTagCount;

    makeFrontBuffer (m_iTiffNextIFDOffset, m_iTiffCurrOffset);
    m_iTiffCurrOffset = m_iTiffNextIFDOffset;
    iTagCount = m_madisResource.readUnsignedShort ( );
    m_sStatus.Trace(" iTagCount: "+iTagCount);
    m_vecTagOutside = new Vector ();
    for (int i = 0; i < iTagCount; i++)
      tiffTagsHandling( );

    m_sStatus.Trace(" Out of the loop in tiffBlockHandling");
    m_iTiffNextIFDOffset=( new Long (m_madisResource.readUnsignedInt ()) ).intValue();
    m_iTiffCurrOffset += 2 + iTagCount*TIFF_TAG_LENGTH + 4;
    // 2bytes for the iTagCount value
    // 4bytes for the iTiffNextIFDOffset value
    // All of the above 2 items is of unsigned long/short data type which is
    // implicitly "upgraded" in type when doing the calculation.

    // Handle the sorted m_vecTagOutside after the Block.
    // This implementation can't deal with empty m_vecTagOutside, or it may lead
    // to dangling.
    if (!m_vecTagOutside.isEmpty ())
      tiffTagsOutside ();
    m_vecTagOutside=null;

  }

  /* Validate an IFD 's another legality according to the length of tag group
      and the TiffTag arrangement.
     Maybe other ways appear more reasonable but did not spot as the right
     and efficient way of finding out. Just hope something like this.
  */
  private int tiffBlockValidating (int _iTagCount)
  throws IOException, ParserException
  {

    short shTag;
    int iPageValid, i;

    if (_iTagCount < TIFF_TAG_VALIDATION_NUMBER)
    {
      return TIFF_PAGE_UNVALID;
    }
    else
    {
      i = 0;
      shTag = m_madisResource.readShort ();
      i++;
      if (shTag == TIFF_TAG_NEWSUBFILETYPE ||
          shTag == TIFF_TAG_SUBFILETYPE    ||
          shTag == TIFF_TAG_IMAGEWIDTH)
      {
        if (shTag != TIFF_TAG_IMAGEWIDTH)
        {
          iPageValid = assertedSkipBytes (TIFF_TAG_NONID_LENGTH);
          shTag = m_madisResource.readShort ();
          i++;
        }
        // the tag we'd guess here may be
        // 1) what we expect, a valid page.
        // 2) unsupported, no more tag we can get.

        if (shTag == TIFF_TAG_IMAGEWIDTH)
        {
          iPageValid = assertedSkipBytes (TIFF_TAG_NONID_LENGTH);
          shTag = m_madisResource.readShort ();
          i++;
          if (shTag == TIFF_TAG_IMAGELENGTH)
          {
            // This is where i think we should give it as a valid Tiff page.
            /* skip the go forth and back checking I think not so necessary to do
               because what I am worrying for is the wrongly defined tiff file,
               when frequently occur, would result problem in creating a pageInfo
               for it. But I found that this kind of file still could be opened by
               IrfanView, once again it defies proving impossible...
            */
            iPageValid = assertedSkipBytes (TIFF_TAG_NONID_LENGTH + (_iTagCount - i)
                                  * TIFF_TAG_LENGTH);
            return TIFF_PAGE_VALID;
          }
        }
      }
    }
    return TIFF_PAGE_UNVALID;
  }

  private void tiffBlockSkipping ()
  throws IOException, ParserException
  {
    int iTagCount;

    if (m_madisResource.isSeekable ())
      m_madisResource.seek (m_iTiffNextIFDOffset);
    else
      assertedSkipBytes (m_iTiffNextIFDOffset - m_iTiffCurrOffset);

    m_iTiffCurrOffset = m_iTiffNextIFDOffset;
    iTagCount=m_madisResource.readUnsignedShort ( );
    m_sStatus.Trace(" iTagCount: "+iTagCount);

    if ((tiffBlockValidating (iTagCount)) == TIFF_PAGE_VALID)
    {
      //tiffBlockValidating already pass over the tag entry field
      m_iTiffNextIFDOffset=( new Long (m_madisResource.readUnsignedInt ()) ).intValue();
      m_iTiffCurrOffset += 2 + iTagCount*TIFF_TAG_LENGTH + 4;
      // 2bytes for the iTagCount value
      // 4bytes for the iTiffNextIFDOffset value
    }
    else
    // Just an arbitrary way to ensure the following loop end out.
      m_iTiffNextIFDOffset = 0;
  }

  private void tiffHandling ()
  throws ParserException
  {
    int iTmp;
    int iImageCount = 0;

    // version
    try
    {
      iTmp = m_madisResource.readUnsignedShort ();
      if (iTmp != MS_Y_TIFF_VERSION)
      {
        m_sStatus.Trace ("Unexpected version: "+iTmp+
                         " other than "+MS_Y_TIFF_VERSION);
        throw new ParserException (" The version number is not 0x2a as "+
                                   "expected.");
      }
      m_iTiffNextIFDOffset=( new Long (m_madisResource.readUnsignedInt ()) ).intValue();
      m_iTiffCurrOffset = 8;
      Vector vecIFDOffsets = new Vector ();

      while (m_iTiffNextIFDOffset != 0)
      {
        if (m_iTiffNextIFDOffset < 0 ||
            (iImageCount == 0 && m_iTiffNextIFDOffset < m_iTiffCurrOffset))
          throw new ParserException ("Invalid IFD offset "+m_iTiffNextIFDOffset+
                                     " in the TIFF file.");
        Integer intIFDOffset = new Integer (m_iTiffNextIFDOffset);
        if (vecIFDOffsets.contains (intIFDOffset))
          throw new ParserException ("The IFD at offset "+m_iTiffNextIFDOffset+
                                     " is referenced more than once.");
        vecIFDOffsets.addElement (intIFDOffset);

        if (iImageCount == 0)
        {
          // fisrt Tags Handling
          m_disTagsBuffer = null;
          try
          {
            tiffBlockHandling ();
            m_disTagsBuffer.close ();
            m_disTagsBuffer = null;
          }
          catch (IOException e)
          {
            if (m_disTagsBuffer != null)
              m_disTagsBuffer.close ();
            m_disTagsBuffer = null;

            throw e;
          }
          catch (ParserException e)
          {
            if (m_disTagsBuffer != null)
              m_disTagsBuffer.close ();
            m_disTagsBuffer = null;

            throw e;
          }
          catch (Exception e)
          {
            // other unexpected exceptions fail the parse after cleanup.
            if (m_disTagsBuffer != null)
              m_disTagsBuffer.close ();
            m_disTagsBuffer = null;

            throw new ParserException ("Unexpected error in the first IFD.", e);
          }
        }
        else
          tiffBlockSkipping ();

        iImageCount++;
        if (m_iProgress < 8)
        {
          m_iProgress += 2;
          m_annTaskMan.setTaskCurrent (m_iProgress,
                                       " Finish processing a Tiff block.");
        }
      }
      m_TagAdapter.m_iImageCount = iImageCount;
      return;
    }
    catch (IOException e)
    {
      throw new ParserException ("IOException raised while reading the "+
                                 "TIFF header block information.",e);
    }

  }

  /**************************************************************************
   *                 Starting the parsing explorations!                     *
   **************************************************************************/

  /* Detects the byte order from the first two bytes, then parses the rest.
  */
  private void vendorClassify ()
  throws ParserException
  {
    byte  yaTmp[] = new byte[2];

    assertedReadBytes (yaTmp, 0, 2);
    if (yaTmp[0] == MS_Y_TIFF_IDEN0 && yaTmp[1] == MS_Y_TIFF_IDEN0)
    {
      m_TagAdapter.m_szImageFormat = "Tag Image File Format";
      m_TagAdapter.m_szImageVersion = "TIFF/Intel(in little-endian)";
      m_madisResource.setLittleEndian (true);
      m_annTaskMan.setTaskCurrent (2, " This is a TIFF file, in little-endian.");

      tiffHandling ();
    }
    else if (yaTmp[0] == MS_Y_TIFF_IDEN1 && yaTmp[1] == MS_Y_TIFF_IDEN1)
    {
      m_TagAdapter.m_szImageFormat = "Tag Image File Format";
      m_TagAdapter.m_szImageVersion = "TIFF/Motorola(in big-endian)";
      m_madisResource.setLittleEndian (false);
      m_annTaskMan.setTaskCurrent (2, " This is a TIFF file, in big-endian.");

      tiffHandling ();
    }
    else
    {
      throw new ParserException ("Cannot distinguish the vendor of the Tiff gif.");
    }
  }
  public void parse ()
  throws ParserException
  {
    m_TagAdapter = new TiffTagAdapter ();

    m_annTaskMan.setTask (0,10);
    m_annTaskMan.setTaskCurrent (1,"Parsing an Tiff image file...");

    vendorClassify ();

    m_annTaskMan.setTaskCurrent (10,"Finally, post the resutls.");
    saveToAnnotation ();
    m_annTaskMan.done ();
  }

  /**************************************************************************
   *                 Focused on posting data into Annotation!               *
   **************************************************************************/

  public void saveToAnnotation ()
  {
    m_annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT", m_TagAdapter.m_szImageFormat);
    m_annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT_CODE", m_TagAdapter.m_szImageVersion);
    if (m_TagAdapter.m_lImageHeight != -9999)
      m_annInst.setAttribute ("IMAGE_HEIGHT", new Long (m_TagAdapter.m_lImageHeight));
    if (m_TagAdapter.m_lImageWidth != -9999)
      m_annInst.setAttribute ("IMAGE_WIDTH", new Long (m_TagAdapter.m_lImageWidth));
    m_annInst.setAttribute ("IMAGE_COUNT", new Integer (m_TagAdapter.m_iImageCount));

    if (m_TagAdapter.m_szImageColorSpace != null)
      m_annInst.setAttribute ("IMAGE_PIXEL_FORMAT", m_TagAdapter.m_szImageColorSpace);
    if (m_TagAdapter.m_iImageBitsPerPixel != -9999)
      m_annInst.setAttribute ("IMAGE_BITS_PER_PIXEL", new Integer (m_TagAdapter.m_iImageBitsPerPixel));
    if (m_TagAdapter.m_dImageHDensity != -9999.0)
      m_annInst.setAttribute ("IMAGE_HORIZONTAL_RES", new Double (m_TagAdapter.m_dImageHDensity));
    if (m_TagAdapter.m_dImageVDensity != -9999.0)
      m_annInst.setAttribute ("IMAGE_VERTICAL_RES", new Double (m_TagAdapter.m_dImageVDensity));

    m_annInst.setAttribute ("MEDIA_FORMAT_ENCODING", m_TagAdapter.m_szImageCompressorFullName);
    m_annInst.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", m_TagAdapter.m_szImageCompressor);

    if (m_TagAdapter.m_szImageComment != null)
      m_annInst.setAttribute ("MEDIA_USER_DATA", m_TagAdapter.m_szImageComment);
  }


  public void extractSamples ()
  throws ParserException
  {
    m_sStatus.Report ((short)0, "ImageParser will give thumbnails shortly.");
    m_annTaskMan.done ();
  }

}
