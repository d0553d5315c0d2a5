/*
 * Reads a data-reference atom's version and entry count, then skips over each entry without
 * decoding it.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class drefAtom extends Atom
{
    private byte m_cVersion;
   
    private int m_iNumEntries;
    private short m_sRegionSize;
    private long m_lRegionBox;

    public drefAtom(FourCC fccAtomType, int iAtomSize, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
    }

    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        m_cVersion = mistr.readByte();
        mistr.skipBytes(3); // flags
        m_iNumEntries = mistr.readInt();
        for(int iEntry = 0; iEntry < m_iNumEntries; iEntry++){
            // Each entry starts with its own four-byte size, which includes that field, so an
            // entry of size 12 skips 8 more bytes. A count of zero or below skips nothing.
            mistr.skipBytes(mistr.readInt()-4); // skip entry, minus its size field
        }
        return this.m_iAtomSize;
        
    }

    public void Print()
    {
        super.Print();
        Print("\t Version: \t\t" + m_cVersion + "\n"
               + "\t Number of Entries: \t" + m_iNumEntries);
    }
}
