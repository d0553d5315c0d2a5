package oracle.ord.media.annotator.utils;

import java.io.IOException;

/**
 * Random-access byte source. Positions given to seek and the positioned read, and returned by
 * getPos, are 0-based byte offsets from the start.
 */
public interface OrdSeekableSource {
	/**
	 * Number of bytes not yet read from the seekable.
	 * 
	 * @return No. of bytes
	 */
	int available() throws IOException;

	/**
	 * Closes the seekable source.
	 */
	void close() throws IOException;

	/**
	 * Marks the current read position. After calling this method it is possible
	 * to reset the read position to this mark. The read limit does not have any
	 * impact on the reset behaviour.
	 * 
	 * @param readLimit
	 *            The maximum number of bytes read, before the mark would expire
	 */
	void mark(int readLimit);

	/**
	 * Tests if this seekable supports the <code>mark</code> and
	 * <code>reset</code> methods.
	 * 
	 * @return true - methods mark and reset supported
	 */
	boolean markSupported();

	/**
	 * Reads the next byte from the seekable.
	 * 
	 * @return The byte read or -1 if at end of file
	 */
	int read() throws IOException;

	/**
	 * Reads up to len bytes from the seekable.
	 * 
	 * @param buffer
	 *            Byte buffer for the results
	 * @param offset
	 *            Starting index of results in buffer
	 * @param len
	 *            No. of bytes to read
	 * @return Actual number of bytes read
	 */
	int read(byte[] buffer, int offset, int len) throws IOException;

	/**
	 * Reads some bytes from the seekable.
	 * 
	 * @param buffer
	 *            Byte buffer for the results
	 * @return Actual number of bytes read
	 */
	int read(byte[] buffer) throws IOException;

	/**
	 * Resets the seekable to the most recently marked position
	 */
	void reset() throws IOException;

	/**
	 * Skips the specified number of bytes.
	 * 
	 * @param n
	 *            No. of bytes to skip
	 * @return Actual number of bytes skipped
	 */
	long skip(long n) throws IOException;

	/**
	 * Marks the current read position.
	 */
	void mark();

	/**
	 * Determine the current position in this seekable.
	 * 
	 * @return The current offset from the start of the seekable.
	 */
	long getPos() throws IOException;

	/**
	 * Tests if this seekable supports the getPos method.
	 * 
	 * @return true - getPos method supported
	 */
	boolean getPosSupported();

	/**
	 * Return length of seekable in bytes.
	 * 
	 * @return seekable length
	 */
	long length() throws IOException;

	/**
	 * Tests if this seekable supports the length method.
	 * 
	 * @return true - length method supported
	 */
	boolean lengthSupported();

	/**
	 * Sets the readposition.
	 */
	void seek(long pos) throws IOException;

	/**
	 * Tests if this seekable supports the seek method.
	 * 
	 * @return true - seek method supported
	 */
	boolean seekSupported();

	/**
	 * Seek and read bytes from the source.
	 * 
	 * @param buffer
	 *            Byte buffer for the results
	 * @param offset
	 *            Starting index of results in buffer
	 * @param len
	 *            No. of bytes to read
	 * @param pos
	 *            Read position
	 * @return Actual number of bytes read
	 */
	int read(byte[] buffer, int offset, int len, long pos) throws IOException;
}
