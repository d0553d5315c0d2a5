/*
 * Defines the base type for chunks of AIFF, AIFC, WAVE and AVI files, plus the static factory that
 * builds them. CreateDataInstance reads a four-character identifier and an unsigned size, then
 * picks a subclass through dispatchers chosen by the spec of the shared static parser ms_gParser.
 * It then opens a block of the chunk's unparsed size around the subclass's Parse. ms_gParser must
 * be set before any chunk is created, since the dispatchers, the annotation methods and the focus
 * helpers all reach it.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public abstract class Chunk
{
    /**
     * Shared by every chunk: it supplies the spec that selects a dispatcher and the annotation
     * that chunks write to.
     */
    public static IFFParser    ms_gParser;

    protected long      m_lSize;
    protected FourCC    m_fccIdentifier;
    protected Status    m_sStatus;

    /**
     * Size as read from the chunk header, excluding the eight header bytes; a subclass may change
     * m_lSize while parsing, as DefaultChunk does when it adds a pad byte.
     */
    public long GetSize() { return m_lSize; }

    /**
     * Body bytes still to be parsed when Parse starts; CreateDataInstance opens the stream block
     * with this value, and a subclass that has already consumed part of the body returns less.
     */
    public long GetInitUnparsedSize() { return m_lSize; }
    public FourCC GetIdent() { return m_fccIdentifier; }

    // The Constructor stores the size into m_lSize and the
    //  identifier into m_fccIdentifier
    protected Chunk(FourCC fccIdent, long lSize)
    {
        m_lSize         = lSize;
        m_fccIdentifier = fccIdent;

        m_sStatus = Status.getStatus();
    }

    /**
     * Called after the LIST identifier and its list type have been read, and the list type picks
     * the subclass. An unknown list type becomes a DefaultChunk with 4 bytes already read, so for
     * a size of 100 it skips 96.
     */
    protected static Chunk AVIListDispatcher(FourCC fccIdent, long lSize)
                                                    throws IOException
    {
        Status.Trace("Chunk.AVIListDispatcher", "fccIdent = " + fccIdent +
                                          ", lSize = " + lSize);

        switch (fccIdent.intValue()) {
            case CONST.RIFF_IDENT_INFO:
                return new INFOListChunk(fccIdent, lSize);

            case CONST.RIFF_IDENT_hdrl:
                return new hdrlListChunk(fccIdent, lSize);

            default:
                return new DefaultChunk(fccIdent, lSize, 4);
        }
    }

    protected static Chunk AVIChunkDispatcher(FourCC fccIdent, long lSize)
                                                    throws IOException
    {
        Status.Trace("Chunk.AVIChunkDispatcher", "fccIdent = " + fccIdent +
                                          ", lSize = " + lSize);

        switch (fccIdent.intValue()) {

            // INFO sub-chunks holding a zero-terminated string
            case CONST.RIFF_IDENT_IART:
            case CONST.RIFF_IDENT_ICMT:
            case CONST.RIFF_IDENT_ICOP:
            case CONST.RIFF_IDENT_ICRD:
            case CONST.RIFF_IDENT_IGNR:
            case CONST.RIFF_IDENT_IKEY:
            case CONST.RIFF_IDENT_INAM:
            case CONST.RIFF_IDENT_IPLT:
            case CONST.RIFF_IDENT_ISFT:
            case CONST.RIFF_IDENT_ISRC:

                return new ZSTRChunk(fccIdent, lSize);

            case CONST.RIFF_IDENT_IDIT:
                return new IDITChunk(fccIdent, lSize);

            case CONST.RIFF_IDENT_data:
                return new dataChunk(fccIdent, lSize);

            default:
                return new DefaultChunk(fccIdent, lSize);
        }
    }

    /**
     * Reads one more four-character code only for LIST chunks, so the stream position after this
     * call differs between list chunks and plain chunks.
     */
    private static Chunk AVIDispatcher(FourCC fccFirst, long lSize, MADataInputStream dis)
            throws IOException
    {
        Status.Trace("Chunk.AVIDispatcher", "fccFirst = " + fccFirst +
                                          ", lSize = " + lSize);

        if (fccFirst.equals(CONST.RIFF_IDENT_LIST))
            return AVIListDispatcher(dis.readFourCC(), lSize);
        else
            return AVIChunkDispatcher(fccFirst, lSize);
    }

    protected static Chunk WAVEListDispatcher(FourCC fccIdent, long lSize)
                                                    throws IOException
    {
        Status.Trace("Chunk.WAVEListDispatcher", "fccIdent = " + fccIdent +
                                          ", lSize = " + lSize);

        switch (fccIdent.intValue()) {

            case CONST.RIFF_IDENT_INFO:
                return new INFOListChunk(fccIdent, lSize);

            default:
                return new DefaultChunk(fccIdent, lSize, 4);
        }
    }

    private static Chunk WAVEChunkDispatcher(FourCC fccIdent,
                                               long lSize,
                                      MADataInputStream dis)
            throws IOException
    {
        int               filelen_word;

        switch (fccIdent.intValue()) {
        case CONST.RIFF_IDENT_fmt:

            // The parser's annotation is used here without a null check, so it must already exist
            // when a WAVE fmt chunk is met.
            Annotation           ann   = ms_gParser.getAnnotation();
            ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT",      "Wave File Format");
            ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "WAVE");

            // Find out what type of wave file this is;
            // mark first so the chunk can still be parsed from its start
            dis.mark(2);
            filelen_word = dis.readUnsignedShort();
            dis.reset();

            // The first unsigned short of the fmt body picks the subclass: 1 gives
            // strfPCMWaveChunk, 2 gives strfADPCMWaveChunk, and any other value gives
            // strfWaveChunk.
            switch (filelen_word) {
            case 1  : return new strfPCMWaveChunk(fccIdent, lSize);
            case 2  : return new strfADPCMWaveChunk(fccIdent, lSize);
            default : return new strfWaveChunk(fccIdent, lSize);
            }

        default:
            return RIFFCommonDispatcher(fccIdent, lSize);
        }
    }

    private static Chunk WAVEDispatcher(FourCC fccFirst,
                                          long lSize,
                                MADataInputStream dis)
            throws IOException
    {
        // Uses the same LIST handling as AVIDispatcher, but plain WAVE chunks also receive the
        // stream, so the fmt case can peek at its first field.
        if (fccFirst.equals(CONST.RIFF_IDENT_LIST))
            return WAVEListDispatcher(dis.readFourCC(), lSize);
        else
            return WAVEChunkDispatcher(fccFirst, lSize, dis);
    }

    /**
     * With only a default case, every identifier becomes a DefaultChunk that skips its body.
     */
    private static Chunk RIFFCommonDispatcher(FourCC fccIdent, long lSize)
            throws IOException
    {
        switch (fccIdent.intValue()) {
        default:
            return new DefaultChunk(fccIdent, lSize);
        }
    }

    private static Chunk AIFFDispatcher(FourCC fccIdent,
                                          long lSize)
            throws IOException
    {
        // Every AIFF chunk sets these two format attributes again, not only COMM; the values are
        // the same each time.
        Annotation           ann   = ms_gParser.getAnnotation();

        ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT",      "AIFF File Format");
        ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFF");

        switch (fccIdent.intValue()) {
        case CONST.AIFF_IDENT_COMM:
            return new COMMChunk(fccIdent, lSize);

        default:
            return AIFFCommonDispatcher(fccIdent, lSize);
        }
    }

    private static Chunk AIFCDispatcher(FourCC fccIdent,
                                          long lSize)
            throws IOException
    {
        // Implement same as AIFF for base class, use
        // AIFC specific types if necessary
        Annotation           ann   = ms_gParser.getAnnotation();

        ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT",      "AIFC File Format");
        ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFC");

        switch (fccIdent.intValue()) {
        case CONST.AIFF_IDENT_COMM:
            return new COMMAIFCChunk(fccIdent, lSize);

        default:
            return AIFFCommonDispatcher(fccIdent, lSize);
        }
    }

    private  static Chunk AIFFCommonDispatcher(FourCC fccIdent, long lSize)
            throws IOException
    {
        switch (fccIdent.intValue()) {
        case CONST.AIFF_IDENT_Copyright:  // '(c) '
        case CONST.AIFF_IDENT_ANNO:
        case CONST.AIFF_IDENT_AUTH:
        case CONST.AIFF_IDENT_NAME:
            return new textChunk(fccIdent, lSize);

        default:
            return CommonDispatcher(fccIdent, lSize);
        }
    }


    private  static Chunk CommonDispatcher(FourCC fccIdent, long lSize)
            throws IOException
    {
        switch (fccIdent.intValue()) {
        default:
            return new DefaultChunk(fccIdent, lSize);
        }
    }

    /**
     * An identifier reaches its subclass in two steps: the parser's spec picks a format
     * dispatcher, and then the identifier picks the class. For LIST chunks in WAVE and AVI, the
     * following list type picks it instead. For example, under AIFC an identifier matching
     * AIFF_IDENT_COMM yields COMMAIFCChunk, while under AIFF it yields COMMChunk.
     */
    public static  Chunk
    CreateDataInstance(MADataInputStream dis) throws IOException
    {
        Chunk           thisChunk;
        FourCC          fccIdent;
        long            lSize;
        // Get the Identifier
        fccIdent    = dis.readFourCC();

        // Read the size
        lSize               = dis.readUnsignedInt();

        //  Create a new chunk dependant on fccIdent
        switch (ms_gParser.GetSpec().intValue()) {
            case CONST.AIFF_SPEC_AIFF:
                thisChunk = AIFFDispatcher(fccIdent, lSize);
                break;

            case CONST.AIFF_SPEC_AIFC:
                thisChunk = AIFCDispatcher(fccIdent, lSize);
                break;

            case CONST.RIFF_SPEC_WAVE:
                thisChunk = WAVEDispatcher(fccIdent, lSize, dis);
                break;

            case CONST.RIFF_SPEC_AVI:
                thisChunk = AVIDispatcher(fccIdent, lSize, dis);
                break;

            // An unknown spec still produces a chunk that skips its body, so reading can go on
            // past it.
            default:
                thisChunk = new DefaultChunk(fccIdent, lSize);
        }
        // Set up a constrained input stream - and parse the
        // chunk
        dis.startBlock(thisChunk.GetInitUnparsedSize());
        // Parse runs inside the block opened for this chunk's unparsed size and closed with its
        // identifier, so keep these three calls in this order.
        thisChunk.Parse(dis);
        dis.endBlock(thisChunk.GetIdent());
        return thisChunk;
    }

    protected void
    FocusNewVidAnn(){ms_gParser.FocusNewVidAnn();}
    /**
     * These helpers forward to the shared parser, so any effect is shared by all chunks.
     */
    protected void FocusNewAudAnn(){ms_gParser.FocusNewAudAnn();}
    protected void RestoreAnn(){ms_gParser.RestoreAnn();}

    protected void
    Print(String s) { m_sStatus.Report((short) 2, s); }

    /**
     * Eight bytes: the four-character identifier and the four-byte unsigned size read by
     * CreateDataInstance.
     */
    public long GetHeaderSize() { return 8l; }

    /**
     * Zero is treated as absent: the attribute is set only for a nonzero value, so a real zero is
     * never recorded.
     */
    protected void CheckSet(Annotation ann, String attr, long val)
    {
        if (val != 0)
            ann.setAttribute(attr, new Long(val));
    }

    protected void CheckSet(Annotation ann, String attr, int val) {
        if (val != 0)
            ann.setAttribute(attr, new Integer(val));
    }

    /**
     * For floats, both 0.0f and -0.0f compare equal to zero and are skipped, while NaN is not
     * equal to zero and is stored.
     */
    protected void CheckSet(Annotation ann, String attr, float val) {
        if (val != 0)
            ann.setAttribute(attr, new Float(val));
    }

    public void Print()
    {
        Print("Chunk with Identifier '" + m_fccIdentifier + "' and Size " +
                m_lSize);
    }

    /**
     * Reads the chunk body; CreateDataInstance calls it with the stream block sized by
     * GetInitUnparsedSize.
     */
    protected abstract void Parse(MADataInputStream dis) throws IOException;

    /**
     * Writes the parsed values into the parser's annotation, so it should be called only after
     * Parse.
     */
    public abstract void DumpToAnnotation();
}
