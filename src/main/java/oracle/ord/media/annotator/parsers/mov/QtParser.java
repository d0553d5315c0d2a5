package oracle.ord.media.annotator.parsers.mov;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

/**
 * Quick Time parser
 *
 */


public class QtParser extends Parser
{
    private Vector m_vctAtoms = new Vector(); /*storage for the parsed outer qt atoms */
    private Vector m_vctStbls = new Vector(); /*storage for the stbl atoms for reference */
    private Vector m_vctSerqt = new Vector(); /*storage for the sorted sample extraction requests */

    private SampleAnnsInTracks m_textSampleAnnsInTracks = null;

    private long   m_lBytesRead = 0;    /* total size of the parsed outer atoms */
    private boolean m_bFoundMoov = false; /* set once a moov atom has been found */

    private mdatAtom m_mdatAtom = null;

    private Status m_stts = Status.getStatus();

    public QtParser()
    {
        super();
    }

    /**
     * Parses the file outer atom by outer atom until the end of the stream
     * or until parsing is suspended, then saves the result into the annotation.
     * @throws ParserException
     */
    public void parse() throws ParserException
    {

        while(true){
            try {
                /* try and fetch a new atom to parse */
                m_madisResource.mark(1);
                m_madisResource.readByte();
                m_madisResource.reset();

            } catch (EOFException ex) {
                break;
            } catch (IOException ex) {
                throw new ParserException("Cannot read from the input stream", ex);
            }


            try {

                Atom atm = Atom.CreateOuterAtom(m_madisResource,this);
                m_lBytesRead += atm.ParseAtom(m_madisResource);

                m_vctAtoms.addElement(atm);

            } catch ( ParsingSuspended ex) {
                break;
            } catch (IOException ex) {
                /*parse did not complete*/
                m_sStatus.ReportError((short) 1, ex);
                throw new ParserException("ParseAtom failed");
            }

        }



        /* the atoms are now populated with the corresponding parse models of parts of the file, finalize saving */
        saveToAnnotation();
        Print();

    }

    /**
     * See superclass
     */
    public void saveToAnnotation() {

        Enumeration e = m_vctAtoms.elements();

        while(e.hasMoreElements())
        {
            Atom atm = (Atom) e.nextElement();
            atm.setAnnotationFactory(m_annFactory);
            atm.SaveIntoAnnotation(m_annInst);
        }
    }



    /**
     * See superclass
     */
    public boolean isExtractable(Annotation ann) {
        if (ann.getName().equals("TextAnn") == false) {
            return false;
        }
        Integer trackid = (Integer) ann.getAttribute("MEDIA_TRACK_ID");
        if (trackid == null) {
            return false;
        }
        if (areSamplesExtractedFromMdat() && m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved(trackid) ) {
            // check if operation has been performed for the same track at least once!
            return false;
        }
        try {
            return m_pd.isEnabledAndExecutable("ExtractTextTrack");
        } catch (DescriptorException ex) {
            return false;
        }
    }

    public void extractSamples() throws ParserException {

        OperationDesc op = m_pd.getOperationDesc("ExtractTextTrack");

        boolean isEnabled;
        try {
            isEnabled = op.isEnabled();
        } catch (DescriptorException ex) {
            throw new ParserException("Cannot check operation status",ex);
        }

        if (isEnabled == true) {
            if (m_annInst.getDescriptor().getProperty("Name").equals("TextAnn") == false) {
                throw new ParserException("QtParser can only extract from text tracks");
            }

            if (areSamplesExtractedFromMdat() == false) {
                extractSamplesFromMdat();
            }

            Integer trackid = (Integer) m_annInst.getAttribute("MEDIA_TRACK_ID");
            Vector samples = m_textSampleAnnsInTracks.remove( trackid );
            if (samples != null) {
                Enumeration e = samples.elements();
                while (e.hasMoreElements()) {
                    m_annInst.addSubAnnotation( (Annotation) e.nextElement());
                }
            } else {
                // Here we know that either:
                // 1. samples extracted from mdat
                // 2. sample anns of track have been removed
                if (m_textSampleAnnsInTracks.isSampleAnnsOfTrackRemoved(trackid) == true) {
                    throw new ParserException("QtParser can't extract from the same track twice");
                }
            }
        }
    }

    /**
     * extracts samples from mdat
     * @throws ParserException
     */
    private void extractSamplesFromMdat() throws ParserException {

        // Step 1: init sample extraction requests
        initSampleExtractionRequests();

        // Step 2: extract samples
        try {
            m_mdatAtom.setAnnotationFactory(m_annFactory);
            m_mdatAtom.ParseAtom(m_madisResource);
        } catch (IOException ex) {
            // Parsing mdat failed.
            throw new ParserException("Error while parsing mdat");
        }
    }

