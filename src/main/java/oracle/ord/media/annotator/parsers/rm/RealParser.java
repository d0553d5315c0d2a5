/*
 * Parses a RealMedia file's header section into a list of chunk objects and turns them into
 * annotations. parse checks the file signature and header version, reads the header count, then
 * for each header reads a four-character identifier and a size, builds the matching chunk class
 * and lets it consume its body from the shared input stream. After the loop it calls
 * saveToAnnotation, which walks the chunks in file order, focusing a new video or audio
 * sub-annotation for each stream chunk and restoring the parent afterwards, and then print. The
 * focus methods depend on the annotation stack that parse creates.
 */
package oracle.ord.media.annotator.parsers.rm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;

/**
 * specific data and methods for parsing a Real Media file
 */
public class RealParser extends Parser
{
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Private Data Members

    private FourCC m_fccSpecifier;

    /**
     * Chunks in file order; saveToAnnotation and print both iterate it.
     */
    private Vector m_vctChunks;

    /**
     * Holds parent annotations while a sub-annotation is focused; each FocusNewSubAnn push is
     * paired with one RestoreAnn pop.
     */
    private Stack m_annStack;

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Constructor

    public RealParser()
    {
        m_vctChunks = new Vector();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Parsing Method

    public void parse() throws ParserException
    {
        m_annStack = new Stack();

        FourCC fcc = null;
        try
        {
            fcc = m_madisResource.readFourCC();
            m_fccSpecifier = fcc;
        }
        catch (IOException e)
        {
            throw(new ParserException("Failed reading RM Specifier"));
        }
        // Accepts only the two known form identifiers; anything else is rejected before more bytes
        // are read.
        if (!fcc.equals(CONST.REAL_MEDIA_FORM_RMF) &&
            !fcc.equals(CONST.REAL_MEDIA_FORM_RA))
            throw(new ParserException("Not a valid Real file"));

        long structSize = 0;
        int versionNum = 0;
        try
        {
            structSize = m_madisResource.readUnsignedInt();
            versionNum = m_madisResource.readUnsignedShort();
        }
        catch (IOException e)
        {
            throw(new ParserException("Failed reading File Header"));
        }

        long headerCount = 0;
        if (versionNum != 0 && versionNum != 1)
            throw(new ParserException("RealMedia Version " + versionNum + "unsupported"));

        try
        {
            // Four bytes between the version and the header count are skipped unread.
            m_madisResource.skipBytes(4);
            headerCount = m_madisResource.readUnsignedInt();
        }
        catch (IOException e)
        {
            throw(new ParserException("Failed reading number of headers"));
        }

        m_annTaskMan.setTask(0, (int)headerCount);

        int chunkNum = 0;
        long chunkSize = 0;
        m_annTaskMan.setTaskCurrent(chunkNum, "Parsing Real Media File");
        FourCC id = null;
        // Exactly headerCount chunks are read; each chunk's parse must leave the stream at the
        // next header, since the loop reads the next identifier straight after.
        while (headerCount-- > 0)
        {
            try
            {
                id = m_madisResource.readFourCC();
                chunkSize = m_madisResource.readUnsignedInt();
            }
            catch (IOException e)
            {
                throw(new ParserException("Failed reading header FourCC"));
            }

            Chunk chunk = null;
            // Unknown identifiers fall to DefaultChunk, which skips the body, so an unexpected
            // chunk does not stop the parse.
            switch (id.intValue())
            {
            case CONST.REAL_MEDIA_HDR_CONT: // chunk is CONT (Content)
                chunk = new CONTChunk(this, id, chunkSize);
                break;

            case CONST.REAL_MEDIA_HDR_MDPR: // chunk is MDPR (Property for Media)
                chunk = new MDPRChunk(this, id, chunkSize);
                break;

            case CONST.REAL_MEDIA_HDR_PROP: // chunk is PROP (Properties)
                chunk = new PROPChunk(this, id, chunkSize);
                break;

            default:
                chunk = new DefaultChunk(this, id, chunkSize);
                break;
            }
            m_annTaskMan.setTaskCurrent(++chunkNum);

            m_vctChunks.addElement(chunk);

            try
            {
                chunk.parse(m_madisResource);
            }
            catch (IOException e)
            {
                // I/O failures inside a chunk are rethrown as ParserException with the same
                // message.
                throw(new ParserException(e.getMessage()));
            }
        }
        m_annTaskMan.done();
        // saveToAnnotation needs m_annStack, which is created at the top of this method.
        saveToAnnotation();
        print();

    }

    /**
     * Returns Specifier FourCC
     */
    public FourCC GetSpec()
    {
        return ( m_fccSpecifier );
    }

    /**
     * Makes a new named sub-annotation the current one: the current annotation is pushed, the new
     * one is added as its child and then becomes m_annInst, so attributes written next land on the
     * child.
     */
    private void FocusNewSubAnn(String name)
    {
        m_annStack.push(m_annInst);
        Annotation subAnnotation = null;
        try
        {
            subAnnotation = m_annFactory.createAnnotationByName(name);
        }
        catch (AnnotationFactoryException e)
        {
            m_sStatus.ReportError((short) 0, e);
        }
        m_annInst.addSubAnnotation(subAnnotation);
        m_annInst = subAnnotation;
    }
    public void FocusNewVidAnn()
    {
        FocusNewSubAnn("VideoAnn");
    }
    public void FocusNewAudAnn()
    {
        FocusNewSubAnn("AudioAnn");
    }
    public void FocusNewTxtAnn()
    {
        FocusNewSubAnn("TextAnn");
        // text streams are marked with a plain text mime type
        m_annInst.setAttribute("MEDIA_SOURCE_MIME_TYPE","text/plain");
    }
    public void RestoreAnn()
    {
        // An empty stack means no sub-annotation is focused, so the call leaves the top-level
        // annotation in place; this lets saveToAnnotation call it after every chunk.
        if (!m_annStack.empty())
            m_annInst = (Annotation)m_annStack.pop();
    }

    public void saveToAnnotation()
    {
        m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT",
                               new String("Real Media File Format"));
        m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE",
                               new String("RMFF"));

