/*
 * Gives random access to the content a URL names. A file URL with no host, or with host localhost,
 * is opened directly as a RandomAccessFile. Any other URL, or a local file that fails to open, is
 * read through openStream and cached in a temporary file by OrdStreamSeekableSource. Every
 * interface method then forwards to the chosen source in m_src.
 */
package oracle.ord.media.annotator.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import oracle.ord.media.annotator.AnnotatorException;

class OrdUrlSeekableSource implements OrdSeekableSource {

	private OrdSeekableSource m_src;

	public OrdUrlSeekableSource(URL url) throws AnnotatorException {
		InputStream is = null;
		boolean use_file = false;
		File file = null;

		// See if this URL points to a file
		String host = url.getHost();
		// A file URL that names another host does not match and takes the stream path below.
		if (url.getProtocol().equals("file")
				&& (host.equals("localhost") || host.equals(""))) {
			// Local file
			try {
				// getFile yields the path plus any query part, without decoding escapes, and it is
				// used as the file name as is.
				String file_name = url.getFile();

				// Create RandomAccessFile from file name
				file = new File(file_name);
				m_src = new OrdFileSeekableSource(new RandomAccessFile(file,
						"r"));
				// Only set after the file opened; any exception above leaves it false, so the
				// stream path is tried instead.
				use_file = true;
			} catch (Exception e) {
				// Unable to get file
				use_file = false;
			}
		}

		if (!use_file) {
			// Not local file
			try {
				is = url.openStream();
			} catch (IOException e) {
				// The IOException's detail is not kept in the AnnotatorException.
				throw new AnnotatorException("Can't open url input stream");
			}

			// Cache the stream in a temporary file for random access
			m_src = new OrdStreamSeekableSource(is);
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
