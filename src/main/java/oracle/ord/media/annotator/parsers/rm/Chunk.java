/*
 * Base type for every RealMedia header chunk: it keeps the owning parser, the chunk's identifier
 * and declared size, and a status reporter. Subclasses supply parse, which consumes the chunk body
 * from the stream, and saveToAnnotation, which copies parsed values onto the parser's annotation.
 * print reports the identifier and size, and subclasses extend it with their own fields.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Abstract Class Definition for a Real Media Chunk Object
 */
public abstract class Chunk
{

    //-----------------------------------------------------------------------
    // Protected Data Members

    protected RealParser m_realParser;
    /**
     * Size as read from the chunk header; DefaultChunk treats it as including the 8 header bytes
     * RealParser has already consumed.
     */
    protected long m_lSize;
    protected FourCC m_fccIdentifier;
    protected Status m_sStatus;
    /**
     * Set by each subclass's parse from the first field of the chunk body.
     */
    protected int m_iVersion;

    //-----------------------------------------------------------------------
    // Methods

    public long GetSize()
    {
        return m_lSize;
    }

    public FourCC GetIdent()
    {
        return m_fccIdentifier;
    }

    //-----------------------------------------------------------------------
    // Constructor

    public Chunk(RealParser realParser, FourCC id, long lSize)
    {

        m_realParser = realParser;
        m_lSize = lSize;
        m_fccIdentifier = id;
        m_sStatus = Status.getStatus();
    }

    //-----------------------------------------------------------------------
    // Print Functionality

    protected void Print(String str)
    {
        m_sStatus.Report((short) 2, str);
    }

    public void print()
    {
        Print("Chunk with Identifier '" + m_fccIdentifier + "' and Size " + m_lSize);
    }

    //-----------------------------------------------------------------------
    // Abstract Methods

    public abstract void parse(MADataInputStream disIn)
        throws IOException, ParserException;


    public abstract void saveToAnnotation();
}
