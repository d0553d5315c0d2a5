package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Subclass of Chunk which just skips the chunk data
 */

public class DefaultChunk extends Chunk
{
    String m_szTemp;
    long   m_lInitBytesRead = 0l;

    public DefaultChunk(FourCC fccIdent, long lSize) throws IOException
    {
        super(fccIdent, lSize);
    }

    public DefaultChunk(FourCC fccIdent,
                        long lSize,
                        long bytesRead) throws IOException
    {
        super(fccIdent, lSize);
        m_lInitBytesRead = bytesRead;
    }

    /**
     * A list chunk of size 20 created with bytesRead 4 leaves 16 bytes to skip.
     */
    public long GetInitUnparsedSize()
    {
        return m_lSize - m_lInitBytesRead;
    }

    /**
     * Skip the data from dis
     */
    public void Parse(MADataInputStream dis) throws IOException
    {
        boolean pad = false;

        // Chunk bodies are padded to an even length and the pad byte is not counted in the size.
        // So an odd size of 7 means 8 bytes to skip.
        if ((m_lSize % 2) != 0)
        {
            Print("Padding size to make it an even number");
            pad = true;
        }

        dis.skipBytes(m_lSize - m_lInitBytesRead);

        if (pad)
        {
            // From here GetSize reports the bytes actually taken, pad included.
            m_lSize++;
            try { dis.skipBytes(1); }
            catch (EOFException e) {
                // An EOF here is accepted, since the missing
                // byte is only the pad byte.
                Print("EOF caught when trying to read the padding byte: EOF ignored.");
            }
        }
    }

    /**
     * The DefaultChunk doesn't add anything to the annotation
     */
    public void DumpToAnnotation() { }
}
