/*
 * Reads a color table atom only far enough to record its size field and skip the entries; it saves
 * no annotation attributes.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class ctabAtom extends Atom
{
    private short m_sSize;

    public ctabAtom(FourCC fccAtomType, int iSize, QtParser qtp)
    {
        super(fccAtomType, iSize, qtp);
    }

    public long ParseAtom(MADataInputStream mistr)
        throws IOException
    {
        mistr.skipBytes(4); //skip color table seed;
        mistr.skipBytes(2);
        m_sSize = mistr.readShort();
        // The table holds size+1 entries of 8 bytes each, so a size of 255 skips 256*8 = 2048
        // bytes.
        mistr.skipBytes(8*(m_sSize+1));
        return (this.m_iAtomSize);
    }

    public void SaveIntoAnnotation(Annotation annot)
    {
        return;
    }
    public void Print()
    {
       super.Print();
       Print("\t Number of colors:" + m_sSize + "\n");
    }
}
