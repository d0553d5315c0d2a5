/*
 * Container for a compressed movie resource that builds child atoms by type. A dcom child records
 * the compression method, and a cmvd child is built with that method, so dcom must be read first.
 * All other children become generic leaf atoms.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

public class cmovAtom extends Atom
{
    private dcomAtom m_dcomAtom;
    private cmvdAtom m_cmvdAtom;
    private Vector m_vctStbls;
    private int m_iSizeRead;

    public cmovAtom(FourCC fccAtomType, int iAtomSize, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
        m_vctStbls = m_qtp.getStbls();
        m_iSizeRead = 8;
    }

    protected Atom AtomDispatcher(FourCC fccAtomType, int iAtomSize)
    {

        switch(fccAtomType.intValue()){

            case CONST.ATOMTYPE_cmvd:
                // If cmvd arrives before any dcom, the error is reported with code 1. The data is
                // then kept as a plain leaf atom instead of being decompressed.
                if(m_dcomAtom == null) {
                    m_sStatus.ReportError((short)1,
                                     new IOException("Reached cmvd before dcom"));
                    return (new LeafAtom(fccAtomType, iAtomSize, m_qtp));
                }
                m_cmvdAtom = new cmvdAtom(fccAtomType, iAtomSize,
                                          m_dcomAtom.GetCompressionType(),
                                          m_qtp);
                return (m_cmvdAtom);

            case CONST.ATOMTYPE_dcom:
                // A later dcom replaces the earlier one and changes the method handed to any
                // following cmvd.
                m_dcomAtom = new dcomAtom(fccAtomType, iAtomSize, m_qtp);
                return(m_dcomAtom);

            default:
                return (new LeafAtom(fccAtomType, iAtomSize, m_qtp));
        }
    }
}
