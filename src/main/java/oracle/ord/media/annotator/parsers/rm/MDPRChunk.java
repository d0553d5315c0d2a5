/*
 * Reads a media properties chunk describing one stream: stream number, bit rates, packet sizes,
 * timing, a stream name, a mime type and a block of type-specific data. For video mime types it
 * also peeks into that block for the frame width and height, then rewinds so the block is still
 * read whole. RealParser reads the mime type through getMimeType to choose which sub-annotation to
 * focus before calling saveToAnnotation, which writes this stream's attributes there.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class MDPRChunk extends Chunk
{
    int m_iStreamNumber;
    long m_lMaxBitRate;
    long m_lAvgBitRate;
    long m_lMaxPacketSize;
    long m_lAvgPacketSize;
    long m_lStartTime;
    long m_lNumPackets;
    long m_lDuration;
    long m_lPreroll;
    long m_lIndexOffset;
    long m_lDataOffset;
    int m_iNumStreams;
    int m_iFlags;
    /**
     * Width and height stay 0 unless parse finds a video mime type and a type-specific block
     * stating at least 16 bytes.
     */
    int m_iWidth;
    int m_iHeight;
    String m_szStreamName;
    String m_szMimeType;
    String m_szTypeSpecifc;

    public MDPRChunk(RealParser p, FourCC id, long size)
    {
        super(p, id, size);
    }

    public String getMimeType()
    {
        return m_szMimeType;
    }

    public void parse(MADataInputStream disIn)
        throws IOException, ParserException
    {
        // Only version 0 is supported; any other value stops the parse.
        m_iVersion = disIn.readUnsignedShort();
        if (m_iVersion != 0)
            throw(new ParserException("RealMedia MDPRChunk Version " + m_iVersion + "unsupported"));

        m_iStreamNumber = disIn.readUnsignedShort();
        m_lMaxBitRate = disIn.readUnsignedInt();
        m_lAvgBitRate = disIn.readUnsignedInt();
        m_lMaxPacketSize = disIn.readUnsignedInt();
        m_lAvgPacketSize = disIn.readUnsignedInt();
        // The file stores start time, preroll and duration in this order, so the reads follow it.
        m_lStartTime = disIn.readUnsignedInt();
        m_lPreroll = disIn.readUnsignedInt();
        m_lDuration = disIn.readUnsignedInt();
        m_szStreamName = disIn.readPascalString();
        m_szMimeType = disIn.readPascalString();

        if (m_szMimeType.startsWith("video/"))
        {
            // peek into the type specific data: a length of at least 16,
            // then 12 bytes to skip, followed by width and height as shorts
            disIn.mark(20);
            boolean isVideoMDPR = false;
            // If the stated length is below 16 the block cannot reach the width and height, so
            // both stay 0.
            if (disIn.readUnsignedInt() < 16L)
            {
                // not big enough to hold width and height
            }
            else if (12L != disIn.skipBytes(12L))
            {
                // not viable
            }
            else
                isVideoMDPR = true;

            if (isVideoMDPR)
            {
                m_iWidth = disIn.readUnsignedShort();
                m_iHeight = disIn.readUnsignedShort();
            }
            // go back so the type specific data is read in full below
            disIn.reset();
        }
        // Type-specific data is read with a 32-bit length prefix; after the reset this read starts
        // from that prefix again.
        m_szTypeSpecifc = disIn.readPascalString(new Short((short)32));
    }

    public void saveToAnnotation()
    {
        Annotation annotation = m_realParser.getAnnotation();

        if (annotation == null) return;

        // Durations are recorded against a fixed timescale of 1000, and m_lDuration is handed to
        // TimeCodeString as a count in that scale.
        float timescale = 1000;
        annotation.setAttribute("MEDIA_TIMESCALE", new Float(timescale));
        annotation.setAttribute("MEDIA_DURATION",
                                new TimeCodeString(m_lDuration, timescale));
        annotation.setAttribute("MEDIA_BITRATE", new Long(m_lAvgBitRate));
        annotation.setAttribute("MEDIA_TRACK_ID",
                                new Integer(m_iStreamNumber));
        annotation.setAttribute("MEDIA_TITLE", m_szStreamName);
        // Dimensions are written only for video mime types, matching the case in which parse reads
        // them.
        if (m_szMimeType.startsWith("video/"))
        {
            annotation.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_iHeight));
            annotation.setAttribute("VIDEO_SRC_WIDTH", new Long(m_iWidth));
        }
    }

    public void print()
    {
        super.print();

        Print("	 Version:       " + m_iVersion);
        Print("	 Stream Number: " + m_iStreamNumber);
        Print("	 MaxBitRate:    " + m_lMaxBitRate);
        Print("	 AvgBitRate:    " + m_lAvgBitRate);
        Print("	 MaxPacketSize: " + m_lMaxPacketSize);
        Print("	 AvgPacketSize: " + m_lAvgPacketSize);
        Print("	 Start Time:    " + m_lStartTime);
        Print("	 Preroll:       " + m_lPreroll);
        Print("	 Duration:      " + m_lDuration);
        Print("	 Stream Name:   " + m_szStreamName);
        Print("	 Mime Type:     " + m_szMimeType);

        if (m_szMimeType.startsWith("video/"))
        {
            Print("	 Height:     " + m_iHeight);
            Print("	 Width:      " + m_iWidth);
        }

        Print("	 Type Specific: " + m_szTypeSpecifc);
    }
}
