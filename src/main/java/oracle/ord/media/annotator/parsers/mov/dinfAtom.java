/*
 * Container for data information whose dispatcher builds a drefAtom for the data-reference type
 * and a generic LeafAtom for every other child type.
 */
package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

public class dinfAtom extends Atom
{
    public dinfAtom(FourCC fccAtomType, int iSize, QtParser qtp)
    {
        super(fccAtomType, iSize, qtp);
    }

    protected Atom AtomDispatcher(FourCC fccAtomType, int iAtomSize)
    {
        switch(fccAtomType.intValue())
        {
        case CONST.ATOMTYPE_dref:
            return (new drefAtom(fccAtomType, iAtomSize, this.m_qtp));
        default:
            return (new LeafAtom(fccAtomType, iAtomSize, this.m_qtp));
        }
    }
}
