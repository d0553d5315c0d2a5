package oracle.ord.media.annotator.io;

/**
 * This interface is to be implemented for input services with seekable
 * capabilities.
 */
public interface SeekableInput extends Seekable
{
  /**
   * Returns an estimate of the number of bytes that can be read by
   * without blocking by the next invocation of a method for this.
   *
   * @return the number of bytes that can be read without blocking
   * @exception  Exception  if an I/O error occurs.
   * @see java.io.InputStream#available
   */
  public
  int available()
    throws Exception;

  /**
   * Returns the value of the next byte as an integer within the range
   * of 0 to 255, or -1 if the end of the stream was reached.
   * The read moves the current position to the next byte.
   *
   * @return the next byte or -1 if no further bytes are available
   * @exception  Exception  if an I/O error occurs.
   * @see  java.io.InputStream#read
   */
  public 
  int read()
    throws Exception;

  /**
   * Places data from this stream into the provided buffer {@code b} starting at
   * offset {@code off}, with a limit of {@code len} bytes.  Returns the number of
   * bytes transferred or -1 if the end of the stream has been reached.
   * The read moves the current position to the end of read data.
   *
   * @param b buffer for data from this stream
   * @param off offset into the buffer to start writing data.
   * @param len maximum number of bytes to read from this stream.
   * @return the number bytes read or -1 if the end of the stream has been reached.
   * @throws Exception if an I/O error occurs.
   *
   * @see java.io.InputStream#read(byte[], int, int)
   * 
   */
  public int read(byte[] b, int off, int len)
    throws Exception;

  /**
   * Places data from this stream into the provided buffer {@code b} with a
   * limit of b.length.  Returns the number of bytes transferred or -1 if the
   * end of the stream has been reached.
   * The read moves the current position to the end of read data.
   *
   * @param b buffer for data from this stream
   * @return the number bytes read or -1 if the end of the stream has been reached.
   * @throws Exception if an I/O error occurs.
   * @see java.io.InputStream#read(byte[], int, int)
   */
  public int read(byte[] b)
    throws Exception;

  /**
   * Skips and discards the specified number of bytes from this stream
   * and returns the number of bytes skipped.  Skipping may not skip the full
   * requested amount since a negative argument which results in the
   * current offset being left on the same value as it started from, a
   * value larger than the number of bytes remaining, or if some other
   * read exception occurs.
   * During and after the skip the value returned by {@code getPosition}
   * will be advanced by the number of bytes skipped.
   *
   * @param n The number of bytes to skip
   * @return the number of bytes skipped
   * @throws Exception if an I/O error occurs.
   *
   * @see java.io.InputStream#skip      
   */
  public long skip(long n)
    throws Exception;
}
