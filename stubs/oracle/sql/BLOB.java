/*
 * Stand-in for the database's BLOB type (the maker's driver is not used):
 * a binary large object held in memory. Positions are 1-based.
 */
package oracle.sql;

import java.sql.SQLException;
import java.util.Arrays;

public class BLOB
{
  private byte[] m_data;

  public BLOB()
  {
    this(new byte[0]);
  }

  public BLOB(byte[] data)
  {
    m_data = data;
  }

  public long length() throws SQLException
  {
    return m_data.length;
  }

  /** Up to len bytes from pos on; empty past the end. */
  public byte[] getBytes(long pos, int len) throws SQLException
  {
    if (pos < 1 || len < 0)
      throw new SQLException("Invalid BLOB position " + pos + " or length " + len);
    int from = (int)Math.min(pos - 1, m_data.length);
    return Arrays.copyOfRange(m_data, from, (int)Math.min((long)from + len, m_data.length));
  }

  /** Writes data at pos, growing the BLOB as needed; returns the count written. */
  public int setBytes(long pos, byte[] data) throws SQLException
  {
    if (pos < 1)
      throw new SQLException("Invalid BLOB position " + pos);
    int end = (int)(pos - 1) + data.length;
    if (end > m_data.length)
      m_data = Arrays.copyOf(m_data, end);
    System.arraycopy(data, 0, m_data, (int)(pos - 1), data.length);
    return data.length;
  }

  public int getChunkSize() throws SQLException
  {
    return 8132;
  }
}
