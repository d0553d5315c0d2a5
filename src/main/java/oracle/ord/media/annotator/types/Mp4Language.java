/*
 * Packs a three-letter lowercase code into a short, five bits per letter, each letter stored as
 * its value minus 0x60, and unpacks it for display; code 0 prints "und".
 */
package oracle.ord.media.annotator.types;

/**
 * This is the Java representation of Mp4Language
 *
 *
**/

public class Mp4Language extends Language
                         implements AttributeType
{

public  Mp4Language(short s) 
{
  super(s);
}


protected String Language2String()
{
  if (m_sLanguage == 0) // UNDETERMINED code
    return "und";

  StringBuffer sb = new StringBuffer();

  sb.append((char) (0x60 + ((m_sLanguage & 0x7C00) >> 10)));
  sb.append((char) (0x60 + ((m_sLanguage & 0x03E0) >> 5)));
  sb.append((char) (0x60 + (m_sLanguage & 0x001F)));

  return sb.toString();
}


/**
 * Null or wrong length returns null, not an exception; for example, "eng" packs 5, 14 and 7 into
 * 5575.
 */
public static Object valueOf(String s) throws AttributeTypeException
{
  if (s == null || s.length() != 3)
    return null;

  short l = 0;
  s = s.toLowerCase();

  // pack each letter into 5 bits, matching Language2String
  for (int i = 0; i < 3; i++)
    l = (short)((l << 5) | ((int)s.charAt(i) - 0x60));

  return new Mp4Language(l);
}

}
