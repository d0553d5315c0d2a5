/*
 * Writes text into a CLOB in fixed-size character blocks, the character counterpart of
 * BLOBUploader. The source passed to openSrc is the text itself, read through a StringReader, not
 * a location to fetch. initBuffer sizes one reusable char buffer from a protocol-dependent
 * preference. Each read fills m_srcBuffer and the following write stores it at the given offset,
 * so reads and writes must alternate.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.CLOB;

public class CLOBUploader extends Uploader 
{
    /**
     * Holds up to the configured block size in characters; allocated by initBuffer, which must run
     * before read.
     */
    private char[] m_buffer    = null;
    private char[] m_srcBuffer = null;

    protected CLOBUploader(PLSQLPreprocessor.UploadDirective ud,
                           Object obj,
                           AnnTaskManager atm) 
    {
        super(ud, obj, atm);
    }

    protected void initBuffer() throws SQLException 
    {
        // obtain driver type and the CLOB block size for it.
        Preferences prefs = Preferences.getPrefs();
        String szProtocol = prefs.getProperty(Preferences.SZ_CONN_JDBCPROT);

        String szBlockSize = "0";

        if (szProtocol.endsWith("oci8")) 
        {
            szBlockSize = 
                    prefs.getProperty(Preferences.SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE);
        } 
        else 
        {
            szBlockSize = 
                    prefs.getProperty(Preferences.SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE);
        }

        try 
        {
            // A missing or non-numeric block size surfaces as SQLException through the caught
            // NumberFormatException.
            m_iChunkSize = (new Integer(szBlockSize)).intValue();
            m_buffer    = new char[m_iChunkSize];
            Status.Trace("CLOBUploader: using block size of " + m_iChunkSize + 
                                                                    " bytes." + 
                         "CLOB chunk size is " + 
                                        ((CLOB)m_obj).getChunkSize());
        } 
        catch (NumberFormatException nfEx) 
        {
            throw new SQLException("Invalid CLOB block size in Preferences. " + 
                                   nfEx);
        }
    }
    
    protected Object openSrc(String szSource, int iLength) throws IOException 
    {
        StringReader strIn = new StringReader(szSource);
        m_iLength = iLength;
        
        // fall back to the length of the source string
        if (m_iLength <= 0) 
            m_iLength = szSource.length();
        
        return strIn;
    }

    protected void closeSrc(Object src) throws IOException 
    {
        ((Reader)src).close();
    }

    protected int read(Object src) throws IOException 
    {
        int sz = ((Reader)src).read(m_buffer, 0, m_buffer.length);

        if (sz > 0) 
        {
            m_srcBuffer = m_buffer;
            // With block size 4096 and 10000 characters of text, reads return 4096, 4096 and a
            // 1808-char copy; a fourth read gets -1 and throws EOFException.
            if (sz != m_buffer.length) 
            {
                m_srcBuffer = new char[sz];
                System.arraycopy(m_buffer, 0, m_srcBuffer, 0, sz);
            }
            return sz;
        } 
        else 
        {
            throw new EOFException("end of stream reached when reading CLOB");
        }
    }

    protected int write(int iOffset) throws java.sql.SQLException 
    {
        int iToWrite = m_srcBuffer.length;
        // putChars returns the number of characters stored; anything short of the block length is
        // reported as SQLException.
        int iWritten = ((CLOB)m_obj).putChars(iOffset, m_srcBuffer);

        if (iWritten != iToWrite) 
        {
            throw new SQLException("Error Writing to CLOB. Written " + 
                                   iWritten + " out of " + iToWrite);
        }
        return iWritten;
    }
}
