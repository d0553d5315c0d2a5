/*
 * Parses the body of a video sample entry: frame dimensions, resolutions, frame count, compressor
 * name and depth, then the header of one child atom. An esds child is parsed into an Mp4EsdsAtom,
 * which then supplies the media type and encoding attributes. parseAtom must run before
 * saveIntoAnnotation, which derives a raw frame size from the stored fields.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class VideoSampleEntry extends Mp4SampleEntry {

    private short m_sHeight;
    private short m_sWidth;
    private int m_iHorizRes;
    private int m_iVertRes;
    short m_sFrameCount;
    String m_sCompressorName;
    short m_sDepth;
    private Mp4EsdsAtom m_esdsAtom = null;

    public VideoSampleEntry(FourCC fccType,
                            long lSize, int iHeaderSize,
                            int iReservedLength,
                            Mp4Parser mp4p) {
        super(fccType, lSize, iHeaderSize, iReservedLength, mp4p);
    }

    public int getMediaType() {

        // Without an esds child, the fixed value 2 is returned.
        if (m_esdsAtom != null)
            return m_esdsAtom.getMediaType();
        return 2;
    }

    public int getFrameCount() {
        return m_sFrameCount;
    }

    public long parseAtom(MADataInputStream madis)
            throws IOException {

        madis.startBlock(m_lSizeLeft);
        madis.skipBytes(8); // skip last part of last data entry

        madis.skipBytes(m_iReservedLength);
        // pre-defined, reserved, pre-defined = 0

        m_sWidth = madis.readShort();
        m_sHeight = madis.readShort();
        // Only the high 16 bits are kept, so 0x00480000 becomes 72.
        m_iHorizRes = madis.readInt() >> 16;
        m_iVertRes = madis.readInt() >> 16;

        madis.skipBytes(4); // reserved

        m_sFrameCount = madis.readShort();

        // read compressor name,
        // should be stored in Pascal 32 byte style (length byte then data)
        m_sCompressorName = madis.readPascalString(32);

        m_sDepth = madis.readShort();

        madis.skipBytes(2); // pre-defined = -1 

        // Counts child-atom header bytes already read: 8 for size and type, 8 more for a 64-bit
        // size, 16 more for a uuid. Mp4EsdsAtom receives this count.
        int iSizeProcessed = 8;
        long lSize = madis.readInt();
        FourCC fccAtom = madis.readFourCC();

        // A size of 1 means the real size follows as a 64-bit value.
        if (lSize == 1) {
            lSize = madis.readLong();
            iSizeProcessed += 8;
        }

        if (fccAtom.intValue() == CONST.ATOMTYPE_uuid)
        {
            madis.skip(16);
            iSizeProcessed += 16;
        }

        // Only an esds child is parsed; other child types are not read past their header.
        if (fccAtom.intValue() == CONST.ATOMTYPE_esds) {
            m_esdsAtom = new Mp4EsdsAtom(fccAtom, lSize, iSizeProcessed, m_mp4p);
            m_esdsAtom.parseAtom(madis);
        }

        madis.endBlock(m_fccAtom);

        return m_lAtomSize;
    }

    public void saveIntoAnnotation(Annotation actx) {
        // Raw frame bytes are width × height × whole bytes per pixel: 320 × 240 at depth 24 gives
        // 76800 × 3 = 230400, and depths below 8 give 0.
        int iArea = m_sWidth * m_sHeight;
        int iBytesPerPixel = m_sDepth / 8;
        long lFrameSize = iArea * iBytesPerPixel;

        actx.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_sHeight));
        actx.setAttribute("VIDEO_SRC_WIDTH", new Long(m_sWidth));
        actx.setAttribute("VIDEO_HORIZONTAL_RES", new Integer(m_iHorizRes));
        actx.setAttribute("VIDEO_VERTICAL_RES", new Integer(m_iVertRes));
        actx.setAttribute("VIDEO_FRAME_SIZE", new Long(lFrameSize));
        actx.setAttribute("VIDEO_DEPTH", new Integer(m_sDepth));

        // The esds atom supplies the encoding attributes when present; otherwise the fixed MPEG-4
        // Part 2 strings are used.
        if (m_esdsAtom != null) {
            m_esdsAtom.setAnnotationFactory(m_annFactory);
            m_esdsAtom.saveIntoAnnotation(actx);
        } else {
            actx.setAttribute("MEDIA_FORMAT_ENCODING", getCodec());
            actx.setAttribute("MEDIA_FORMAT_ENCODING_CODE", getEncodingCode());
        }
    }

    public String getCodec() {
        return "MPEG-4 Part 2";
    }

    public String getEncodingCode() {
        return "MPEG";
    }
}
