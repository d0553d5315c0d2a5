package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * The COMMAIFCChunk is the COMMChunk for AIFC files.
 * The format is the same as for the the COMMChunk
 * for AIFF files, except there is more data at the end.
 * So it extends COMMChunk.
 */

public class COMMAIFCChunk extends COMMChunk
{
    FourCC m_fccCompressionType;
    String m_szCompressionName;

    public COMMAIFCChunk(FourCC fccIdent, long lSize) throws IOException {
        super(fccIdent, lSize);
    }

    public void Parse(MADataInputStream dis) throws IOException
    {
        // Let COMMChunk parse the common fields first
        super.Parse(dis);
        // super.Parse has consumed the fields shared with AIFF, so the stream now stands at the
        // compression type and its name.
        m_fccCompressionType= dis.readFourCC();
        m_szCompressionName = dis.readPascalString();
    }

    /**
     * Use our annotation pointer to take the new data and
     * update the annotation, but only if our annotation
     * pointer is currently set
     */
    public void DumpToAnnotation()
    {
        // The superclass writes its fixed uncompressed values first. The setAttribute calls below
        // must follow it so the AIFC values replace them.
        super.DumpToAnnotation();
        Annotation          ann         = ms_gParser.getAnnotation();

        if (ann == null)
            return;
        ann.setAttribute("MEDIA_FORMAT_ENCODING", m_szCompressionName);
        String upper = m_fccCompressionType.toString().toUpperCase();
        // Upper-casing before the test makes 'none' match too, and uncompressed AIFC then reports
        // the same TWOS code as AIFF.
        if (upper.equals("NONE")) upper = "TWOS";
        ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", upper);
    }

    public void Print()
    {
        super.Print();
        Print("\t Compression Type: \t" + m_fccCompressionType);
        Print("\t Compressor Name: \t" + m_szCompressionName);
    }
}
