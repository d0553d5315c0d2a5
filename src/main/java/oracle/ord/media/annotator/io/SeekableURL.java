package oracle.ord.media.annotator.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * SeekableURL wraps a URL as a Seekable.
 * Local file URLs are opened as random access files, writable where the file is;
 * any other URL is read through its input stream and
 * is then read-only.
 */
public class SeekableURL implements SeekableInput, SeekableOutput
{
    private Seekable m_src;
    /**
     * True for the input stream fallback and for a local file that cannot be written.
     */
    private boolean read_only_;

    /**
     * Local file URLs (host empty or "localhost") become a SeekableFile; any failure there, or any
     * other URL, falls back to the URL's input stream, which is then marked read only.
     */
    public SeekableURL(URL url) throws AnnotatorIOException
    {
	// Stays false unless the random access file opened, so every failure in the file path leads to
	// the stream fallback.
	boolean file_opened = false;
	// try to open a random access
	String host = url.getHost();
	// see if it is a file
	if (url.getProtocol().equals("file"))
	{
	    // see if it is local file
	    if (host.equals("localhost") || host.equals(""))
	    {
		// see if we can open it as a random access file
		try
		{
		    String file_name = url.getFile();
		    File file = new File(file_name);
		    // Opened for writing too when the file allows it, else read only.
		    read_only_ = !file.canWrite();
		    RandomAccessFile raf = new RandomAccessFile (file, read_only_ ? "r" : "rw");
		    m_src = new SeekableFile (raf);
		    file_opened = true;
		}
		catch (Exception e)
		{
		}
	    }
	}
	// just read the file
	if (!file_opened)
	{
	    InputStream in;
            try	 
	    {
            	in= url.openStream();    
	    }
	    catch (IOException ioe)
	    {
		throw new oracle.ord.media.annotator.io.
		    AnnotatorIOException ("Can't open url input stream");
	    }
	    m_src = new SeekableInputStream (in);
	    // Makes every write and flush throw before reaching the stream-backed source.
	    read_only_ = true;
	}
    }

    /**
     * A finalizer has no caller to report to, so close failures are dropped.
     */
    protected void finalize ()
    {
	try { close(); } catch (Exception e) { }
    }

    // ------------------- SeekableInput implementation -------------------

    public int available  ()  throws Exception
    {
	return ((SeekableInput) m_src).available();
    }

    public void close  ()  throws Exception
    {
	((SeekableInput) m_src).close();
    }

    public void  mark  (int readLimit)
    {
	((SeekableInput) m_src).mark (readLimit);
    }

    public boolean  markSupported  ()
    {
	return true;
    }

    public long getPosition()  throws Exception
    {
	return ((SeekableInput) m_src).getPosition();
    }

    public boolean isGetPositionSupported()
    {
	return true;
    }

    public int read ()  throws Exception
    {
	return ((SeekableInput) m_src).read();
    }

    public int read  (byte b[], int off, int len)  throws Exception
    {
	return ((SeekableInput) m_src).read (b, off, len);
    }

    public int read (byte b[])  throws Exception
    {
	return ((SeekableInput) m_src).read (b);
    }

    public void reset ()  throws Exception
    {
	((SeekableInput) m_src).reset();
    }

    public long skip(long n)  throws Exception
    {
	return ((SeekableInput) m_src).skip (n);
    }

    public boolean isLengthSupported() 
    {
	return true;
    }

    public long length()  throws Exception
    {
	return ((SeekableInput) m_src).length();
    }

    public boolean isSeekable() 
    {
	return true;
    }

    public void seek (long pos) throws Exception
    {
	((SeekableInput) m_src).seek (pos);
    }

    /**
     * Read from the seekable object.
     * same as a seek followed by a read.
     */

    public int read  (byte b[], int off, int len, long pos) 
	throws Exception
    {
	// The position is moved, not restored; afterwards it is pos plus the bytes read.
	seek (pos);
	return ((SeekableInput) m_src).read (b, off, len);
    }

    public boolean isReadable() 
    {
	return ((SeekableInput) m_src).isReadable();
    }

    // ------------------- SeekableOutput implementation -------------------

    public boolean isWritable() 
    {
	// Depends only on how the URL was opened, not on the wrapped source.
	if (read_only_)
	    return false;
	return true;
    }

    public void flush () throws Exception 
    {
	if (read_only_)
	    throw new AnnotatorIOException ("Read only URL");
	((SeekableOutput) m_src).flush();
    }

    public void write  (int b) throws Exception 
    {
	if (read_only_)
	    throw new AnnotatorIOException ("Read only URL");
	((SeekableOutput) m_src).write (b);
    }

    public void write  (byte b[]) throws Exception 
    {
	if (read_only_)
	    throw new AnnotatorIOException ("Read only URL");
	((SeekableOutput) m_src).write (b);
    }


    public void write (byte b[], int off, int len) throws Exception 
    {
	if (read_only_)
	    throw new AnnotatorIOException ("Read only URL");
	((SeekableOutput) m_src).write (b, off, len);
    }
}
