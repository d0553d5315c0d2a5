package oracle.ord.media.annotator.io;

/**
 * This interface defines the write methods accepted by an object
 * used by Annotators
 */
public interface SeekableOutput extends Seekable
{

  // Methods from java.io.OutputStream that we would like to have
  //


  /**
   * Forces any buffered output bytes to be written out.
   * @throws Exception if an I/O error occurs.
   * @see java.io.OutputStream#flush
   */
  void flush()
    throws Exception;

  /**
   * Writes the specified byte to this object.
   * @param b the byte.
   * @exception Exception if an I/O error occurs.
   * @see java.io.OutputStream#write(int)
   */
  public
  void write(int b)
    throws Exception;

  /**
   * Writes {@code b.length} bytes from the specified byte array
   * to this object.
   * @param b the data.
   * @exception Exception if an I/O error occurs.
   * @see java.io.OutputStream#write(byte[])
   */
  public
  void write(byte[] b)
    throws Exception;

  /**
   * Writes {@code len} bytes from the specified byte array
   * starting at offset {@code off} to this output stream.
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   * @exception Exception if an I/O error occurs.
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public
  void write(byte[] b, int off, int len)
    throws Exception;

}
