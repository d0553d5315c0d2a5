/*
 * Wraps a RandomAccessFile as an OrdSeekableSource whose read position is the file pointer itself,
 * zero-based, so reads, seeks and getPos go straight to the file. The file length is read on first
 * use by available, skip, length or the positional read, then cached in m_length. Mark stores the
 * file pointer and reset seeks back to it.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

class OrdFileSeekableSource implements OrdSeekableSource {

	private RandomAccessFile m_file;

	/**
	 * Saved file pointer; -1 means no mark, and reset then throws.
	 */
	private long m_markpos;

	private boolean m_len_known;

	private long m_length;

	public OrdFileSeekableSource(RandomAccessFile f) {
		m_file = f;
		m_markpos = -1;
		m_len_known = false;
		m_length = -1;
	}

	public int available() throws IOException {
		if (m_len_known) {
			// Example: length 10 and file pointer 4 give 6 bytes left.
			return (int) (m_length - m_file.getFilePointer());
		} else {
			m_length = m_file.length();
			m_len_known = true;
			return (int) (m_length - m_file.getFilePointer());
		}
	}

	public void close() throws IOException {
		m_file.close();
	}

	public void mark(int readLimit) {
		try {
			m_markpos = m_file.getFilePointer();
		} catch (IOException e) {
			// If the pointer can't be read, the mark is cleared, so a later reset throws rather
			// than jumping to an old position.
			m_markpos = -1;
		}
	}

	public void mark() {
		mark(0);
	}

	public boolean markSupported() {
		return true;
	}

	public long getPos() throws IOException {
		return m_file.getFilePointer();
	}

	public boolean getPosSupported() {
		return true;
	}

	public int read() throws IOException {
		return m_file.read();
	}

	public int read(byte[] buf, int offset, int len) throws IOException {
		return m_file.read(buf, offset, len);
	}

	public int read(byte[] buf) throws IOException {
		return m_file.read(buf);
	}

	public void reset() throws IOException {
		if (m_markpos == -1) {
			throw new IOException("No position has been Marked");
		}
		seek(m_markpos);
	}

	public long skip(long skip) throws IOException {
		long pos = 0;
		if (!m_len_known) {
			m_length = m_file.length();
			m_len_known = true;
		}

		pos = m_file.getFilePointer();

		// Example: length 10, pointer 7. Skipping 2 gives 9 < 10, so the pointer moves to 9 and 2
		// is returned. Skipping 5 moves to 10 and returns 10 - 7 = 3.
		if (skip + pos < m_length) {
			// Skip does not exceed file length
			m_file.seek(pos + skip);
			return skip;
		} else {
			// Skip to end of file
			seek(m_length);
			return m_length - pos;
		}
	}

	public boolean lengthSupported() {
		return true;
	}

	public long length() throws IOException {
		if (m_len_known) {
			return m_length;
		} else {
			m_length = m_file.length();
			m_len_known = true;
			return m_length;
		}
	}

	public boolean seekSupported() {
		return true;
	}

	public void seek(long pos) throws IOException {
		m_file.seek(pos);
	}

	public int read(byte[] buffer, int offset, int len, long pos)
			throws IOException {
		if (!m_len_known) {
			m_length = m_file.length();
			m_len_known = true;
		}

		// An offset equal to the length is allowed; the read there hits end of file, and
		// RandomAccessFile returns -1.
		if (pos > m_length) {
			throw new IOException(
					"Read position invalid, larger than file size");
		} else {
			m_file.seek(pos);
			return m_file.read(buffer, offset, len);
		}
	}

}
