/*
 * Container atom for clipping data. Its child dispatcher builds a crgnAtom for the clipping-region
 * type and a generic LeafAtom for any other child type.
 */
package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

public class clipAtom extends Atom
{
    public clipAtom(FourCC fccAtom, int iSize, QtParser qtp)
    {
        super(fccAtom, iSize, qtp);
    }

    protected Atom AtomDispatcher(FourCC fccAtomType, int iAtomSize)
    {
        switch(fccAtomType.intValue())
        {
        case CONST.ATOMTYPE_crgn:
            return (new crgnAtom(fccAtomType, iAtomSize, this.m_qtp));
        default:
            return (new LeafAtom(fccAtomType, iAtomSize, this.m_qtp));
        }
    }
}
