package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Stands in for any chunk type RealParser does not recognize: it stores nothing and only moves the
 * stream past the chunk body so the next header lines up.
 */
public class DefaultChunk extends Chunk
{
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Constructor

    public DefaultChunk(RealParser p, FourCC id, long size)
    {
        super(p, id, size);
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // parse

    public void parse(MADataInputStream disIn)
        throws IOException, ParserException
    {
        //Skip rest of chunk
        disIn.skipBytes(m_lSize - 8);
    }

    /**
     * Nothing was parsed, so there is nothing to annotate.
     */
    public void saveToAnnotation() {}
    public void print()
    {
        super.print();
    }
}
