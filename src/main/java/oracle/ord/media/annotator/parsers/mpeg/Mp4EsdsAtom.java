package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/** 
 * Extended Sample Description Atom.
 * This clss must appear only under MPEG-4 or MPEG media type.
 *
 *
 */
public class Mp4EsdsAtom extends Mp4Atom {
    private static final int const_VersionLength = 1;
    private static final int const_FlagsLength = 3;
    private Mp4ESDescriptor m_esDescriptor = null;

    // Constructor
    public Mp4EsdsAtom(FourCC atomType, long atomSize,
            int parentAtomsCount, Mp4Parser mp4aParser) {
        super(atomType, atomSize, parentAtomsCount, mp4aParser);
    }

    // 
    // START: Accessor methods
    //
    public int getMediaType() {
        if (m_esDescriptor != null)
            return m_esDescriptor.getMediaType();
        else
            return -1;
    }
    //
    // END: Accessor methods
    //

    // Parse the atom data.
    public long parseAtom(MADataInputStream in) throws IOException {
        // The payload after the atom header is read between startBlock and endBlock.
        in.startBlock(m_lSizeLeft);

        // Skip version and flags
        in.skipBytes(const_VersionLength + const_FlagsLength);

        // One tag byte, then a size in 7-bit groups as in Mp4Descriptor.parseSubDescriptors.
        int iTag = in.readByte() & 0xff;
        byte cLength = in.readByte();
        // Counts the tag and the first size byte; each continuation byte is subtracted in the
        // loop.
        m_lSizeLeft -= 2;

        int iSize = cLength & 0x7f;
        while ((cLength & 0x80) != 0) {
            cLength = in.readByte();
            iSize = (iSize << 7) | (cLength & 0x7f);
            m_lSizeLeft -= 1;
        }

        // Only an ES descriptor (tag 3) is accepted here.
        if (iTag == 3) { // ES descriptor tag
            m_esDescriptor = new Mp4ESDescriptor(iTag, iSize, m_mp4p);
            m_esDescriptor.parseDescriptor(in);
        } else {
            throw new IOException("Invalid tag for ESDescriptor");
        }

        in.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    //
    // Save attributes to annotation associated with parser.
    //
    public void saveIntoAnnotation(Annotation ann) {
        // Requires parseAtom to have run, since m_esDescriptor is null until then.
        m_esDescriptor.setAnnotationFactory(m_annFactory);
        m_esDescriptor.saveIntoAnnotation(ann);
    }
} // end of Mp4EsdsAtom class
