package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 Manages atoms derived from the SampleEntryAtom class.

 The following atoms are currently supported by this class and its descentants:

 Mp4LeafAtom, Mp4SampleEntry, VideoSampleEntry, AVCSampleEntry,
 H2633gpSampleEntry, Amr3gpSampleEntry

 Overview over the Atom structure:

 Contains all important information about the used media-samples

 Since this class implements SampleEntry-Atom, this is the class
 which handles the different subclasses of SampleEntry-Atom like
 VideoSample, AudioSample etc.

 @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
 @see oracle.ord.media.annotator.parsers.mpeg.Mp4SampleEntry
 @see oracle.ord.media.annotator.parsers.mpeg.VideoSampleEntry
 @see oracle.ord.media.annotator.parsers.mpeg.AVCSampleEntry
 @see oracle.ord.media.annotator.parsers.mpeg.H2633gpSampleEntry
 @see oracle.ord.media.annotator.parsers.mpeg.Amr3gpSampleEntry
 */
public class Mp4StsdAtom extends Mp4Atom {
    /**
     * Version and flags together make up the 4 bytes that precede the entry count in the 'stsd'
     * body.
     */
    private static final int const_VersionLength = 1;			///< Size in bytes of the Atom's version field
    private static final int const_FlagsLength = 3;				///< Size in bytes of the Atom's flags field
    /**
     * The reserved length passed to each sample entry depends on which entry type the dispatcher
     * builds.
     */
    private static final int const_Mp4aReservedLength = 20;		///< Size in bytes of the Mp4-Sample's reserved field
    private static final int const_Mp4vReservedLength = 70;		///< Size in bytes of the Mp4-Vide's reserved field
    private static final int const_Mp4sReservedLength = 0;		///< Size in bytes of the Mp4-Systems-Sample's reserved field
    private static final int const_3gpReservedLength = 16;		///< Size in bytes of the 3gp-Spl's reserved field
    /// Size in bytes of the 3gp-Vide's reserved field
    private static final int const_Mp4VideoReservedLength = 16;

    private int m_iNumEntries;									///< Number entries the sample decription table contains

    /**
     * Stays -1 until a video sample entry is parsed. If several video entries appear, the last one
     * parsed sets the value.
     */
    private int m_vFrameCount = -1;

    /**
     * Constructor.
     * @param fcAtom Atom Type Code identifying the current Atom Object to
     *               be created.
     * @param lSize  Size in bytes of the current Atom Object to be created.
     * @param iHeaderSize Size in bytes of the current Atom's header.
     * @param mp4P Reference to the <code>Mp4Parser</code> instance for the
     *             current media data.
     */
    public Mp4StsdAtom(FourCC fcAtom, long lSize, int iHeaderSize, Mp4Parser mp4P){
        super(fcAtom,lSize,iHeaderSize, mp4P);
    }

    /**
     * Return the list of SampleEntry Atoms (sub-Atoms of the current Atom).
     * @return The list of SampleEntry Atoms (sub-Atoms of the current Atom).
     */
    public Vector getSampleEntries() {
        return m_vctAtoms;
    }

    /**
        This method selects the factory method according to the atom type

        Acceptable atom types are:

        <br>'mp4a': => MP4-Audio-Sample
        <br>'mp4s': => MP4-Systems-Sample
        <br>'mp4v': => MP4-Video-Sample
        <br>'avc1': => AVC-Video-Sample
        <br>'s263': => H.263-3gp-Sample
        <br>'samr', 'sawb': => AMR-3gp-Sample
        <br>other  => Mp4LeafAtom for hint tracks, otherwise null

        @param fcAtomType Syntax code
        @param lSize size in bytes of the new Atom Object
        @param iHeaderSize Size in bytes of the atom-header.
        @return a pointer to the new created atom-object.

        @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
        @see oracle.ord.media.annotator.parsers.mpeg.AVCSampleEntry
        @see oracle.ord.media.annotator.parsers.mpeg.Mp4SampleEntry
     */
    @Override
    protected Mp4Atom atomDispatcher(FourCC fcAtomType,long lSize,int
            iHeaderSize) {


        // A null result means the entry type is rejected, and parseAtom turns that into an
        // IOException.
        Mp4Atom atom=null;
        switch (fcAtomType.intValue()) {
            case CONST.ATOMTYPE_mp4a:
                atom=new Mp4SampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_Mp4aReservedLength, m_mp4p);
                break;

            case CONST.ATOMTYPE_mp4s:
                atom=new Mp4SampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_Mp4sReservedLength, m_mp4p);
                break;

