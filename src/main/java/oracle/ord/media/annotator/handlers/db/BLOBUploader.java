/*
 * Streams media from a URL into a BLOB in fixed-size blocks, as the byte-oriented subclass of
 * Uploader. initBuffer sizes one reusable byte buffer from a preference chosen by JDBC protocol.
 * openSrc opens the URL stream and settles the expected length. Each read fills m_srcBuffer, which
 * the following write stores at the given offset, so every write must follow a read. closeSrc
 * releases the stream.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BLOB;

public class BLOBUploader extends Uploader 
{
    /**
     * Reusable read buffer of the configured block size, allocated in initBuffer, which must run
     * before read.
     */
    private byte[] m_buffer    = null;
    private byte[] m_srcBuffer = null;

    protected BLOBUploader(PLSQLPreprocessor.UploadDirective ud,
                           Object obj,
                           AnnTaskManager atm) 
    {
        super(ud, obj, atm);
    }

    protected void initBuffer() throws SQLException 
    {
        Preferences prefs = Preferences.getPrefs();
        String szProtocol = prefs.getProperty(Preferences.SZ_CONN_JDBCPROT);

        String szBlockSize = "0";

        // A protocol ending in oci8 takes the OCI block size; any other protocol takes the thin
        // one.
        if (szProtocol.endsWith("oci8")) 
        {
            szBlockSize = 
                    prefs.getProperty(Preferences.SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE);
        } 
        else 
        {
            szBlockSize = 
                    prefs.getProperty(Preferences.SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE);
        }

        try 
        {
            // A missing or non-numeric preference makes the Integer constructor throw
            // NumberFormatException, which is rethrown as SQLException.
            m_iChunkSize = (new Integer(szBlockSize)).intValue();
            m_buffer    = new byte[m_iChunkSize];
            Status.Trace("BLOBUploader: using block size of " + m_iChunkSize + 
                                                                    " bytes." + 
                         "BLOB chunk size is " + 
                                        ((BLOB)m_obj).getChunkSize());
        } 
        catch (NumberFormatException nfEx) 
        {
            throw new SQLException("Invalid BLOB block size in Preferences. " + 
                                   nfEx);
        }
    }

    protected Object openSrc(String szSource, int iLength) throws IOException 
    {
        URL mediaURL = new URL(szSource);
        m_iLength = iLength;
        URLConnection mediaConn = mediaURL.openConnection();
        InputStream  url        = mediaConn.getInputStream();
        // With no length given, the connection's content length is used, which is -1 when the
        // server does not report one.
        if (m_iLength <= 0) 
            m_iLength = mediaConn.getContentLength();
        
        return url;
    }
    
    protected void closeSrc(Object src) throws IOException 
    {
        ((InputStream)src).close();
    }

    protected int read(Object src) throws IOException 
    {
        int sz = (((InputStream)src).read(m_buffer, 0, m_buffer.length));

        if (sz > 0) 
        {
            m_srcBuffer = m_buffer;
            // A short read gets an exact-size copy so write stores only the bytes read: with a
            // block of 8192 and a read of 3000, a 3000-byte array is written.
            if (sz != m_buffer.length) 
            {
                m_srcBuffer = new byte[sz];
                System.arraycopy(m_buffer, 0, m_srcBuffer, 0, sz);
            }

            return sz;
        } 
        else 
        {
            // A return of 0 or -1 ends the transfer with EOFException instead of a count.
            throw new EOFException("end of stream reached when reading BLOB");
        }
    }

    protected int write(int iOffset) throws java.sql.SQLException 
    {
        int iToWrite = m_srcBuffer.length;
        int iWritten = ((BLOB)m_obj).setBytes(iOffset, m_srcBuffer);

        // A partial write is treated as a failure, not retried.
        if (iWritten != iToWrite) 
        {
            throw new SQLException("Error Writing to BLOB. Written " + 
                                   iWritten + " out of " + iToWrite);
        }
        return iWritten;
    }
}
