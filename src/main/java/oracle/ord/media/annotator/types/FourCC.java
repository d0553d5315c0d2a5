/*
 * Wraps a 32-bit four-character code. toString spells it as four characters taken from the int's
 * bytes, high byte first. valueOf packs a four-character string the same way, so an ASCII code
 * such as "cvid" round-trips. toRichString compares the code against CONST values to give a
 * readable codec name.
 */
package oracle.ord.media.annotator.types;

import oracle.ord.media.annotator.parsers.CONST;

/**
 * This is the Java representation of FourCC
 *
 *
**/

public class FourCC implements AttributeType 
{

/**
 * The most significant byte holds the first character and the lowest byte the last.
 */
protected int m_iFourCC;


public  FourCC(int i) 
{
  m_iFourCC = i;
}


/**
 * Both equals overloads compare only the raw int; ref must not be null.
 */
public boolean  equals(FourCC ref)
{
  return (m_iFourCC == ref.intValue());
}


public boolean  equals(int i)
{
  return (m_iFourCC == i);
}


public int  intValue()
{
  return m_iFourCC;
}


public String toString()
{
  return Type2String();
}


/**
 * Case labels require the CONST codes to be distinct compile-time constants; two codes may share
 * one name, as MSVC and CRAM do here.
 */
public String toRichString()
{
  switch (m_iFourCC)
  {
    case CONST.VIDEO_COMPRESSION_IV31:
      return new String("Intel Indeo 3.1");

    case CONST.VIDEO_COMPRESSION_IV32:
      return new String("Intel Indeo 3.2");

    case CONST.VIDEO_COMPRESSION_IV40:
      return new String("Intel Indeo 4.0");

    case CONST.VIDEO_COMPRESSION_IV41:
      return new String("Intel Indeo 4.1");

    case CONST.VIDEO_COMPRESSION_IV50:
      return new String("Intel Indeo 5.0");

    case CONST.VIDEO_COMPRESSION_IV51:
      return new String("Intel Indeo 5.1");

    case CONST.VIDEO_COMPRESSION_MSVC:
      return new String("Microsoft Video 1");

    case CONST.VIDEO_COMPRESSION_CRAM:
      return new String("Microsoft Video 1");

    case CONST.VIDEO_COMPRESSION_cvid:
      return new String("Cinepak");

    case CONST.VIDEO_COMPRESSION_raw:
      return new String("Uncompressed RGB");

    case CONST.VIDEO_COMPRESSION_IYUV:
      return new String("Uncompressed");

    case CONST.VIDEO_COMPRESSION_YUV2:
      return new String("Uncompressed YUV422");

    case CONST.VIDEO_COMPRESSION_WMV1:
      return new String("Windows Media Video V7");

    case CONST.VIDEO_COMPRESSION_WMV2:
      return new String("Windows Media Video V8");

    case CONST.VIDEO_COMPRESSION_WMV3:
        return new String("Windows Media Video 9");
    case CONST.VIDEO_COMPRESSION_MSS1:
      return new String("Windows Media Screen V7");
    case CONST.VIDEO_COMPRESSION_MP43:
      return new String("Windows Media MPEG-4 Video v3");
    case CONST.VIDEO_COMPRESSION_MP4S:
      return new String("ISO MPEG-4 Video V1");
    case CONST.VIDEO_COMPRESSION_MSS2:
      return new String("Windows Media Video 9 Screen");

    case CONST.VIDEO_COMPRESSION_smc:
      return new String("Graphics");

    case CONST.VIDEO_COMPRESSION_jpeg:
      return new String("JPEG");

    case CONST.VIDEO_COMPRESSION_qdgx:
      return new String("QuickDraw GX");

    case CONST.VIDEO_COMPRESSION_rle:
      return new String("Animation: Run Length Encoded");

    case CONST.VIDEO_COMPRESSION_rpza:
      return new String("Apple Video Compression");

    case CONST.VIDEO_COMPRESSION_kpcd:
      return new String("Kodak Photo CD");

    case CONST.VIDEO_COMPRESSION_mjpa:
      return new String("Motion-JPEG (Format A)");

    case CONST.VIDEO_COMPRESSION_mjpb:
      return new String("Motion-JPEG (Format B)");

    case CONST.VIDEO_COMPRESSION_mpeg:
      return new String("MPEG Still Image");

    default:
      // Unknown codes are shown as the signed decimal int, not as characters.
      return new String("Unknown Format Encoding(" + m_iFourCC + ")");
  }
}

/**
 * Each byte is masked with 0xff before it becomes a char, so the result always has exactly four
 * chars, even when a byte is zero or above 127.
 */
private String Type2String()
{
  String s = null;

  int i = (m_iFourCC >> 24) & 0xff;
  s =  new String((new Character((char)(i))).toString());

  i = (m_iFourCC >> 16) & 0xff;
  s += (new Character((char)(i))).toString();

  i = (m_iFourCC >> 8) & 0xff;
  s += (new Character((char)(i))).toString();

  i = (m_iFourCC >> 0) & 0xff;
  s += (new Character((char)(i))).toString();

  return s;
}


public static Object valueOf(String s) throws AttributeTypeException
{
  // Assert four characters in a string
  if (s == null || s.length() != 4)
    throw new AttributeTypeException("Invalid FourCC syntax");

  // getBytes uses the platform default charset; with single-byte ASCII text, b has four entries
  // matching the four characters.
  byte b[] = s.getBytes();

  // Example: "cvid" gives 0x63 in the top byte, then 0x76, 0x69 and 0x64.
  int i = (b[0] << 24) | ((b[1] << 16) + (b[2] << 8) + (b[3]));

  return new FourCC(i);
}

}
