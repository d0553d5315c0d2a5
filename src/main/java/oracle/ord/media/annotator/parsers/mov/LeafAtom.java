/*
 * Skips an atom whose contents are not interpreted and returns its full declared size, so the byte
 * totals of the enclosing atom still match.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class LeafAtom extends Atom
{
    public LeafAtom (FourCC fccAtomT, int iAtomSizeT, QtParser qtpT)
    {
        super(fccAtomT, iAtomSizeT, qtpT);
    }

    public long ParseAtom(MADataInputStream madis) throws IOException
    {
        Status.Trace("LeafAtom.ParseAtom", "Atom type = "+ m_fccAtom + ", Atom size = "+ m_iAtomSize);
        // A declared size smaller than the 8 header bytes leaves a negative body length; for
        // example, a size of 4 gives -4.
        if (m_iSizeLeft < 0) {
            throw new IOException("Invalid size (" + m_iAtomSize + ") of " + m_fccAtom + " atom");
        }
        madis.skipBytes(m_iSizeLeft);
        return m_iAtomSize;
    }
}
