/*
 * Holds four shorts whose toString form valueOf parses back: "1, 2, 30, 40" gives a Rectangle that
 * prints as "1,2,30,40".
 */
package oracle.ord.media.annotator.types;

import java.util.StringTokenizer;

/**
 * A box given by its top, left, right and bottom coordinates. Its text
 * form lists them in that order, comma separated.
 */
public class Rectangle implements AttributeType
{
  private short m_sTop, m_sLeft, m_sRight, m_sBottom;

  public Rectangle(short top, short left, short right, short bottom)
  {
    m_sTop = top;
    m_sLeft = left;
    m_sRight = right;
    m_sBottom = bottom;
  }

  public String toString()
  {
    return m_sTop + "," + m_sLeft + "," + m_sRight + "," + m_sBottom;
  }

  public static Object valueOf(String s) throws AttributeTypeException
  {
    // A null string becomes empty, giving zero tokens and the syntax exception.
    StringTokenizer st = new StringTokenizer(s == null ? "" : s, ",");
    if (st.countTokens() != 4)
      throw new AttributeTypeException("Invalid Rectangle syntax");
    try
    {
      return new Rectangle(Short.parseShort(st.nextToken().trim()),
                           Short.parseShort(st.nextToken().trim()),
                           Short.parseShort(st.nextToken().trim()),
                           Short.parseShort(st.nextToken().trim()));
    }
    catch (NumberFormatException e)
    {
      // Non-numeric parts and values outside the short range, such as 40000, end here with the
      // parse failure as cause.
      throw new AttributeTypeException("Invalid Rectangle syntax", e);
    }
  }
}
