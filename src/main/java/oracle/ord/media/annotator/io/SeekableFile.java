/*
 * Presents a java.io.RandomAccessFile as a seekable stream that can be both read and written. The
 * file's own pointer is the stream position, so reads, writes, seek and skip all move the same
 * cursor. The file length is cached in m_len_known and m_length on first need, and every
 * successful write clears the flag, so the next available, skip or length call asks the file
 * again. IOExceptions are rethrown as AnnotatorIOException, and finalize closes the file if the
 * object is collected without close.
 */
package oracle.ord.media.annotator.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An implementation of SeekableInput and SeekableOutput to wrap java.io.RandomAccessFile
 */
public class SeekableFile implements SeekableInput, SeekableOutput
{
  /**
   * The wrapped file; close and finalize close it.
   */
  private RandomAccessFile m_file;

  // This boolean will indicate whether the length of the File
  // has already been determined.
  private boolean m_len_known;

  // Length of the the File in bytes. This will be -1 if
  // length has not yet been determined.
  //
  private long m_length;

  // Stream position of the previous mark.  Initially set to -1,
  // i.e. no mark has been set yet.
  //
  private long m_markpos;

  public SeekableFile(RandomAccessFile file)
  {
    m_file = file;
    m_markpos = -1;
    m_len_known = false;
    m_length = -1;
  }

  /**
   * Closes the file when the object is garbage collected, dropping any error since no caller is
   * there to receive it.
   */
  protected void finalize()
  {
    try
    {
      close();
    }
    catch(Exception e)
    {}
  }

  // SeekableInput implementation
  //

  public int available()
    throws Exception
  {
    int ret = -1;
    try
    {
      // The file length is read once and cached until a write through this object. available, skip
      // and length all use it.
      if(m_len_known)
      {
        // Remaining bytes from the pointer to the cached length, e.g. length 100 at pointer 30
        // gives 70.
        ret = (int)(m_length - m_file.getFilePointer());
      }
      else
      {
        m_length = m_file.length();
        m_len_known = true;
        ret = (int)(m_length - m_file.getFilePointer());
      };
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }

    return ret;
  }

  public void close()
    throws Exception
  {
    try
    {
      m_file.close();
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public void mark(int readAheadLimit)
  {
    try
    {
      // Saves the file pointer as an absolute offset.
      m_markpos = m_file.getFilePointer();
    }
    catch(IOException iOEx)
    {
      // A failed pointer lookup clears the mark, so a later reset throws instead of jumping to a
      // stale offset.
      m_markpos = -1;
    };
  }

  public boolean markSupported()
  {
    return true;
  }

  public long getPosition()
    throws Exception
  {
    try
    {
      return m_file.getFilePointer();
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public boolean isGetPositionSupported()
  {
    return true;
  }

  public int read()
    throws Exception
  {
    try
    {
      return m_file.read();
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public int read(byte[] b, int off, int len)
    throws Exception
  {
    try
    {
      return m_file.read(b, off, len);
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public int read(byte[] b)
    throws Exception
  {
    try
    {
      return m_file.read(b);
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public void reset()
    throws Exception
  {
    if (m_markpos==(long)-1)
      throw
      new oracle.ord.media.annotator.io.AnnotatorIOException(
        "No position has been Marked");

    try
    {
      seek(m_markpos);
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public long skip(long n)
    throws Exception
  {
    try
    {
      long ret;
      if(!m_len_known)
      {
        m_length = m_file.length();
        m_len_known = true;
      };

      long fp = m_file.getFilePointer();

      // Skips in full only when the target stays before the length; otherwise moves to the end.
      // E.g. length 100, pointer 90, n 20: 110 is not below 100, so the pointer moves to 100 and
      // 10 is returned.
      if(n+fp<m_length)
      {
        m_file.seek(fp + n);
        ret = n;
      }
      else
      {
        seek(m_length);
        ret = m_length - fp;
      };

      return ret;
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public boolean isLengthSupported()
  {
    return true;
  }

  public long length()
    throws Exception
  {
    // Returns the cached value when no write has happened since the last lookup.
    if(m_len_known) return m_length;
    
    try
    {
      m_length = m_file.length();
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }

    m_len_known = true;

    return m_length;
  }

  // Seekable implementation
  //

  public boolean isSeekable()
  {
    return true;
  }

  public void seek(long pos)
    throws Exception
  {
    try
    {
      m_file.seek(pos);
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public int read(byte[] b, int off, int len, long pos)
    throws Exception
  {
    // Goes through length so the check uses a fresh size after writes; pos equal to the length
    // passes, and the read there returns -1 as RandomAccessFile reports end of file.
    if(pos>length())
      throw 
      new oracle.ord.media.annotator.io.AnnotatorIOException(
        ("Read position invalid, larger than file size"));

    try
    {
      // Moves the shared file pointer, so sequential reads afterwards continue from where this
      // read stopped.
      m_file.seek(pos);
      return m_file.read(b, off, len);
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  // SeekableOutput implementation
  //

  public boolean isReadable()
  {
    return true;
  }

  public boolean isWritable()
  {
    return true;
  }

  public void flush()
    throws Exception
  {
  }

  public void write(int v)
    throws Exception
  {
    try
    {
      m_file.write(v);
      // A write can extend the file, so the cached length is dropped and fetched again when next
      // needed.
      m_len_known = false;
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public void write(byte[] b)
    throws Exception
  {
    try
    {
      m_file.write(b);
      m_len_known = false;
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }

  public void write(byte[] b, int off, int len)
    throws Exception
  {
    try
    {
      m_file.write(b, off, len);
      m_len_known = false;
    }
    catch(IOException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }
  }


}
