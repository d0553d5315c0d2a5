/*
 * Inflates a zlib-compressed movie resource and parses the result as a nested movie atom.
 * ParseAtom takes the compression type from the sibling dcom atom and reads the declared
 * uncompressed size. It inflates the rest of the atom with readInflated, then reads the outer atom
 * from the inflated bytes through a new stream using the parser's character encoding. That atom is
 * added to this atom's children.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class cmvdAtom extends Atom
{
    private int m_iUncompressedSize;
    private FourCC m_fccCompressionType;
    private moovAtom m_moovAtom;

    public cmvdAtom(FourCC fccAtomType, int iAtomSize,
              FourCC fccCompType, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
        m_fccCompressionType = fccCompType;
    }

    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        // Only zlib is handled; any other method fails before any bytes are read.
        if(!m_fccCompressionType.equals(CONST.DCOM_zlib)){
            throw new IOException("Unsupported compression for movie resources.");
        }
        m_iUncompressedSize = mistr.readInt();
        // The four-byte size field is subtracted, so the compressed payload is exactly the bytes
        // remaining.
        m_iSizeLeft -= 4;
        if(m_iUncompressedSize < 0)
            throw new IOException("Invalid uncompressed size for movie resources.");
        byte[] buff = mistr.readByteArray(m_iSizeLeft);
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        InflaterInputStream infis = new InflaterInputStream(bais);
        byte[] buffOut = null;
        try{
            // The inflater is closed on both success and failure, before the error is rethrown.
            buffOut = readInflated(infis, m_iUncompressedSize);
            infis.close();
        }catch(IOException ioe)
        {
            infis.close();
            throw ioe;
        }

        ByteArrayInputStream baisOut = new ByteArrayInputStream(buffOut);
        MADataInputStream mistrAtom = new MADataInputStream(baisOut,
                                              m_qtp.getCharEncoding());
        try{
            // Any failure creating the outer atom, including a failed cast when it is not a movie
            // atom, becomes a plain IOException.
            m_moovAtom = (moovAtom) Atom.CreateOuterAtom(mistrAtom,
                                  m_qtp);
        }catch(Exception e)
        {
            throw new IOException();
        }
        m_moovAtom.ParseAtom(mistrAtom);
        this.m_vctAtoms.addElement(m_moovAtom);
        mistrAtom.close();
        infis.close();
        baisOut.close();
        // Returns the full atom size, so the caller counts the whole compressed atom as consumed.
        return(this.m_iAtomSize);
    }

    private static byte[] readInflated(InflaterInputStream infis, int iSize)
        throws IOException
    {
        // Reads exactly iSize inflated bytes in chunks of at most 8192, so 20000 bytes arrive as
        // 8192, 8192 and 3616. The buffer starts no larger than 8192 however big the declared size
        // is. A stream that ends early throws EOFException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(iSize, 8192));
        byte[] chunk = new byte[8192];
        int iTotal = 0;
        while(iTotal < iSize){
            int iRead = infis.read(chunk, 0, Math.min(chunk.length, iSize - iTotal));
            if(iRead < 0)
                throw new EOFException();
            baos.write(chunk, 0, iRead);
            iTotal += iRead;
        }
        return baos.toByteArray();
    }

    public void Print()
    {
        super.Print();
        Print("\t Uncompressed Size: \t\t" + m_iUncompressedSize + "\n");
        m_moovAtom.Print();
    }
}
