package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/** 
 * Class to represent atoms that are "skipped" and do not parse their contents.
 *
 *
 */
public class Mp4LeafAtom extends Mp4Atom {
    /**
     * Constructor for Leaf atoms.
     * 
     * @param atomType
     *            Atom type.
     * @param atomSize
     *            Atom size specified in the header.
     * @param parentAtomsCount
     *            Number of parent atoms.
     * @param mp4aParser
     *            Parser managing the parsing.
     *  
     */
    public Mp4LeafAtom(
        FourCC atomType,
        long atomSize,
        int parentAtomsCount,
        Mp4Parser mp4aParser) {
        super(atomType, atomSize, parentAtomsCount, mp4aParser);
    }

    /**
     * Parse the atom.
     * 
     * @param in
     *            The stream to read the atoms from.
     * @return long Number of bytes read.
     * @throws java.io.IOException
     */
    public long parseAtom(MADataInputStream in) throws IOException {
        // The payload is never parsed; only the atom type and size are traced.
        Status.Trace(
            "LeafAtom.ParseAtom", "Atom type = " +
            m_fccAtom + ", " +
            "Atom size = " + m_lAtomSize);

        // Note that we are not actually checking if there is enough data 
        in.skipBytes(m_lSizeLeft);
        // The declared atom size is returned, whatever the skip actually covered.
        return m_lAtomSize;
    }

} // end of Mp4LeafAtom "top-level" class
