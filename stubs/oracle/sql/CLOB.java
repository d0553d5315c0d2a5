/*
 * Stand-in for the database's CLOB type (the maker's driver is not used):
 * a character large object held in memory. Positions are 1-based.
 */
package oracle.sql;

import java.sql.SQLException;

public class CLOB
{
  private StringBuilder m_data = new StringBuilder();

  public long length() throws SQLException
  {
    return m_data.length();
  }

  /** Up to len characters from pos on; empty past the end. */
  public String getSubString(long pos, int len) throws SQLException
  {
    if (pos < 1 || len < 0)
      throw new SQLException("Invalid CLOB position " + pos + " or length " + len);
    int from = (int)Math.min(pos - 1, m_data.length());
    return m_data.substring(from, (int)Math.min((long)from + len, m_data.length()));
  }

  /** Writes chars at pos, growing the CLOB as needed; returns the count written. */
  public int putChars(long pos, char[] chars) throws SQLException
  {
    return setString(pos, new String(chars));
  }

  public int setString(long pos, String str) throws SQLException
  {
    if (pos < 1 || pos > m_data.length() + 1)
      throw new SQLException("Invalid CLOB position " + pos);
    int from = (int)(pos - 1);
    m_data.replace(from, Math.min(from + str.length(), m_data.length()), str);
    return str.length();
  }

  public int getChunkSize() throws SQLException
  {
    return 8132;
  }
}
