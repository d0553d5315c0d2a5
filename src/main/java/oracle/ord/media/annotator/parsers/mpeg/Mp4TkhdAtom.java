package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 Manages the Mp4TkhdAtom object

 The following atoms are currently supported by this class and its descentants:

 No sub-atom.


 Overview over the Atom structure:

<pre>
  Box Type:    		 tkhd
  Specified As: 		 TrackHeaderAtom
                     ContainedBox: Track Box ('trak')
  Implementation: 	 Mp4TkhdAtom
</pre>

  Proposed Tags:

 Specific Identification    	Stored in attributes MEDIA_TRACK_ID and MP4_ES_ID
                             of the annotation's object.

 @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
 */
public class Mp4TkhdAtom extends Mp4Atom {
    /**
     * Version 0 selects the 32-bit time and duration layout. Any other value selects the 64-bit
     * layout.
     */
    private byte m_cVersion;
    private Date m_dCreationTime;             // This field's datatype is really '32-bit unsigned int' or
                                              // 64-bit unsigned int, but Date is used to store this information
                                              // to make the decoding easier.
    private Date m_dModificationTime;
    private int m_iTrackID;
    private long m_lDuration;


    public Mp4TkhdAtom(FourCC fcAtom, long lSize, int iHeaderSize, Mp4Parser mp4P){
        super(fcAtom,lSize,iHeaderSize, mp4P);
    }

    @Override
    public long parseAtom(MADataInputStream mdsStream) throws IOException {
        // Skip the atoms heading
        mdsStream.startBlock(m_lSizeLeft);
        // One version byte is followed by 3 flag bytes, which are skipped.
        m_cVersion=mdsStream.readByte();
        mdsStream.skipBytes(3);
        // Version 0 reads 4+4+4+4+4 = 20 bytes here, while the other layout reads 8+8+4+4+8 = 32
        // bytes.
        if(m_cVersion==0)
            {
                // 32-bit times and duration.
                m_dCreationTime=mdsStream.readDate();
                m_dModificationTime=mdsStream.readDate();
                m_iTrackID=mdsStream.readInt();
                mdsStream.skipBytes(4);// Four reserved bytes follow the track ID
                // Duration in Movie timescale units
                m_lDuration=mdsStream.readInt();
            }
        else
            {
                // 64-bit times and duration.
                m_dCreationTime=mdsStream.readDateLong();
                m_dModificationTime=mdsStream.readDateLong();
                m_iTrackID=mdsStream.readInt();
                mdsStream.skipBytes(4);// Four reserved bytes follow the track ID
                // Duration in Movie timescale units
                m_lDuration=mdsStream.readLong();

            }
        // The 60 trailing bytes are the same in both layouts, giving a body of 84 bytes for
        // version 0 and 96 bytes otherwise.
        mdsStream.skipBytes(60);  // skip the remaining fields of the track header.
        mdsStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
   This method has to store all valuable information into an encapsulating
   Annotation-Object.

   @param ann Reference to the Annotation where the valuable information coming from the atom is stored.
    */
    @Override
    public void saveIntoAnnotation(Annotation ann){
        // A null annotation is only reported, and nothing is stored.
        if(ann==null) {
            this.print("Annotation is null");
            return;
        }
        // The same track ID is stored under both attribute names.
        ann.setAttribute("MEDIA_TRACK_ID",new Integer(m_iTrackID));
        ann.setAttribute("MP4_ES_ID",new Integer(m_iTrackID));
    }

    @Override
    public void print() {
        super.print();
        String String2Print=
                "\t Version: \t\t"+m_cVersion+"\n"+
                "\t Creation Time: \t"+m_dCreationTime+"\n"+
                "\t Modification Time: \t"+m_dModificationTime+"\n"+
                "\t Track ID: \t\t"+m_iTrackID+"\n"+
                "\t Duration: \t\t"+m_lDuration+"\n";

            print(String2Print);
    }
}
