package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Real Media Content Chunk
 */
public class CONTChunk extends Chunk
{
    /**
     * Filled in this order by parse and left null until parse has run.
     */
    String m_szTitle;
    String m_szAuthor;
    String m_szCopyright;
    String m_szComment;

    public CONTChunk(RealParser p, FourCC id, long size)
    {
        super(p, id, size);
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // parse

    public void parse(MADataInputStream disIn)
        throws IOException, ParserException
    {
        m_iVersion = disIn.readUnsignedShort();

        // Only version 0 is accepted; any other value stops the whole file parse with a
        // ParserException.
        if (m_iVersion != 0)
            throw(new ParserException("RealMedia CONTChunk Version " + m_iVersion + "unsupported"));

        // string lengths are read as 16 bit values
        Short ss = new Short((short)16);
        // The strings follow one another with nothing between them, so this read order must match
        // the file layout.
        m_szTitle = disIn.readPascalString(ss);
        m_szAuthor = disIn.readPascalString(ss);
        m_szCopyright = disIn.readPascalString(ss);
        m_szComment = disIn.readPascalString(ss);
    }

    private void saveToAnnotation(String name, String value)
    {
        Annotation annotation = m_realParser.getAnnotation();
        if (annotation == null) return;

        // No point writing an attribute if it's all white space.
        if (value.trim().length() == 0) return;
        // Blank values were filtered out above, so a field with only spaces leaves any earlier
        // value of the attribute untouched.
        annotation.setAttribute(name, value);
    }

    public void saveToAnnotation()
    {
        saveToAnnotation("MEDIA_TITLE", m_szTitle);
        saveToAnnotation("MEDIA_CREDITS", m_szAuthor);
        saveToAnnotation("MEDIA_COPYRIGHT", m_szCopyright);
        saveToAnnotation("MEDIA_USER_DATA", m_szComment);
    }

    public void print()
    {
        super.print();

        Print("	 Title:     " + m_szTitle);
        Print("	 Author:    " + m_szAuthor);
        Print("	 Copyright: " + m_szCopyright);
        Print("	 Comment:   " + m_szComment);
    }
}
