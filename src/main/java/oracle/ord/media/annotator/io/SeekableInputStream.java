package oracle.ord.media.annotator.io;

import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

/**
 * Wraps a SeekableInput to expose a InputStream
 */
public
class SeekableInputStream extends InputStream
  implements SeekableInput
{
  private SeekableInput m_src;
  private String rsname_;

  /**
   * Only SeekableInput instances are accepted, and anything else is rejected here. Streams built
   * this way have no temp resource to remove on close.
   */
  public SeekableInputStream(Seekable src) 
    throws AnnotatorIOException
  {
    if (src instanceof SeekableInput)
    {
      m_src = (SeekableInput)src;
    } 
    else
    {
      throw (new AnnotatorIOException("SeekableInputStream can only take SeekableInput instances"));
    }
  }

  /**
   * A plain InputStream cannot seek, so its whole content is copied first. The copy goes to a temp
   * resource when the storage system can create and write, and to memory otherwise. m_src stays
   * null until the copy finishes.
   */
  public SeekableInputStream(InputStream src)
    throws AnnotatorIOException
  {
    m_src = null;
    rsname_ = null;
    StorageSystem driver = AnnotationHandler.getStorageSystem();
    if ((!driver.isCreateSupported()) || (!driver.isWriteSupported()))
    {
      downloadStream(src);
    } else
    {
      try
      {
        // The name is kept so close can remove the temp resource.
        rsname_ = driver.createTempResource("ann");
        SeekableOutput m_tgt = (SeekableOutput)driver.getResource(rsname_, "rw");
        byte[] bbuf = new byte[1024];
        int bytes_read = 0;
        while ((bytes_read = src.read(bbuf)) != -1)
        {
          m_tgt.write(bbuf, 0, bytes_read);
        }
        // On this path the caller's stream is consumed and closed. downloadStream reads it to the
        // end but does not close it.
        src.close();
        // The write handle is closed before the same resource is reopened in "r" mode. seek(0)
        // then starts reading at its first byte.
        m_tgt.close();
        m_src = (SeekableInput)driver.getResource(rsname_, "r");
        m_src.seek(0);
      }
      catch (Exception ex)
      {
        throw (new AnnotatorIOException(ex));
      }
    }
  }

  /**
   * Closes as a fallback, ignoring errors, if the caller never did.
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

  /**
   * Returns an estimate of the number of bytes that can be read by
   * without blocking by the next invocation of a method for this.
   * The function takes the result of the wrapped SeekableInput's value.
   *
   * @return the number of bytes that can be read without blocking
   * @exception  IOException  if an I/O error occurs.
   * @see java.io.InputStream#available
   * @see SeekableInput#available
   */
  public
  int available()
    throws IOException
  {
    try
    {
      return m_src.available();
    }
    catch (Exception e)
    {
      // Only the message carries over to the IOException. The original exception is not attached.
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Closes the SeekableInputStream (and its associated
   * wrapped instances and resources).
   * @exception IOException if an I/O error occurs.
   * @see java.io.InputStream#close      
   */
  public void close()
    throws IOException
  {
      try
      {
          m_src.close();
          // The temp resource is removed only if this stream created one and the storage system
          // supports removal. It happens after the wrapped input is closed.
          StorageSystem driver = AnnotationHandler.getStorageSystem();
          if ((rsname_ != null) && driver.isRemoveSupported()) 
          driver.removeResource(rsname_);

      }
      catch (Exception e)
      {
          throw new IOException(e.getMessage());
      }
  }
  
  /**
     * Marks the current position in this input stream.  A subsequent call to
     * the {@code reset} method repositions this stream at the last marked
     * position so that subsequent reads re-read the same bytes.
     *
     * @param readAheadLimit the maximum limit of number of bytes to read from stream.
     */
  public void mark(int readAheadLimit)
  {
    // InputStream.mark cannot throw, so failures here are dropped silently.
    try
    {
      m_src.mark(readAheadLimit);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Marks the current position in this input stream.  A subsequent call to
   * the {@code reset} method repositions this stream at the last marked
   * position so that subsequent reads re-read the same bytes.
   *
   * @see java.io.InputStream#mark(int)      
   */
  public void mark()
  {
    mark(0);
  }


  /**
   * Checks whether {@code mark} is supported.
   * 
   * @return {@code true}
   * @see java.io.InputStream#markSupported()
   */
  public boolean markSupported()
  {
    // Always true, whatever the wrapped input reports.
    return true;
  }

  /**
   * Returns the current value of the offset to the start of the next byte
   * of data from this stream's underlying SeekableInput. Stream is not
   * modified.
   * @return the current position of the inputstream (and underlying SeekableInput)
   * @exception  IOException  if an I/O error occurs.
   *
   * @see SeekableInput#getPosition
   */
  public long getPosition()
    throws IOException
  {
    try
    {
      return m_src.getPosition();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * Always returns {@code true}
   * @return true
   * @see SeekableInput#isGetPositionSupported
   */
  public boolean isGetPositionSupported()
  {
    return true;
  }


  /**
   * Returns the value of the next byte as an integer within the range
   * of 0 to 255, or -1 if the end of the stream was reached.
   * The read moves the current position to the next byte.
   * Behaviour is that implemented by the underlying {@code SeekableInput}
   *
   * @return the next byte or -1 if no further bytes are available
   * @exception  IOException  if an I/O error occurs.
   * @see  java.io.InputStream#read
   */
  public int read()
    throws IOException
  {
    try
    {
      return m_src.read();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Places data from this stream into the provided buffer {@code b} starting at
   * offset {@code off}, with a limit of {@code len} bytes.  Returns the number of
   * bytes transferred or -1 if the end of the stream has been reached.
   * The read moves the current position to the end of read data.
   * Behaviour is that implemented by the underlying {@code SeekableInput}
   *
   * @param b buffer for data from this stream
   * @param off offset into the buffer to start writing data.
   * @param len maximum number of bytes to read from this stream.
   * @return the number bytes read or -1 if the end of the stream has been reached.
   * @throws IOException if an I/O error occurs.
   *
   * @see SeekableInput#read(byte[], int, int)
   * @see java.io.InputStream#read(byte[], int, int)
   * 
   */
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    try
    {
      return m_src.read(b, off, len);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  
  /**
   * Places data from this stream into the provided buffer {@code b} with a
   * limit of b.length.  Returns the number of bytes transferred or -1 if the
   * end of the stream has been reached.
   * The read moves the current position to the end of read data.
   *
   * @param b buffer for data from this stream
   * @return the number bytes read or -1 if the end of the stream has been reached.
   * @throws IOException if an I/O error occurs.
   * @see SeekableInput#read(byte[])
   * @see java.io.InputStream#read(byte[])
   */
  public int read(byte[] b)
    throws IOException
  {
    try
    {
      return m_src.read(b);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }


  /**
   * Repositions this stream to the position at the time the {@code mark}
   * method was last called on this input stream.
   *
   * @exception  IOException  if an I/O error occurs.
   * @see SeekableInput#reset
   * @see java.io.InputStream#reset      
   */
  public void reset()
    throws IOException
  {
    try
    {
      m_src.reset();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Skips and discards the specified number of bytes from this stream
   * and returns the number of bytes skipped.  Skipping may not skip the full
   * requested amount since a negative argument which results in the
   * current offset being left on the same value as it started from, a
   * value larger than the number of bytes remaining, or if some other
   * read exception occurs.
   * During and after the skip the values returned by {@code getPosition}
   * and {@code read} will be advanced by the number of bytes skipped.
   *
   * @param n The number of bytes to skip
   * @return the number of bytes skipped
   * @throws IOException if an I/O error occurs.
   *
   * @see java.io.InputStream#skip      
   */
  public long skip(long n)
    throws IOException
  {
    try
    {
      return m_src.skip(n);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * Always returns {@code true}
   * @return true
   */
  public boolean isLengthSupported()
  {
    return true;
  }

  /**
   * Returns the length of the wrapped SeekableInput.
   * @throws IOException if an I/O error occurs.
   * @see SeekableInput#length
   */
  public long length()
    throws IOException
  {
    try
    {
      return m_src.length();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Always returns {@code true}
   * @return true
   */
  public boolean isSeekable()
  {
    return true;
  }

  /**
   * Moves the logical read position of the wrapped SeekableInput in this 
   * stream.
   * @param pos The position to move to
   * @throws IOException if an I/O error occurs.
   * @see SeekableInput#seek
   */
  public void seek(long pos)
    throws IOException
  {
    try
    {
      m_src.seek(pos);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Always returns {@code true}
   * @return true
   */
  public boolean isReadable()
  {
    return true;
  }

  /**
   * Always returns {@code false}
   * @return false
   */
  public boolean isWritable()
  {
    return false;
  }
  
  private
  void downloadStream(InputStream src)
    throws AnnotatorIOException
  {
    // Reads in 1 KB chunks into a buffer that starts at 32 KB and doubles while the next chunk
    // would overflow it. For 40000 bytes it grows once, to 65536. The existing content is copied
    // across on each growth.
    byte[] rbuf = new byte[1024];
    byte[] wbuf = new byte[32768];
    int written = 0;
    try
    {
      int bytes_read = 0;
      while ((bytes_read = src.read(rbuf)) != -1)
      {
        while (written + bytes_read > wbuf.length)
        {
          byte[] tmpbuf = wbuf;
          wbuf = new byte[wbuf.length * 2 ];
          for (int i = 0; i < tmpbuf.length; i++)
              wbuf[i]=tmpbuf[i];
        }
        for (int i = 0; i < bytes_read; i++)
        {
          wbuf[written] = rbuf[i];
          written++;
        }
      }
      // Only the first written bytes are copied into the byte array, so the unused tail of wbuf is
      // dropped.
      m_src = new SeekableByteArray(wbuf, written);
    }
    catch (Exception e)
    {
      throw new AnnotatorIOException(e);
    }
  }


}
