package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 Manages the Mp4SttsAtom object

 The following atoms are currently supported by this class and its descentants:

 No sub-atom.


 Overview over the Atom structure:

<pre>
  Box Type:    		 stts
  Specified As: 		 DecodingTimeToSampeAtom
                     ContainedBox: Sample Table Box ('stbl')
  Implementation: 	 Mp4SttsAtom
</pre>

 @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
 */
public class Mp4SttsAtom extends Mp4Atom {
    private static final int const_iVersionLength=1;            ///< Size in bytes of the Syntax version field
    private static final int const_iFlagsLength=3;              ///< Size in bytes of the Syntax flags field

    private Vector m_vSampleRateTable;				            ///< Ratio sample_count / sample_delta of each entry

    /**
     * Constructor.
     * @param fcAtom Atom Type Code identifying the current Atom Object to
     *               be created.
     * @param lSize  Size in bytes of the current Atom Object to be created.
     * @param iHeaderSize Size in bytes of the current Atom's header.
     * @param mp4P Reference to the <code>Mp4Parser</code> instance for the
     *             current media data.
     */
    public Mp4SttsAtom(FourCC fcAtom, long lSize, int iHeaderSize, Mp4Parser mp4P){
        super(fcAtom,lSize,iHeaderSize, mp4P);
    }

    /**
        Parse the contents of Mp4SttsAtom and populate the SampleRate table list with
        the samples rate informations.
        @param mdsStream Reference to the Data Input Stream where the
         Decoding Time To Sample Atom data is.
     */
    @Override
    public long parseAtom(MADataInputStream mdsStream) throws IOException {

        // Skip the atoms heading
        mdsStream.startBlock(m_lSizeLeft);

        mdsStream.skipBytes(const_iVersionLength+ const_iFlagsLength);

        // The entry count is read before the table so it can be checked against the bytes left in
        // the atom.
        int iEntryCount=mdsStream.readInt();
        // Each entry takes 8 bytes (count and delta), and the room left is the body minus 4 bytes
        // of version/flags and 4 bytes of entry count. For example, m_lSizeLeft = 24 leaves 16
        // bytes, so at most 2 entries. The long cast avoids int overflow.
        if((long)iEntryCount*8 > m_lSizeLeft-(const_iVersionLength+const_iFlagsLength+4))
            throw new IOException("Invalid entry count in stts atom: " + iEntryCount);
        // Rebuilt on every parse. Because entries are skipped below, the table can end up shorter
        // than iEntryCount.
        m_vSampleRateTable= new Vector();
        for(int iSampleCountI=0;iSampleCountI<iEntryCount;iSampleCountI++) {
              int iSampleCount=mdsStream.readInt();
              int iSampleDelta= mdsStream.readInt();
              // For example, a count of 100 with a delta of 1000 stores 0.1.
              if(iSampleDelta>0)    // Skip entries without a positive delta to avoid dividing by zero.
                m_vSampleRateTable.addElement(new Float(1.0*iSampleCount/iSampleDelta));
        }

        mdsStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
       Stores nothing for this atom.
       @param ann Reference to the Annotation.
    */
    @Override
    public void saveIntoAnnotation(Annotation ann){

    }

    @Override
    public void print() {
        super.print();
    }
}
