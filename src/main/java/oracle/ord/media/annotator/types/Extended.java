/*
 * Holds a number given as a long, a double, or a sign-exponent-mantissa pair, and returns it as a
 * double or a long. Two flags record which form the constructor filled, and doubleValue and
 * longValue branch on them.
 */
package oracle.ord.media.annotator.types;

/**
 * This is the Java representation of Extended
 *
 *
**/

public class Extended implements AttributeType
{

private short    m_sSign;
private int      m_usExponent;
private double   m_dMantissa;
private long     m_lValue;
private double   m_dValue;

// track which representation holds the value
private boolean  m_bIsDouble;
private boolean  m_bIsLong;


public Extended(long l)
{
  m_lValue = l;

  m_bIsDouble = false;
  m_bIsLong   = true;
}


public Extended(double dValue)
{
  m_dValue = dValue;

  m_bIsDouble = true;
  m_bIsLong   = false;
}


public  Extended(int usExponent, long lMantissa)
{
  m_bIsDouble = false;
  m_bIsLong   = false;

  // Extract exponent
  m_usExponent = usExponent;

  if ((m_usExponent & 0x8000) != 0)
    m_sSign = -1;
  else
    m_sSign = 1;

  m_usExponent = m_usExponent & 0x7fff;

  // Bit 15 gave the sign; subtracting 16383 from the low 15 bits makes a field of 16383 mean 2^0
  // and 16384 mean 2^1.
  m_usExponent = m_usExponent - 16383;

  // Extract mantissa
  long base = 1;
  long bits[] = new long[64];
  double value[] = new double[64];

  // Set up bit values
  for (int i = 0; i < 64; i++) {
    // The top mantissa bit weighs 1.0 and the next 0.5, halving downward; for example, mantissa
    // 0xC000000000000000 gives 1.5, and with exponent field 16384 doubleValue returns 3.0.
    bits[63-i] = base;
    value[i] = 1.0 / (double)base;
    base *= 2;
  }

  m_dMantissa = 0.0;

  for (int i = 0; i < 64; i++)
    if ((bits[i] & lMantissa) != 0)
      m_dMantissa += value[i];
}


public double doubleValue()
{
  if (m_bIsDouble)
    return m_dValue;
  if (m_bIsLong)
    return m_lValue;

  // value = sign * m_dMantissa * 2^m_usExponent
  double dExponent = Math.pow(2, m_usExponent);
  return m_sSign * m_dMantissa * dExponent;
}

public long longValue()
{
  if (m_bIsLong)
    return m_lValue;
  else
    return (new Double(doubleValue())).longValue();
}

public static Object valueOf(String input) throws NumberFormatException
{
  // Input without a dot parses as a long, so "1e5" throws NumberFormatException.
  if (input.indexOf(".") == -1)
  {
    return new Extended(Long.valueOf(input).longValue());
  }
  else
  {
    return new Extended(Double.valueOf(input).doubleValue());
  }
}

}
