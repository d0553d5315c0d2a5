package oracle.ord.media.annotator.io;

/**
 * An implementation of SeekableInput and SeekableOutput to wrap byte[]
 */
public class SeekableByteArray implements SeekableInput, SeekableOutput
{
  // m_val stores the contents of the byte[]
  //
  private byte[] m_val;

  // Length of the the byte[] in bytes.
  //  This cannot change via this class and will be set in the constructors.
  //
  private long m_length;

  // Stream position of the previous mark.
  // Initially set to -1, i.e. no mark has been set yet.
  //
  private long m_markpos=-1;

  // The current stream (read) position.
  // This will vary from 0 to m_length.
  //
  private long m_readpos;

  /**
   * The bytes are copied, so later changes to the caller's array do not affect this stream. A null
   * array gives an empty stream of length 0.
   */
  public SeekableByteArray(byte[] bytes)
  {
    m_length = 0;
    m_readpos = 0;

    if(bytes!=null)
    {
      m_length = bytes.length;
      m_val = new byte[(int)m_length];

      for(int i=0;i<bytes.length;++i) 
	m_val[i] = bytes[i];
    }
  }

  /**
   * With a null array the stream holds len zero bytes.
   */
  public SeekableByteArray(byte[] bytes, int len)
  {
    m_length   = len;
    m_readpos  = 0;
    m_val      = new byte[(int)m_length];

    // Copy the contents of the byte[].
    //
    if(bytes!=null)
    {
      for(int i=0;i<len;++i) 
	m_val[i] = bytes[i];
    }
  }

  /**
   * Copies bytes[off .. off+len) to the start of m_val. With off 2 and len 3, bytes 2, 3 and 4
   * become m_val[0..2].
   */
  public SeekableByteArray(byte[] bytes, int off, int len)
  {
    m_length   = len;
    m_readpos  = 0;
    m_val      = new byte[(int)m_length];

    // Copy the contents of the byte[].
    //
    if(bytes!=null)
    {
      for(int i=off;i<off+len;++i) 
	m_val[i-off] = bytes[i];
    }
  }

  // SeekableInput implementation
  //

  public int available()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    // Positions here are 0-based, so the bytes left are length - readpos.
    return (int) (m_length - m_readpos);
  }

  public void close()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
  }

  public void mark(int readAheadLimit)
  {
    m_markpos = m_readpos;
  }

  public boolean markSupported()
  {
    return true;
  }

  public long getPosition()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    return m_readpos;
  }

  public boolean isGetPositionSupported()
  {
    return true;
  }

  public int read()
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    int ret = -1;

    if (m_readpos>=m_length) return ret;

    ret = (int)m_val[(int)m_readpos];

    ++m_readpos;
    // Maps signed bytes -128..-1 to 128..255, so -1 only ever means end of stream.
    if(ret<0){ret = 256+ret;}


    return ret;
  }

  public int read(byte[] b, int off, int len)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    int ret = 0;
    // At the end this returns -1 even when len is 0.
    if (m_readpos>=m_length) return -1;

    // Loop through the specified number of bytes, or to the end of the 
    // stream if we reach that first.
    int iter=0;
    for(int i=0;i<len;++i)
    {
      if (m_readpos>=m_length) break;

      // If b runs out of room this throws instead of returning a short count. By then the earlier
      // bytes are already copied and the position already advanced.
      if(off+iter<b.length)
      {
	b[off+iter]=m_val[(int)m_readpos];
	++m_readpos;
	++ret;
      }
      else
      {
	throw 
	new oracle.ord.media.annotator.io.AnnotatorIOException(
	  ("buffer too small for read"));
      }
      ++iter;
    }

    return ret;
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
    // Clamped to the end. For length 10, readpos 8 and n 5, this returns 2 and leaves readpos at
    // 10.
    if(n+m_readpos<m_length)
    {
      long ret = n;
      m_readpos+=n;
      return ret;
    }
    else
    {
      long ret = m_length-m_readpos;
      m_readpos = m_length;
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
    // Cannot read beyond the end of the file, or to
    // before the beginning of the file.
    //
    if(pos<0 || pos>(m_length))
      throw 
      new oracle.ord.media.annotator.io.AnnotatorIOException(
        ("Seek position invalid, less than zero or larger than file size"));
      
    // pos equal to m_length is allowed and leaves the stream at its end.
    m_readpos = pos;
  }

  public int read(byte[] b, int off, int len, long pos)
    throws oracle.ord.media.annotator.io.AnnotatorIOException
  {
    // A start at or past the end moves to the end and returns 0, not -1.
    if(pos>=m_length)
    {
      m_readpos = m_length;
      return 0;
    }
    m_readpos = pos;

    return read(b, off, len);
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