            case CONST.ATOMTYPE_mp4v:
                atom=new VideoSampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_Mp4VideoReservedLength, m_mp4p);
                break;

            case CONST.ATOMTYPE_avc1:
                // 'avc1', 's263', 'samr' and 'sawb' all share the 16-byte 3gp reserved length.
                atom=new AVCSampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_3gpReservedLength, m_mp4p);
                break;

            case CONST.ATOMTYPE_s263:
                atom=new H2633gpSampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_3gpReservedLength, m_mp4p);
                break;

            case CONST.ATOMTYPE_samr:
            case CONST.ATOMTYPE_sawb:
                atom=new Amr3gpSampleEntry(fcAtomType, lSize, iHeaderSize,
                        const_3gpReservedLength, m_mp4p);
                break;

            // Unknown entry types are accepted only in a track whose handler is 'hint'. For any
            // other handler, or when no handler atom exists, null is returned and parsing fails.
            default:
                // Create a LeafAtom atom only when the handler type is hint.
                Mp4HdlrAtom hdlr = m_mp4p.getRootAtom().getMoovAtom().
                        getTrakAtom().getMdiaAtom().getHdlrAtom();

                if ((hdlr != null) &&
                        (hdlr.getHandlerType().intValue()==CONST.MEDIATYPE_hint)) {
                    atom=new Mp4LeafAtom(fcAtomType, lSize, iHeaderSize, m_mp4p);
                }
                break;

        }
        return atom;
    }

    /**
        Parse the contents of the current Atom from the input stream.
        Create and populate the current Atom Object's sub-Atom Objects.
        @param mdsStream Reference to the Data Input Stream instance for the
               current media data.
        @return The size in bytes of the parsed atom.
        @see oracle.ord.media.annotator.utils.MADataInputStream
     */
    @Override
    public long parseAtom(MADataInputStream mdsStream) throws IOException{
        long lAtomSize=0;

        // Both fields are skipped together because neither is used.
        mdsStream.skipBytes(const_FlagsLength + const_VersionLength);

        // Get number of entries in the Sample Decription table.
        m_iNumEntries = mdsStream.readInt();

        // A zero or negative count parses no entries and leaves the sample entry list empty.
        for (int iSu=0;iSu<m_iNumEntries;iSu++) {

            // read Atom-Header
            int iHeaderSize=8;
            // A size of 1 means a 64-bit size follows the type code. For example, a 'uuid' entry
            // with a 64-bit size has a header of 8 + 8 + 16 = 32 bytes.
            long lSize=mdsStream.readInt();
            FourCC fccAtom =	mdsStream.readFourCC();
            if (lSize==1) {
                lSize= mdsStream.readLong();
                iHeaderSize+=8;
            }

            // A 'uuid' entry carries a 16-byte extended type after the header.
            if (fccAtom.intValue()==CONST.ATOMTYPE_uuid ) {
                mdsStream.skip(16L);
                iHeaderSize += 16;
            }

            lAtomSize+=lSize;

            // The header size is handed on so the entry knows how many of its lSize bytes have
            // already been read here.
            Mp4Atom atom=atomDispatcher(fccAtom, lSize, iHeaderSize);
            if (atom==null) {
                throw new IOException("Invalid Sample Entry:" + fccAtom.toString());
            }
            lAtomSize+=atom.parseAtom(mdsStream);
            m_vctAtoms.addElement(atom);
            // Every video entry overwrites the frame count, so the last one wins.
            if (atom instanceof VideoSampleEntry) {
                VideoSampleEntry videoSample =(VideoSampleEntry)atom;
                if (videoSample != null)
                    m_vFrameCount = videoSample.getFrameCount();
            }
        }
        return m_lAtomSize;

    }

    /**
     * Returns -1 when no video sample entry was parsed.
     */
    public int getVideoFrameCount() {
    	return m_vFrameCount;
    }
}
