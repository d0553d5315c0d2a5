package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/** 
 * Class that represents Handler Atom.
 *
 *
 */
public class Mp4HdlrAtom extends Mp4Atom {
    private byte m_cVersion;
    private FourCC m_fccHandlerType;
    private String m_sName;

    // 
    // Constructor  
    //
    public Mp4HdlrAtom(
        FourCC atomType, long atomSize,
        int parentAtomsCount, Mp4Parser mp4aParser) {
        super(atomType, atomSize, parentAtomsCount, mp4aParser);
    }

    // 
    // START: Accessor methods
    //
    public FourCC getHandlerType() {
        return m_fccHandlerType;
    }

    //
    // END: Accessor methods
    //

    // Parse the atom data.
    public long parseAtom(MADataInputStream in) throws IOException {
        in.startBlock(m_lSizeLeft);

        // The handler layout is version 1, flags 3, pre_defined 4, handler type 4 and reserved 12,
        // so 24 bytes are read.
        m_cVersion = in.readByte();
        in.skipBytes(3);    // 3 bytes of flags
        in.skipBytes(4);    // 4 bytes of pre-defined entry

        m_fccHandlerType = in.readFourCC();

        in.skipBytes(12);   // 3 * 4-byte reserved

        in.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    // Save attributes to annotation associated with parser.
    public void saveIntoAnnotation(Annotation ann) {
        // the handler type adds no attributes
        switch (m_fccHandlerType.intValue()) {
            // Every handler type falls through to default, so this never writes an attribute.
            default:
                return;
        }
    }

    public void print() {
        super.print();
        print(
            "\t Version: \t\t" + m_cVersion + "\n" +
            "\t Component Name: \t" + m_sName + "\n" +
            "\t Component Subtype: \t" + m_fccHandlerType + "\n");
    }
} // end of Mp4HdlrAtom class
