/*
 * Stand-in for the database's BFILE type (the maker's driver is not used):
 * a read-only file on this machine. It must be opened before it is read.
 * Positions are 1-based.
 */
package oracle.sql;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class BFILE
{
  private File m_file;
  private RandomAccessFile m_raf;

  public BFILE(File file)
  {
    m_file = file;
  }

  public void openFile() throws SQLException
  {
    try
    {
      m_raf = new RandomAccessFile(m_file, "r");
    }
    catch (IOException e)
    {
      throw new SQLException("Cannot open BFILE " + m_file, e);
    }
  }

  public boolean isFileOpen() throws SQLException
  {
    return m_raf != null;
  }

  public void closeFile() throws SQLException
  {
    try
    {
      if (m_raf != null)
        m_raf.close();
      m_raf = null;
    }
    catch (IOException e)
    {
      throw new SQLException(e);
    }
  }

  public long length() throws SQLException
  {
    if (!m_file.isFile())
      throw new SQLException("BFILE " + m_file + " does not exist");
    return m_file.length();
  }

  /** Up to len bytes from pos on; empty past the end. */
  public byte[] getBytes(long pos, int len) throws SQLException
  {
    if (m_raf == null)
      throw new SQLException("BFILE " + m_file + " is not open");
    if (pos < 1 || len < 0)
      throw new SQLException("Invalid BFILE position " + pos + " or length " + len);
    try
    {
      long left = Math.max(0, m_raf.length() - (pos - 1));
      byte[] buf = new byte[(int)Math.min(len, left)];
      m_raf.seek(pos - 1);
      m_raf.readFully(buf);
      return buf;
    }
    catch (IOException e)
    {
      throw new SQLException(e);
    }
  }
}
