/*
 * Reads the common fields of an AIFF chunk and writes them into the parser's current annotation.
 * The fields are the channel count, the sample frame count, the sample size and the sample rate.
 * DumpToAnnotation relies on Parse having run first, because m_eSampleRate is set only there.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class COMMChunk extends Chunk
{
    short               m_sNumChannels;
    long                m_ulNumSampleFrames;

    short               m_sSampleSize;
    Extended            m_eSampleRate;

    String              m_szTemp;

    public COMMChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    /**
     * Field order matters here: each read starts where the previous one stopped, so reordering
     * these lines shifts every later value.
     */
    public void Parse(MADataInputStream dis) throws IOException
    {
        m_sNumChannels      = dis.readShort();
        m_ulNumSampleFrames = dis.readUnsignedInt();
        m_sSampleSize       = dis.readShort();
        m_eSampleRate       = dis.readExtended();
    }

    public void DumpToAnnotation()
    {
        Annotation          ann         = ms_gParser.getAnnotation();
        if (ann == null)
            return;
        ann.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_sNumChannels));
        // The rate is first truncated to a whole number by longValue and then cast to int, so a
        // fractional rate loses its fraction.
        ann.setAttribute("AUDIO_SAMPLE_RATE",  new Integer((int)m_eSampleRate.longValue()));
        int depth = m_sSampleSize;
        ann.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(depth));
        ann.setAttribute("MEDIA_FORMAT_ENCODING", "Standard AIFF Uncompressed");
        ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", "TWOS");
    }

    public void Print()
    {
        super.Print();
        Print("\t Channels: \t\t" + m_sNumChannels);
        Print("\t Number of Samples: \t" + m_ulNumSampleFrames);
        Print("\t Sample Rate: \t\t" + m_eSampleRate.longValue());
        Print("\t Sample Size: \t\t" + m_sSampleSize);
    }
}
