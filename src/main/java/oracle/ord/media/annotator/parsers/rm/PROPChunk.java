/*
 * Reads the file-wide properties chunk: after a version field come nine 32-bit values (bit rates,
 * packet sizes, packet count, duration, preroll, index and data offsets) and two 16-bit values
 * (stream count and flags), 40 bytes of body after the version. saveToAnnotation copies the
 * timescale, duration and average bit rate onto the parser's annotation; RealParser focuses no
 * sub-annotation for this chunk, so they land on the top-level annotation.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class PROPChunk extends Chunk
{
    long m_lMaxBitRate;
    long m_lAvgBitRate;
    long m_lMaxPacketSize;
    long m_lAvgPacketSize;
    long m_lNumPackets;
    long m_lDuration;
    long m_lPreroll;
    long m_lIndexOffset;
    long m_lDataOffset;
    int m_iNumStreams;
    int m_iFlags;

    public PROPChunk(RealParser p, FourCC id, long size)
    {
        super(p, id, size);
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // parse

    public void parse(MADataInputStream disIn)
        throws IOException, ParserException
    {
        m_iVersion = disIn.readUnsignedShort();
        if (m_iVersion != 0)
            throw(new ParserException("RealMedia PROPChunk Version " + m_iVersion + "unsupported"));

        // Read order mirrors the chunk layout; reordering these lines would give every later field
        // the wrong value.
        m_lMaxBitRate = disIn.readUnsignedInt();
        m_lAvgBitRate = disIn.readUnsignedInt();
        m_lMaxPacketSize = disIn.readUnsignedInt();
        m_lAvgPacketSize = disIn.readUnsignedInt();
        m_lNumPackets = disIn.readUnsignedInt();
        m_lDuration = disIn.readUnsignedInt();
        m_lPreroll = disIn.readUnsignedInt();
        m_lIndexOffset = disIn.readUnsignedInt();
        m_lDataOffset = disIn.readUnsignedInt();
        m_iNumStreams = disIn.readUnsignedShort();
        m_iFlags = disIn.readUnsignedShort();
    }

    public void saveToAnnotation()
    {
        Annotation annotation = m_realParser.getAnnotation();
        if (annotation == null) return;

        // Same fixed timescale of 1000 as MDPRChunk, so file and stream durations use one scale;
        // RealParser replaces this duration with the longest logical stream only if it is missing
        // or not above zero.
        float timescale = 1000;
        annotation.setAttribute("MEDIA_TIMESCALE", new Float(timescale));
        annotation.setAttribute("MEDIA_DURATION",
                                new TimeCodeString(m_lDuration, timescale));

        annotation.setAttribute("MEDIA_BITRATE", new Long(m_lAvgBitRate));
    }


    public void print()
    {
        super.print();

        Print("	 Version:       " + m_iVersion);
        Print("	 MaxBitRate:    " + m_lMaxBitRate);
        Print("	 AvgBitRate:    " + m_lAvgBitRate);
        Print("	 MaxPacketSize: " + m_lMaxPacketSize);
        Print("	 AvgPacketSize: " + m_lAvgPacketSize);
        Print("	 NumPackets:    " + m_lNumPackets);
        Print("	 Duration:      " + m_lDuration);
        Print("	 Preroll:       " + m_lPreroll);
        Print("	 IndexOffset:   " + m_lIndexOffset);
        Print("	 DataOffset:    " + m_lDataOffset);
        Print("	 NumStreams:    " + m_iNumStreams);
        Print("	 Flags:         " + m_iFlags);
    }
}
