package oracle.ord.media.annotator.types;

/**
 * This is the Java representation of FourCC
 *
 *
**/

public class FourCC implements AttributeType 
{

protected int m_iFourCC;


public  FourCC(int i) 
{
  m_iFourCC = i;
}


/**
 * Overloads rather than overrides Object.equals, so equals(Object) and hash-based collections
 * compare by identity. A null argument throws NullPointerException.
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
 * Two codes share the name "Microsoft Video 1". Any other code prints its decimal value.
 */
public String toRichString()
{
  switch (m_iFourCC)
  {
    case 1230385969: // "IV31"
      return new String("Intel Indeo 3.1");

    case 1230385970: // "IV32"
      return new String("Intel Indeo 3.2");

    case 1230386224: // "IV40"
      return new String("Intel Indeo 4.0");

    case 1230386225: // "IV41"
      return new String("Intel Indeo 4.1");

    case 1230386480: // "IV50"
      return new String("Intel Indeo 5.0");

    case 1230386481: // "IV51"
      return new String("Intel Indeo 5.1");

    case 1297307203: // "MSVC"
      return new String("Microsoft Video 1");

    case 1129464141: // "CRAM"
      return new String("Microsoft Video 1");

    case 1668704612: // "cvid"
      return new String("Cinepak");

    case 1918990112: // "raw "
      return new String("Uncompressed RGB");

    case 1230591318: // "IYUV"
      return new String("Uncompressed");

    case 1498764850: // "YUV2"
      return new String("Uncompressed YUV422");

    case 1464686129: // "WMV1"
      return new String("Windows Media Video V7");

    case 1464686130: // "WMV2"
      return new String("Windows Media Video V8");

    case 1464686131: // "WMV3"
        return new String("Windows Media Video 9");
    case 1297306417: // "MSS1"
      return new String("Windows Media Screen V7");
    case 1297101875: // "MP43"
      return new String("Windows Media MPEG-4 Video v3");
    case 1297101907: // "MP4S"
      return new String("ISO MPEG-4 Video V1");
    case 1297306418: // "MSS2"
      return new String("Windows Media Video 9 Screen");

    case 1936548640: // "smc "
      return new String("Graphics");

    case 1785750887: // "jpeg"
      return new String("JPEG");

    case 1902405496: // "qdgx"
      return new String("QuickDraw GX");

    case 1919706400: // "rle "
      return new String("Animation: Run Length Encoded");

    case 1919973985: // "rpza"
      return new String("Apple Video Compression");

    case 1802527588: // "kpcd"
      return new String("Kodak Photo CD");

    case 1835692129: // "mjpa"
      return new String("Motion-JPEG (Format A)");

    case 1835692130: // "mjpb"
      return new String("Motion-JPEG (Format B)");

    case 1836082535: // "mpeg"
      return new String("MPEG Still Image");

    default:
      return new String("Unknown Format Encoding(" + m_iFourCC + ")");
  }
}

private String Type2String()
{
  String s = null;

  // The highest byte becomes the first character, and each byte is read as a char from 0 to 255.
  // 0x61626364 prints as "abcd".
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

  // Bytes come from the platform default charset. For ASCII each character gives one byte, so
  // "abcd" packs to 0x61626364, the inverse of Type2String.
  byte b[] = s.getBytes();

  int i = (b[0] << 24) | ((b[1] << 16) + (b[2] << 8) + (b[3]));

  return new FourCC(i);
}

}
