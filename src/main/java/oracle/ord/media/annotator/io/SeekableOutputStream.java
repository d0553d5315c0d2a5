package oracle.ord.media.annotator.io;

import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

/**
 * Wraps a SeekableOutput to expose a OutputStream
 */
public
class SeekableOutputStream extends OutputStream
  implements SeekableOutput
{
  /**
   * Writes are collected here and reach os_ only when close runs.
   */
  private SeekableOutput m_src;
  private OutputStream os_;
  private String rsname_;

  /**
   * Only SeekableOutput instances are accepted. Streams built this way have no temp resource to
   * remove on close.
   */
  public SeekableOutputStream(Seekable src)
    throws AnnotatorIOException
  {
    if (src instanceof SeekableOutput)
    {
      m_src = (SeekableOutput)src;
    } 
    else
    {
      throw (new AnnotatorIOException("SeekableInputStream can only take SeekableInput instances"));
    }
  }

  /**
   * An OutputStream cannot seek, so output is gathered in a seekable store. That is a temp
   * resource when the storage system can create and write, and memory otherwise. The store is
   * copied to os at close.
   */
  public SeekableOutputStream(OutputStream os)
    throws AnnotatorIOException
  {
    os_ = os;
    StorageSystem driver = AnnotationHandler.getStorageSystem();
    if ((!driver.isCreateSupported()) || (!driver.isWriteSupported()))
    {
      //
      // Fall back to an in-memory byte array.
      //
      m_src = (SeekableOutput)(new SeekableByteArray(null));
    } else
    {
      try
      {
        // The name is kept so close can remove the temp resource.
        rsname_ = driver.createTempResource("ann");
        m_src = (SeekableOutput)driver.getResource(rsname_, "rw");
      }
      catch (Exception ex)
      {
        throw (new AnnotatorIOException(ex));
      }
    }
  }

  /**
   * Runs close as a fallback, ignoring errors. That also pushes the gathered output to os_.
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
   * Closes this output stream, and the underlying SeekableOutput.
   * At this point the entire output will be written.
   *
   *@exception  IOException  if an I/O error occurs.
   * @see java.io.OutputStream#close
   * @see SeekableOutput#close            
   */
  public
  void close()
    throws IOException
  {
    // The store is rewound and read back in full, so the store must also be a SeekableInput. Its
    // bytes are copied to os_ before either is closed, and the temp resource is removed last.
    try
    {
      // A stream made on a seekable store has no os_; its output is already in the store.
      if (os_ != null)
      {
      m_src.seek(0);
      byte[] bbuf = new byte[1024];
      int bytes_read = 0;
      while ((bytes_read = ((SeekableInput)m_src).read(bbuf)) != -1)
      {
        os_.write(bbuf, 0, bytes_read);
      }
      os_.close();
      }
      m_src.close();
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
   * Marks the current write position in this output stream.
   * A subsequent call to the {@code reset} method repositions this stream at the last marked
   * position so that subsequent writes re-write the same bytes.
   *
   * <p>The {@code writeAheadLimit} is passed on to the underlying SeekableOutput.
   *
   * @param writeAheadLimit the maximum limit of number of bytes to write from stream.
   * @see SeekableOutput#mark            
   */
  public void mark(int writeAheadLimit)
  {
    // Failures from the store are dropped silently.
    try
    {
      m_src.mark(writeAheadLimit);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Checks whether {@code mark} is supported.
   *
   */
  public boolean markSupported()
  {
    return true;
  }

  /**
   * Returns the current value of the offset to the start of the next byte
   * of data from this stream's underlying SeekableOutput. Stream is not
   * modified.
   * @exception  IOException  if an I/O error occurs.
   * @see SeekableOutput#getPosition            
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
   * @see SeekableOutput
   */
  public boolean isGetPositionSupported()
  {
    return true;
  }

  /**
   * Repositions this stream to the position at the time the {@code mark}
   * method was last called on this output stream.
   *
   * @exception  IOException  if an I/O error occurs.
   * @see SeekableOutput#reset      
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
   * Always returns {@code true}
   * @return true
   */
  public boolean isLengthSupported()
  {
    return true;
  }

  /**
   * Returns the current size of the wrapped SeekableOutput.
   * @throws IOException if an I/O error occurs.
   * @see SeekableOutput#length            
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
   * @see OutputStream
   */
  public boolean isSeekable()
  {
    return true;
  }

  /**
   *  Moves the logical position of the wrapped SeekableOutput in this 
   * stream.
   * @param pos The position to move to
   * @throws IOException if an I/O error occurs.
   * @see SeekableOutput#seek            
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
   * Returns whether the wrapped SeekableOutput is readable.
   * @return the wrapped SeekableOutput's {@code isReadable} value
   */
  public boolean isReadable()
  {
    // Reports the store's readability, unlike the fixed answers of the other is* methods.
    return m_src.isReadable();
  }

  /**
   * Always returns {@code true}
   */
  public boolean isWritable()
  {
    return true;
  }

  /**
   * Forces any buffered output bytes to be written out.
   * @throws IOException if an I/O error occurs.
   * @see java.io.OutputStream#flush
   */
  public
  void flush()
    throws IOException
  {
    try
    {
      // Flushes the store only. Nothing reaches os_ before close.
      m_src.flush();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Writes the specified byte to this object.
   * @param b the byte.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream#write(int)
   */
  public
  void write(int b)
    throws IOException
  {
    try
    {
      // Writes go to the store at its current position, so a seek before writing overwrites
      // earlier output.
      m_src.write(b);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * Writes {@code b.length} bytes from the specified byte array
   * to this object.
   * @param b the data.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream#write(byte[])
   */
  public
  void write(byte[] b)
    throws IOException
  {
    try
    {
      m_src.write(b);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * Writes {@code len} bytes from the specified byte array
   * starting at offset {@code off} to this output stream.
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public
  void write(byte[] b, int off, int len)
    throws IOException
  {
    try
    {
      m_src.write(b, off, len);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

  }


}
