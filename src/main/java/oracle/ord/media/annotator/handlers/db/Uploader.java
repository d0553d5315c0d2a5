/*
 * Copies the content of one UploadDirective into a database object in chunks, reporting progress
 * to an AnnTaskManager. createInstance picks a CLOB or BLOB subclass from the directive's isXML
 * flag. executeRemoteUpload opens the source through the subclass, runs performUpload, and closes
 * the source in a finally block. performUpload calls initBuffer once, then alternates read and
 * write until m_iLength units have been read. The static total length and remaining-task count are
 * shared by all instances and scale the progress value, so setTotalLength must set a non-zero
 * total before uploads run.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.Status;

abstract public class Uploader
{
            protected AnnTaskManager m_annTskMngr; // task manager

            /**
             * Supplies the source, its length and the XML flag.
             */
            protected PLSQLPreprocessor.UploadDirective m_upld; // directive related to the media
            /**
             * Destination passed in by the caller; this class only stores it for subclasses.
             */
            protected Object m_obj; // DB object holding content
            /**
             * Never assigned in this class; the upload loop runs only while the amount read is
             * below it, so a value of 0 transfers nothing.
             */
            protected int m_iLength; // total length to be uploaded
            /**
             * Starts at 0 here.
             */
            protected int m_iChunkSize; // size of the buffer for doing the transfert
            /**
             * Task counter captured at construction; progress is reported as an offset from it.
             */
            private int m_iTaskCurrent;

            /**
             * Shared by all uploaders. Progress is base + read * taskLeft / totalLen. Example:
             * base 10, taskLeft 50, totalLen 1000 and 200 read gives 10 + 10 = 20. A total of 0
             * makes that division throw ArithmeticException.
             */
            private static int ms_iTotalLen;
            private static int ms_iTaskLeft;

            protected Uploader(PLSQLPreprocessor.UploadDirective upld, Object obj, AnnTaskManager annTskMngr)
            {
                        m_upld = upld;
                        m_obj = obj;
                        m_annTskMngr = annTskMngr;
                        m_iTaskCurrent = annTskMngr.getTaskCurrent();
                        m_iChunkSize = 0;
            }

            public static void setTotalLength(int iTotalLen)
            {
                        Uploader.ms_iTotalLen = iTotalLen;
            }

            public static void setTaskLeft(int iTaskLeft)
            {
                        Uploader.ms_iTaskLeft = iTaskLeft;
            }

            public static Uploader createInstance(PLSQLPreprocessor.UploadDirective upld, Object obj, AnnTaskManager annTskMngr)
            {
                        // XML annotations go into a character LOB and media into a binary LOB.
                        if (upld.isXML()) {
                                    return (new CLOBUploader(upld, obj, annTskMngr));
                        } else {
                                    return (new BLOBUploader(upld, obj, annTskMngr));
                        }
            }

            abstract protected void initBuffer() throws SQLException;

            abstract protected Object openSrc(String szObject, int iDiscover) throws IOException;

            abstract protected void closeSrc(Object oObj) throws IOException;

            abstract protected int read(Object oSrc) throws IOException;

            abstract protected int write(int iUploaded) throws SQLException;

            //
            // The source is opened by the subclass, since it can be a String (i.e. a File) or an Object (i.e. a LOB) etc:
            //
            public void executeRemoteUpload() throws SQLException, IOException
            {
                        // The length is narrowed to int; an unknown length arrives as -1.
                        Object oSrc = openSrc(m_upld.getSource(), (int)m_upld.getLength());
                        try {
                                    performUpload(oSrc, m_obj);
                        } finally {
                                    closeSrc(oSrc); // Release the local resource
                        }
            }

            private void performUpload(Object srcObj, Object dstObj) throws IOException, SQLException
            {
                        int iTotalRead = 0;
                        int iRead = 0;
                        int iWritten = 0;

                        // Runs before the first read.
                        initBuffer();

                        // Read from the source, then write it out into the LOB buffer
                        // until the whole length has been transferred.

                        //
                        // Prepare to track down the progressing:
                        //
                        String szBeg;
                        if (m_upld.isXML()) {
                                    szBeg = "Remote uploading of XML annotation...";
                        } else {
                                    szBeg = "Remote uploading of '" + m_upld.getSource() + "'";
                        } Status.Verbose(szBeg + "...");
                        // Start time in milliseconds, used for the elapsed-time message.
                        long lBeg = new java.util.Date().getTime();

                        while (iTotalRead < m_iLength) {
                                    iRead = read(srcObj);

                                    // A non-positive read before m_iLength is reached means the
                                    // source ended early, so the upload fails.
                                    if (iRead <= 0) {
                                                throw new EOFException("end of stream reached when uploading media");
                                    } iTotalRead += iRead;
                                    // write receives the 1-based position after the units already
                                    // written and returns how many it wrote, which is added to the
                                    // running total. After each write, progress is reported to the
                                    // task manager using the shared static totals.
                                    iWritten = iWritten + write(iWritten + 1);
                                    // report the progress to the task manager:
                                    m_annTskMngr.setTaskCurrent(m_iTaskCurrent + (int) ((long) iTotalRead * ms_iTaskLeft / ms_iTotalLen), szBeg);
                        } // while

                        long lEnd = new java.util.Date().getTime();
                        double dTimeElapsed = new Long(lEnd - lBeg).doubleValue();
                        // Converts milliseconds to seconds for the message.
                        dTimeElapsed = dTimeElapsed / 1000;
                        Status.Verbose(szBeg + "...Done. Time elapsed: " + dTimeElapsed + " seconds.");
            }
}
