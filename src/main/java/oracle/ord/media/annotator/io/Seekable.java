package oracle.ord.media.annotator.io;

/**
  *  Seekable follows the interface InputStream and OutputStream
  *
  */

public interface Seekable
{
    /**
    * Seek the file pointer to a new position, the position is counted in
    * as the absolute offset from the beginning of the underlying data
    * stream.
    *
    * @param pos the offset to seek to the file
    *
    */
    public void seek(long pos) throws Exception;

    /**
    * Return the status of seek operation.
    *
    * @return a boolean value indicating the availability of seeking operation
    *
    */
    public boolean isSeekable();

    /**
    * Return the length of the underlying data input stream.
    *
    * @return the length of file in bytes
    *
    * @exception Exception
    */
    public long length() throws Exception;

    /**
    * Return the status of length operation.
    *
    * @return a boolean value indicating the availability of length information
    *
    */
    public boolean isLengthSupported();

    /**
      Get the current position of the input stream, the offset in bytes from the
      beginning of the underlying data stream.

    * @return the offset position in bytes of the current position from the beginning
    * of the data/input stream,
    *
    * @exception Exception
    */
    public long getPosition() throws Exception;

    /**
    * Return the status of offset operation.
    * @return a boolean value indicating the availability of offset operation.
    */
    public boolean isGetPositionSupported();

    /**
    * Mark a position in the input to which it will be reset later on.
    *
    * @param readLimit - the maximum number of bytes allowed to be read before
    * the reset operation.
    *
    * @see InputStream#reset()
    */
    public void mark(int readLimit);

    /**
    * Reset the stream to the most recent mark.
    *
    * @exception Exception
    */
    public void reset() throws Exception;

    /**
    * Return the status of mark operation.
    * @return a boolean value indicating the availability of mark operation.
    */
    public boolean markSupported();

    /**
    * Return the status of read operation.
    * @return a boolean value indicating the availability of read operation.
    */
    public boolean isReadable();

    /**
    * Return the status of write operation.
    * @return a boolean value indicating the availability of write operation.
    */
    public boolean isWritable();

    /**
    * Close the file and release all resources.
    *
    * @exception Exception
    */
    public void close() throws Exception;

}