        m_annInst.setAttribute("MEDIA_SOURCE_STREAMABLE","REAL");

        // The longest logical stream duration, starting at zero.
        TimeCodeString maxDur = new TimeCodeString(0,0,0,0);

        // found turns true only when some logical stream's duration exceeds the running maximum,
        // which starts at zero.
        boolean found = false;
        boolean skipChunk = false;
        boolean isLogical = false;

        Enumeration chunkIterator = m_vctChunks.elements();
        while (chunkIterator.hasMoreElements())
        {
            // Flags are reset per chunk; non-MDPR chunks keep both false and write onto the
            // current annotation, which is then the top-level one.
            skipChunk = isLogical = false;
            Chunk chunk = (Chunk)chunkIterator.nextElement();

            // RealMedia file can have multiple streams, program streams and logical streams inside
            // Each stream is represented by an MDPR chunk, with video/, audio/ or logical-audio/, logical-video/ mime type
            if( chunk instanceof MDPRChunk )
            {
                String mimetype = ((MDPRChunk)(chunk)).getMimeType();
                // Prefixes are checked in this order: video and audio focus a sub-annotation,
                // logical-audio and logical-video also count toward the duration, and
                // logical-fileinfo or any other type is skipped.
                if( mimetype.startsWith("video") )
                    FocusNewVidAnn();
                else if( mimetype.startsWith("audio") )
                    FocusNewAudAnn();
                else if( mimetype.startsWith("logical-fileinfo"))
                    skipChunk = true;
                else if( mimetype.startsWith("logical-audio") )
                {
                    FocusNewAudAnn();
                    isLogical = true;
                }
                else if( mimetype.startsWith("logical-video") )
                {
                    FocusNewVidAnn();
                    isLogical = true;
                }
                else
                    skipChunk = true;
            }

            if( !skipChunk )
            {
                chunk.saveToAnnotation();
                if( isLogical )
                {
                    // The longest logical stream gives the overall media duration
                    TimeCodeString currDur = (TimeCodeString)this.getAnnotation().getAttribute("MEDIA_DURATION");
                    // For example, logical streams of 120000 and 125000 in the 1000 timescale
                    // leave maxDur at the 125000 one; a tie does not replace the earlier maximum.
                    if( maxDur.toInteger().compareTo(currDur.toInteger()) < 0 )
                    {
                        maxDur = currDur;
                        found = true;
                    }
                }
                // Pops the stream's sub-annotation so the next chunk starts from the parent; for
                // non-stream chunks the stack is empty and nothing changes.
                RestoreAnn();
            }
        }
        // Duration of overall media file set to the longest logical stream
        if ( found && // protect from overwrite vendor-provided program duration
            ( m_annInst.getAttribute("MEDIA_DURATION")==null ||
             ( m_annInst.getAttribute("MEDIA_DURATION")!=null && ((TimeCodeString)(m_annInst.getAttribute("MEDIA_DURATION"))).toInteger().intValue() <= 0 ) ) )
        {
            // Reached only when the top-level annotation has no duration or one of zero or less,
            // for example when the PROP chunk stored a duration of 0.
            m_sStatus.Report( (short) 2,
                              "set duration " + maxDur.toString() );

                m_annInst.setAttribute("MEDIA_DURATION",maxDur);
        }
    }

    public void extractSamples() throws ParserException
    {
        // Reports at level 0 and still marks the task done.
        m_sStatus.Report((short) 0, "RealParser does not support any sample extraction.");
        m_annTaskMan.done();
    }

    public void print()
    {
        //go through the list of chunks and print them
        Enumeration chunkIterator = m_vctChunks.elements();
        // Prints each chunk in file order, each adding its own fields to the base identifier and
        // size line.
        while (chunkIterator.hasMoreElements())
        {
            Chunk chunk = (Chunk)chunkIterator.nextElement();
            chunk.print();
        }
    }
}
