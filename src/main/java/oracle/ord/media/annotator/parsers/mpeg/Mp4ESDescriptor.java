package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/** 
 * <p> Implements the ES descriptor. </p>
 *
 *
 */
public class Mp4ESDescriptor extends Mp4Descriptor {

    private int m_iEsId;
    private Mp4DecoderConfigDescriptor m_cfgDesc;

    // 
    // Constructor 
    //
    protected Mp4ESDescriptor(int iTag, int iSize, Mp4Parser mp4Parser) {
        super(iTag, iSize, mp4Parser);
    }

    //
    // START: Accessor methods
    //
    public int getMediaType() {
        // -1 until a decoder config descriptor (tag 4) has been dispatched.
        if (m_cfgDesc != null)
            return m_cfgDesc.getMediaType();
        else
            return -1;
    }

    //
    // END: Accessor methods
    //

    /**
     * Parses the ES descriptor header and its subdescriptors.
     * 
     * @param in
     *            Stream to read the descriptor from
     * @return Size of the descriptor
     * @throws IOException
     *             On read errors
     */
    public long parseDescriptor(MADataInputStream in) throws IOException {
        int URLLength;

        Status.Trace("Descriptor.ParseDescriptor", "Descriptor type = "
                + m_iDescTag + ", " + "Descriptor size = " + m_iDescSize);

        // ES identifier
        m_iEsId = ((int) in.readByte() & 0xff) << 8;
        m_iEsId |= ((int) in.readByte() & 0xff);

        // Optional fields follow in flag order: dependsOn_ES_ID (0x80), URL (0x40) and OCR_ES_Id
        // (0x20). The reads below must keep that order.
        byte flags = in.readByte();
        // Counts the two ES_ID bytes and the flags byte.
        m_iSizeLeft -= 3;

        if (((flags) & 0x80) != 0) {
            // dependsOnESId if the value of this field is 1
            in.skipBytes(2);
            m_iSizeLeft -= 2;
        }

        if (((flags) & 0x40) != 0) {
            // get URL length (relevant only if URL present, i.e. == 1)
            URLLength = ((int) in.readByte() & 0xff);
            in.skipBytes(URLLength);
            // One length byte plus the URL bytes.
            m_iSizeLeft -= (URLLength + 1);
        }

        if (((flags) & 0x20) != 0) {
            // OCR reference only exists if this flag is one
            in.skipBytes(2);
            m_iSizeLeft -= 2;
        }

        // Ends only when the remaining size reaches zero or less, so each child's returned size
        // must match what it read.
        while (m_iSizeLeft > 0) {
            // get all the subdescriptors which come _after_
            // the ES identification
            long lSize = parseSubDescriptors(in);
            m_iSizeLeft -= (int) lSize;
        }
        return m_iDescSize;
    }

    /**
     * Handle subdescriptors
     * 
     * @param iTag
     *            Tag of the subdescriptor
     * @param iSize
     *            Size of the subdescriptor
     * @return Descriptor object for the tag
     */
    protected Mp4Descriptor descDispatcher(int iTag, int iSize) {
        Mp4Descriptor child = null;

        switch (iTag) {
        case 4: // decoder config descriptor
            child = (Mp4Descriptor) new Mp4DecoderConfigDescriptor(iTag, iSize,
                    m_mp4p);
            // Kept for getMediaType; with several tag 4 children, the last one wins.
            m_cfgDesc = (Mp4DecoderConfigDescriptor) child;
            break;

        default:
            // Every other tag becomes a leaf descriptor.
            child = (Mp4Descriptor) new Mp4LeafDescriptor(iTag, iSize, m_mp4p);
            break;
        }

        return child;
    };

    //
    // Save attributes to annotation associated with parser.
    //
    public void saveIntoAnnotation(Annotation ann) {
        //this doesn't have any additional attributes to that of the superclass
        super.saveIntoAnnotation(ann);
    }

} // end of Mp4ESDescriptor class
