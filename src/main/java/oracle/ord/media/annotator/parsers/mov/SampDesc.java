/*
 * Reads one sample description record: a 16-byte header holding the record size and data format,
 * then a body. This base type skips the body, and subclasses read it by overriding Parse. The
 * constructor calls Parse last, after m_iSizeLeft has been cut down to the body length.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class SampDesc
{
    protected FourCC m_fccDataFormat; /* Data Format */
    short  m_sDataRefInd;
    int    m_iSizeLeft;
    private final static short VIDEO_DESC_SIZE = 86;
    private final static short AUDIO_DESC_SIZE = 36;
    private final static short TEXT_DESC_SIZE = 43;

    Status m_sStatus = Status.getStatus();
    public SampDesc (MADataInputStream madis) throws IOException
    {
        // Size left to be read is the record size minus the 16 header bytes read here
        m_iSizeLeft = madis.readInt();
        m_fccDataFormat = madis.readFourCC();
        /* Reserved */
        madis.skipBytes(6);
        /* Data reference index */
        madis.skipBytes(2);
         // The 16 header bytes are 4 for the size, 4 for the format, 6 reserved and 2 for the data
         // reference index, so a record size of 100 leaves 84 body bytes.
         m_iSizeLeft -= 16;
        if (m_iSizeLeft < 0) {
            // Adding 16 back reports the size exactly as it was read from the stream.
            throw new IOException("Invalid sample description size (" + (m_iSizeLeft + 16) + ")");
        }
        Parse (madis);
    }

    public void SaveIntoAnnotation(Annotation ann)
    {
        // The format code is written only while the annotation has no MEDIA_FORMAT_ENCODING
        // attribute.
        if ( (ann.getAttribute("MEDIA_FORMAT_ENCODING") == null )) {
            ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE",m_fccDataFormat.toString().toUpperCase());
        }
    }

    public void Parse(MADataInputStream madis) throws IOException
    {
        madis.skipBytes(m_iSizeLeft);
    }

    public void Print()
    {
        Print ("\t DataFormat: \t\t" + m_fccDataFormat);
    }

    protected void Print (String sReport)
    {
        m_sStatus.Report ((short) 2, sReport);
    }

}
