/*
 * Presents an oracle.sql.BLOB as a read-only seekable byte stream. Reads go straight to the BLOB
 * through getBytes at a 1-based cursor, m_readpos, while getPosition, seek and the positioned read
 * take or give 0-based offsets and convert by one. The length is fetched by checkLength on the
 * first call to available, skip, length, seek or the positioned read, then cached and never
 * refreshed. mark and reset only save and restore the cursor, and every write method throws.
 */
package oracle.ord.media.annotator.io;

import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * An implementation of SeekableInput and SeekableOutput to wrap oracle.sql.BLOB
 */
public class SeekableBLOB implements SeekableInput, SeekableOutput
{
  private BLOB m_blob;

  // Stream position of the previous mark.  Initially set to -1,
  // i.e. no mark has been set yet.
  //
  private long m_markpos;

  // This boolean will indicate whether the length of the BLOB
  // has already been determined.
  private boolean m_len_known;

  // Length of the the BLOB in bytes.   This will be -1 if
  // length has not yet been determined.
  //
  private long m_length;

  // The current read position, 1-based as used by BLOB.getBytes.
  private long m_readpos;

  public SeekableBLOB(BLOB blob)
  {
    m_blob      = blob;
    m_markpos   = -1;
    m_len_known = false;
    m_length    = -1;
    // The cursor starts at 1, the first byte in BLOB numbering, which getPosition reports as
    // offset 0.
    m_readpos   = 1;
  }

  // SeekableInput implementation
  //

  public int available()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      checkLength();
    }

    // Counts the bytes from the cursor through the last byte; e.g. length 10 with m_readpos 4
    // gives 10 - 4 + 1 = 7.
    return (int) (m_length - m_readpos + 1);
  }

  public void close()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
  }

  public void mark(int readAheadLimit)
  {
    // Saves the 1-based cursor; readAheadLimit is ignored since reset only moves the cursor back.
    m_markpos = m_readpos;
  }

  public boolean markSupported()
  {
    return true;
  }

  public long getPosition()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    return m_readpos-1;
  }

  public boolean isGetPositionSupported()
  {
    return true;
  }

  public int read()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    byte[] one = null;

    try
    {
      one = m_blob.getBytes(m_readpos,1);
    }
    catch (SQLException e)
    {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
    }

    if (one == null)
    {
      // A null or empty result means end of data and leaves the cursor where it was.
      return -1;
    }
    else if (one.length==1)
    {
      ++m_readpos;
      int tmp = (int)one[0];
      // Maps the signed byte to 0..255, e.g. -1 becomes 255, so data never looks like the -1 end
      // marker.
      if(tmp<0){tmp+=256;}
      return tmp;
    } 
    else if (one.length==0)
    {
      return -1;
    } else
    {
      throw 
      new oracle.ord.media.annotator.io.AnnotatorIOException((
        "invalid return buffer size"));
    }

  }

  public int read(byte[] b, int off, int len)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    int ret = 0;

    // A zero length request returns 0 without querying the BLOB.
    if(len==0) return ret;

    byte[] bytes = null;
    
    try
    {
      bytes = m_blob.getBytes(m_readpos,len);
    }
    catch (SQLException e)
      {
      throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
      }

    if (bytes!=null && bytes.length > 0)
    {
      // Advances by the count actually returned, which can be below len near the end.
      m_readpos = m_readpos + bytes.length;
      for (int i=0;i<bytes.length;++i)
      {
        b[off+i]=bytes[i];
      }
      return bytes.length;
    }
    else 
    {
      return -1;
    }
  }

  public int read(byte[] b)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    return read(b,0,b.length);
  }

  public void reset()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if (m_markpos==(long)-1)
      throw
      new oracle.ord.media.annotator.io.AnnotatorIOException(
        "No position has been Marked");

    m_readpos = m_markpos;
  }

  public long skip(long n)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      checkLength();
    }

    // Skips in full only while the target stays before m_length + 1, just past the last byte;
    // otherwise clamps there. E.g. length 10, m_readpos 8, n 5: 13 is not below 11, so 3 is
    // returned and m_readpos becomes 11.
    if(n+m_readpos<m_length+1)
    {
      long ret = n;
      m_readpos+=n;
      return ret;
    }
    else
    {
      long ret = m_length+1-m_readpos;
      m_readpos = m_length+1;
      return ret;
    }
  }

  public boolean isLengthSupported()
  {
    return true;
  }

  public long length()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      checkLength();
    }

    return m_length;
  }

  // Seekable implementation
  //

  public boolean isSeekable()
  {
    return true;
  }

  public void seek(long pos)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      checkLength();
    }

    // Cannot read beyond the end of the file, or to
    // before the beginning of the file.
    //
    if(pos<0 || pos>(m_length))
      throw 
      new oracle.ord.media.annotator.io.AnnotatorIOException(
        ("Seek position invalid, less than zero or larger than file size"));
      
    // Converts the 0-based offset to the 1-based cursor; pos equal to the length lands just past
    // the end.
    m_readpos = pos+1;
  }

  public int read(byte[] b, int off, int len, long pos)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      checkLength();
    }

    // An offset at or past the length parks the cursor at the end and returns 0 rather than -1.
    if(pos+1>m_length)
    {
      m_readpos = m_length+1;
      return 0;
    }
    m_readpos = pos+1;

    return read(b, off, len);
  }



  // Private helper methods
  //

  /**
   * Calculates the length of the underlying BLOB.
   */
  private 
  void checkLength() 
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    if(!m_len_known)
    {
      try
      {
	m_length = m_blob.length();
      }
      catch (SQLException e)
      {
	throw new oracle.ord.media.annotator.io.AnnotatorIOException(e);
      }

      // Set only after a successful query, so a failed lookup is retried on the next call.
      m_len_known = true;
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
    return false;
  }

  public void flush()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
  }

  public void write(int v)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    throw new 
    oracle.ord.media.annotator.io.AnnotatorIOException(
      ("not supported"));
  }

  public void write(byte[] b)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    throw new 
    oracle.ord.media.annotator.io.AnnotatorIOException(
      ("not supported"));
  }

  public void write(byte[] b, int off, int len)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    throw new 
    oracle.ord.media.annotator.io.AnnotatorIOException(
      ("not supported"));
  }

}
