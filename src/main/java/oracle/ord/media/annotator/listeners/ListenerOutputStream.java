/*
 * Turns bytes written to this output stream into text reports on a Status object. Each write call
 * becomes one Report call, under the output mode fixed at construction; flush does nothing.
 */
package oracle.ord.media.annotator.listeners;

import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.annotator.utils.Status;

public class ListenerOutputStream extends OutputStream
{
    private short m_sOutputMode;
    private Status m_st;
    private boolean m_bOpened;

    public ListenerOutputStream (short sOutputMode)
    {
	m_st = Status.getStatus();
	m_sOutputMode = sOutputMode;
	m_bOpened = true;
    }

    public void flush () throws IOException
    {
    }

    public void close() throws IOException
    {
	m_bOpened = false;
    }

    public void write  (byte b[]) throws IOException
    {
	// Decodes the bytes with the platform default charset.
	String str = new String (b);
	m_st.Report (m_sOutputMode, str);
    }

    public void write  (byte b[], int off, int len) throws IOException
    {
	// Only len bytes starting at off are decoded into the single report.
	String str = new String (b, off, len);
	m_st.Report (m_sOutputMode, str);
    }

    public void write  (int b) throws IOException
    {
	// Reports the byte as a character, so writing 65 reports "A".
	String str = new String (new byte[] { (byte) b });
	m_st.Report (m_sOutputMode, str);
    }
}
