/*
 * Records the compression type of a compressed movie resource, which cmovAtom passes to the
 * following cmvd atom.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class dcomAtom extends Atom
{
    private FourCC m_fccCompressionType;

    public dcomAtom(FourCC fccAtomType, int iAtomSize, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
    }

    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        m_fccCompressionType = mistr.readFourCC();
        // The four bytes just read are taken off the remaining size, so the skip ends at the end
        // of the atom.
        m_iSizeLeft -= 4;
        mistr.skipBytes(m_iSizeLeft); // skip compressor
        return (this.m_iAtomSize);
    }

    public void Print()
    {
        super.Print();
        Print("\t Compression Type: \t\t" + this.m_fccCompressionType + "\n");
    }
    /**
     * Returns null until ParseAtom has run.
     */
    public FourCC GetCompressionType()
    {
        return m_fccCompressionType;
    }
}
