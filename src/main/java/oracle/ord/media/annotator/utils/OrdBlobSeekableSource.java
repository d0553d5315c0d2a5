/*
 * Reads a database BLOB through the OrdSeekableSource interface, using a one-based cursor that
 * getBytes consumes directly and that getPos, seek and the positional read expose as a zero-based
 * offset. The BLOB length is asked for once, lazily, by checkLength and shared by every bounds
 * check. Mark and reset only save and restore the cursor. Closing does nothing here.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;
import java.sql.SQLException;

import oracle.sql.BLOB;

class OrdBlobSeekableSource implements OrdSeekableSource {

	private BLOB m_blob;

	/**
	 * Cursor saved by mark; -1 until mark is first called, and reset throws while it is -1.
	 */
	private long m_markpos;

	private boolean m_len_known;

	private long m_length;

	/**
	 * One-based cursor; value 1 is the first byte and m_length + 1 is past the last.
	 */
	private long m_readpos;

	public OrdBlobSeekableSource(BLOB b) {
		m_blob = b;
		m_markpos = -1;
		m_len_known = false;
		m_length = -1;
		m_readpos = 1;
	}

	public int available() throws IOException {
		checkLength();
		// Example: length 5 and cursor 6 (all read) give 5 - 6 + 1 = 0.
		return (int) (m_length - m_readpos + 1);
	}

	public void close() throws IOException {
	}

	public void mark(int readLimit) {
		m_markpos = m_readpos;
	}

	public void mark() {
		mark(0);
	}

	public boolean markSupported() {
		return true;
	}

	public long getPos() throws IOException {
		return m_readpos - 1;
	}

	public boolean getPosSupported() {
		return true;
	}

	public int read() throws IOException {
		byte[] buf = null;
		try {
			buf = m_blob.getBytes(m_readpos, 1);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}

		// A null or empty result at the cursor is taken as end of data and leaves the cursor
		// unchanged.
		if (buf == null) {
			return -1;

		} else if (buf.length == 1) {
			m_readpos++;
			int val = buf[0];
			if (val < 0) {
				val += 256;
			}
			return val;

		} else if (buf.length == 0) {
			return -1;

		} else {
			// Getting more than one byte back for a one-byte request is reported as an error.
			throw new IOException("invalid return buffer size");
		}
	}

	public int read(byte[] readbuf, int offset, int len) throws IOException {

		byte[] buf = null;

		// A zero-length request returns 0 at once, without a database call.
		if (len == 0) {
			return 0;
		}

		try {
			buf = m_blob.getBytes(m_readpos, len);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}

		if (buf != null) {
			// Only the bytes actually returned advance the cursor and are copied to readbuf from
			// offset onward.
			m_readpos = m_readpos + buf.length;
			for (int i = 0; i < buf.length; i++) {
				readbuf[i + offset] = buf[i];
			}
			return buf.length;
		} else {
			return -1;
		}
	}

	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public void reset() throws IOException {
		if (m_markpos == -1) {
			throw new IOException("No position has been Marked");
		}

		m_readpos = m_markpos;
	}

	public long skip(long skip) throws IOException {
		checkLength();

		// Example: length 10, cursor 1. Skipping 9 reaches cursor 10 and returns 9. Skipping 12
		// clamps the cursor to 11 and returns 10.
		if (skip + m_readpos < m_length + 1) {
			// skip does not exceed file length
			m_readpos += skip;
			return skip;
		} else {
			// skip beyond file
			long skipped = m_length + 1 - m_readpos;
			m_readpos = m_length + 1;
			return skipped;
		}
	}

	public boolean lengthSupported() {
		return true;
	}

	public long length() throws IOException {
		checkLength();
		return m_length;
	}

	public boolean seekSupported() {
		return true;
	}

	public void seek(long pos) throws IOException {
		checkLength();

		// Example: length 10. Seek(10) is allowed and puts the cursor at 11 (end); seek(11) or
		// seek(-1) throws.
		if ((pos < 0) || (pos >= m_length + 1)) {
			throw new IOException(
					"Seek position invalid, less than zero or larger than file size");
		} else {
			m_readpos = pos + 1;
		}
	}

	public int read(byte[] buffer, int offset, int len, long pos)
			throws IOException {
		checkLength();

		// A start offset at or past the length moves the cursor to the end and returns 0.
		if (pos + 1 > m_length) {
			m_readpos = m_length + 1;
			return 0;
		} else {
			m_readpos = pos + 1;
			return read(buffer, offset, len);
		}
	}

	/**
	 * Fetches the length only on the first call; later calls reuse m_length.
	 */
	private void checkLength() throws IOException {
		if (!m_len_known) {
			try {
				m_length = m_blob.length();
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
			m_len_known = true;
		}
	}

}
