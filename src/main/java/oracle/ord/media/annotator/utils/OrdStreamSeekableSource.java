/*
 * Makes a one-pass InputStream seekable by copying all of it into a temporary file in the
 * constructor, then handing every call to an OrdFileSeekableSource opened read-only on that file.
 * Construction blocks until the stream ends, and the whole stream is held on disk. Each failure
 * while creating, filling or reopening the file surfaces as an AnnotatorException with a short
 * message.
 */
package oracle.ord.media.annotator.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import oracle.ord.media.annotator.AnnotatorException;

class OrdStreamSeekableSource implements OrdSeekableSource {

	/**
	 * File-backed source that every method delegates to; set only when the constructor finishes.
	 */
	private OrdSeekableSource m_src;

	public OrdStreamSeekableSource(InputStream is) throws AnnotatorException {
		File tmp_file = null;
		RandomAccessFile rfile = null;
		byte[] buf = new byte[1024];
		int rdsize;

		// Create a temp file to write the InputStream to
		try {
			tmp_file = File.createTempFile("fcache", ".dat");
		} catch (Exception e) {
			throw new AnnotatorException("can't create temp file");
		}

		// Registered before copying, so the file is removed at JVM exit even if copying fails;
		// closing the source does not delete it.
		tmp_file.deleteOnExit();

		// Save input stream to temporary seekable
		try {
			rfile = new RandomAccessFile(tmp_file, "rw");

			// Read may fill less than the 1024-byte buffer, so only rdsize bytes are written each
			// pass, until read returns -1.
			while ((rdsize = is.read(buf)) != -1) {
				rfile.write(buf, 0, rdsize);
			}
			// The writer is closed before the file is reopened for reading, and the input stream
			// is closed once fully copied.
			rfile.close();
			is.close();
		} catch (Exception e) {
			throw new AnnotatorException("can't download media to tmp file");
		}

		// Open temporary file for random reading
		try {
			// The cached copy is opened with mode "r", so this source cannot change it.
			m_src = new OrdFileSeekableSource(new RandomAccessFile(tmp_file,
					"r"));
		} catch (Exception e) {
			throw new AnnotatorException("can't get random read access");
		}
	}

	public int available() throws IOException {
		return m_src.available();
	}

	public void close() throws IOException {
		m_src.close();
	}

	public void mark(int readLimit) {
		m_src.mark(readLimit);
	}

	public void mark() {
		// Goes through this class's mark(int), which forwards to the file source.
		mark(0);
	}

	public boolean markSupported() {
		return true;
	}

	public long getPos() throws IOException {
		return m_src.getPos();
	}

	public boolean getPosSupported() {
		return true;
	}

	public int read() throws IOException {
		return m_src.read();
	}

	public int read(byte[] buf, int offset, int len) throws IOException {
		return m_src.read(buf, offset, len);
	}

	public int read(byte[] buf) throws IOException {
		return m_src.read(buf);
	}

	public void reset() throws IOException {
		m_src.reset();
	}

	public long skip(long skip) throws IOException {
		return m_src.skip(skip);
	}

	public long length() throws IOException {
		return m_src.length();
	}

	public boolean lengthSupported() {
		return true;
	}

	public void seek(long pos) throws IOException {
		m_src.seek(pos);
	}

	public boolean seekSupported() {
		return true;
	}

	public int read(byte[] buffer, int offset, int len, long pos)
			throws IOException {
		return m_src.read(buffer, offset, len, pos);
	}

}