    /**
     * Create sample extraction requests from stbl atoms
     * For every sample of every text track create one SampleExtractionRequest
     */
    private void initSampleExtractionRequests() {

        Enumeration e = m_vctStbls.elements();
        while (e.hasMoreElements())
          {
            stblAtom st=(stblAtom)e.nextElement();
            st.setAnnotationFactory(m_annFactory);

            int samplesTimeScale=st.getTimeScale();
            Integer trackId = new Integer( st.getTrackID() );

            // Extract only text tracks
            if (st.hasMediaType(CONST.MEDIATYPE_text))
              {
                stscAtom stsc = st.GetstscAtom();
                stcoAtom stco = st.GetstcoAtom();
                stszAtom stsz = st.GetstszAtom();
                sttsAtom stts = st.GetsttsAtom();

                int currentSampleNumber = 1;
                Enumeration f = stsc.GetSampleToChunkTable().elements();

                stscAtom.SampleToChunkEntry currentSampleToChunkEntry = null;
                stscAtom.SampleToChunkEntry nextSampleToChunkEntry = null;

                currentSampleToChunkEntry = (stscAtom.SampleToChunkEntry)f.nextElement();
                Vector chunkOffsetTable = stco.GetChunkOffsetTable();


                do
                  {
                    int currentChunkNumber = 0;
                    int numberOfChunksInRun=0;

                    currentChunkNumber = currentSampleToChunkEntry.GetFirstChunk();
                    if (f.hasMoreElements())
                      {
                        nextSampleToChunkEntry = (stscAtom.SampleToChunkEntry)f.nextElement();
                        numberOfChunksInRun = nextSampleToChunkEntry.GetFirstChunk() - currentChunkNumber;
                      }
                    else
                      {
                        // we are at the last run
                        numberOfChunksInRun = chunkOffsetTable.size() - currentChunkNumber + 1;
                      }
                    int numberOfSamplesPerChunkInRun = 0;
                    numberOfSamplesPerChunkInRun = currentSampleToChunkEntry.GetSamplesPerChunk();

                    for (int j = 0; j < numberOfChunksInRun; j++)
                      {
                        int chunkOffset = 0;

                        // get the chunk offset
                        chunkOffset = ((Integer)chunkOffsetTable.elementAt(currentChunkNumber + j - 1)).intValue();

                        // check for the samples
                        for(int k = 0; k < numberOfSamplesPerChunkInRun; k++)
                          {
                            int sizeOfSample = 0;


                            // get the size of the sample
                            sizeOfSample = stsz.GetSampleSizeFromNumber(k + currentSampleNumber);

                            int tsss, sm;
                            tsss = stts.GetSampleStartTime(k + currentSampleNumber);
                            sm = stts.GetSampleDuration(k + currentSampleNumber);

                            SampleExtractionRequest sreqt = new SampleExtractionRequest(tsss,sm,chunkOffset,sizeOfSample, samplesTimeScale, trackId);
                            /*save the sample chronologically/sorted*/
                            SampleExtractionRequest.AddSortedRequest(m_vctSerqt, sreqt);
                            // the next sample of the chunk follows this one
                            chunkOffset += sizeOfSample;
                          }
                        currentSampleNumber += numberOfSamplesPerChunkInRun;
                      }

                    currentSampleToChunkEntry = nextSampleToChunkEntry;
                    nextSampleToChunkEntry = null;


                  }
                while (currentSampleToChunkEntry != null);
              }
          }
    }



    public void Print()
    {
        Enumeration e = m_vctAtoms.elements();

        while(e.hasMoreElements())
        {
            Atom atm = (Atom) e.nextElement();
            atm.Print();
        }
    }

    /*stbl atoms collected while parsing */
    public Vector getStbls(){
        return m_vctStbls;
    }

    /*sorted sample extraction requests */
    public Vector getSerqt(){
        return m_vctSerqt;
    }

    public void setBMoovFound()
    {
        m_bFoundMoov = true;
    }

    public boolean getBMoovFound()
    {
        return m_bFoundMoov;
    }

    public long getBytesRead()
    {
        return m_lBytesRead;
    }

    public void setMdat(mdatAtom mdat)
    {
        m_mdatAtom = mdat;
    }


    // Sample Annotations handling


    /*
     * Text sample annotations grouped by track id.
     * This implementation of QT parser extracts all samples when the first
     * req for samples extraction/removal arrives.
     * The ids of tracks whose samples were already handed out are kept
     * so the same samples are not handed out twice.
     */
     static class SampleAnnsInTracks {

         // Holds the sample annotations for each trackId
         private Hashtable m_htSampleAnnsInTracks = new Hashtable();

         // this way we hold the track ids of the tracks that have been removed
         private Vector m_vctTracksRemoved = new Vector();

          boolean isSampleAnnsOfTrackRemoved(Integer trackId)
          {
              return ( m_vctTracksRemoved.contains(trackId) );
          }

         // removes and returns the samples of a track, or null if there are none
         public Vector remove(Integer trackId)
         {
             Vector samples = (Vector) m_htSampleAnnsInTracks.remove(trackId);
             if (samples != null) {
                 m_vctTracksRemoved.addElement(trackId);
             }
             return samples;
         }

         public void put(Integer trackId, Annotation ann) {

             Vector samplesOfTrackid = (Vector) m_htSampleAnnsInTracks.get(trackId);
             if (samplesOfTrackid == null ) {
                 samplesOfTrackid = new Vector();
                 m_htSampleAnnsInTracks.put(trackId, samplesOfTrackid);
             }
             samplesOfTrackid.addElement(ann);
         }

     }

     void setTextSamplesForAllTrakcs( SampleAnnsInTracks     textSampleAnnsInTracks ) {

         this.m_textSampleAnnsInTracks = textSampleAnnsInTracks;

     }

     private boolean areSamplesExtractedFromMdat() {
         /*
          * If samples already extract the m_textSampleAnnsInTracks is NOT null.
          */
         return m_textSampleAnnsInTracks != null;
     }

     // special ex class when suspend aka skip the rest parsing ooccurs in this parser
     public static class ParsingSuspended extends IOException  {

    public ParsingSuspended() {
        super();
    }

    public ParsingSuspended(String s) {
        super("Parsing Suspended: " + s);
    }
}

     /**
      * provide internal access to the string charset conversion method
      * @param b byte array to conert to string
      * @return string after conversion
      */
      String createStringWithStreamEncoding(byte[] b) {
            return m_madisResource.createStringWithStreamEncoding(b);
        }
}
