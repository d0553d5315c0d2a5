/*
 * Reads a clipping-region atom, keeping its region size and bounding box and skipping any
 * remaining region data.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class crgnAtom extends Atom
{
    private short m_sRegionSize;
    private Rectangle m_rcRegionBox;

    public crgnAtom(FourCC fccAtomType, int iAtomSize, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
    }

    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        m_sRegionSize = mistr.readShort();
        m_rcRegionBox = mistr.readRectangle(); 
        // 18 counts the 8-byte atom header plus the size field and rectangle read above; an atom
        // of exactly 18 bytes skips nothing.
        mistr.skipBytes(m_iAtomSize-18);
        return this.m_iAtomSize;
    }
    
    public void Print()
    {
        super.Print();
        Print("\t Clipping Region Size: \t" + m_sRegionSize + "\n"
               + "\t Clipping Region Box: \t" + m_rcRegionBox + "\n");
    }
}
