package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 Manages the Mp4StszAtom object

 The following atoms are currently supported by this class and its descentants:

 No sub-atom.


 Overview over the Atom structure:

<pre>
  Box Type:    		 stsz
  Specified As: 		 SampleSizeAtom
                     ContainedBox: Sample Table Box ('stbl')
  Implementation: 	 Mp4StszAtom
</pre>

 Proposed Tags:

 Specific Identification    	Stored in attribute MEDIA_SAMPLE_COUNT
                             of the annotation's object.

 @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
 */
public class Mp4StszAtom extends Mp4Atom {
    private static final int const_iVersionLength=1;	///< Size in bytes of the Syntax version field
    private static final int const_iFlagsLength=3;		///< Size in bytes of the Syntax flags field
    /**
     * Non-zero means every sample has this size and no per-sample table follows.
     */
    private int m_iSampleSize;							///< Syntax iSampleSize
    private int m_iSampleCount;		                    ///< Syntax sample_count
    private Vector m_vSampleSizeTable;				    ///< Syntax iEntry_size[i]

    public int getSampleCount()
      {
        return m_iSampleCount;
      }
    /**
     * Constructor.
     * @param fcAtom Atom Type Code identifying the current Atom Object to
     *               be created.
     * @param lSize  Size in bytes of the current Atom Object to be created.
     * @param iHeaderSize Size in bytes of the current Atom's header.
     * @param mp4P Reference to the <code>Mp4Parser</code> instance for the
     *             current media data.
     */
    public Mp4StszAtom(FourCC fcAtom, long lSize, int iHeaderSize, Mp4Parser mp4P){
        super(fcAtom,lSize,iHeaderSize, mp4P);
    }


    /**
        Parse the contents of Mp4StszAtom.
        Skips the version and flags fields and populate the SampleSize table list with
        the samples size informations.
        @param mdsStream Reference to the Data Input Stream where the
                         SampleSize Atom data is.
     */
    @Override
    public long parseAtom(MADataInputStream mdsStream) throws IOException {
        // Skip the atoms heading
        mdsStream.startBlock(m_lSizeLeft);

        mdsStream.skipBytes(const_iVersionLength+ const_iFlagsLength);

        // The uniform size is read before the count because the count only decides the table
        // length when this value is 0.
        m_iSampleSize=mdsStream.readInt();
        m_iSampleCount=mdsStream.readInt();
        if(m_iSampleSize==0) {
            // Each table entry takes 4 bytes, and the room left is the body minus 4 bytes of
            // version/flags and 8 bytes of size and count. For example, m_lSizeLeft = 32 leaves 20
            // bytes, so at most 5 entries. The long cast keeps count*4 from overflowing an int. A
            // negative count passes the check but reads nothing.
            if((long)m_iSampleCount*4 > m_lSizeLeft-(const_iVersionLength+const_iFlagsLength+8))
                throw new IOException("Invalid sample count in stsz atom: " + m_iSampleCount);
            m_vSampleSizeTable= new Vector();
            for(int i=0;i<m_iSampleCount;i++){
                int iEntry_size=mdsStream.readInt();
                m_vSampleSizeTable.addElement(new Integer(iEntry_size));
            }
        }
        mdsStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }


    /**
       Return the currently parsed sample's size.
       @param iSampleNumber The Number of the Sample, of which we want the size to be returned.
       @return The currently parsed sample's size.
    */
    public int getSampleSizeFromNumber(int iSampleNumber) {
        // iSampleNumber is 1-based, so sample 1 maps to table element 0. An out-of-range number
        // makes Vector.elementAt throw.
        if(m_iSampleSize!=0) // if all samples has the same size.
            return m_iSampleSize;
        else
            return ((Integer)m_vSampleSizeTable.elementAt(iSampleNumber-1)).intValue();
        }

    /**
       Save this atom's stuff into an Annotation.
       @param ann Reference to the Annotation where the valuable information
            coming from the atom is stored.
    */
    @Override
    public void saveIntoAnnotation(Annotation ann){
       // MEDIA_SAMPLE_SIZE is written only for uniform sizes. MEDIA_SAMPLE_COUNT is always
       // written.
       if(m_iSampleSize!=0) // All samples has the same sampleSize.
          ann.setAttribute("MEDIA_SAMPLE_SIZE", new Integer(m_iSampleSize));

         // Just write the Sample Count
         ann.setAttribute("MEDIA_SAMPLE_COUNT", new Integer(m_iSampleCount));
    }


    @Override
    public void print() {
        super.print();
        if(m_iSampleSize!=0) {
            // All samples has the same sampleSize.
            print("+---------------------------------+\n"+
                  "| All Samples have size = "+m_iSampleSize+" bytes |\n"+
                  "+---------------------------------+");
        }
        else {
            // We have different sample size for each sample.
            Enumeration emSamplesSize=m_vSampleSizeTable.elements();
            int iSampleCount=1;
            String szBuffer="+-----------------------------+\n"+"| Sample Number | Sample Size |\n"+
                                "+-----------------------------+";
            print(szBuffer);
            while(emSamplesSize.hasMoreElements()) {
                int iSampleSize= ((Integer)emSamplesSize.nextElement()).intValue();
                szBuffer="| \t"+iSampleCount+"\t"+"| \t"+iSampleSize+"\t |";
                print(szBuffer);
                ++iSampleCount;
            }
            print("+-----------------------------+");
        }
    }
}
