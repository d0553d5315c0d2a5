package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 Manages atoms derived from the Track Atom

 The following atoms are currently supported by this class and its descendants:

 Mp4TkhdAtom, Mp4MdiaAtom, Mp4LeafAtom.


 Overview over the Atom structure:

<pre>
  Box Type:    		 trak
  Specified As: 		 TrackBox
                     ContainedBox: Movie Box ('moov')
  Implementation: 	 Mp4TrakAtom
</pre>

 @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
 @see oracle.ord.media.annotator.parsers.mpeg.Mp4MdiaAtom
 @see oracle.ord.media.annotator.parsers.mpeg.Mp4TkhdAtom
 @see oracle.ord.media.annotator.parsers.mpeg.Mp4LeafAtom
 */
public class Mp4TrakAtom extends Mp4Atom {
    /**
     * Both fields are set by atomDispatcher. A repeated 'tkhd' or 'mdia' replaces the earlier
     * reference.
     */
    private Mp4TkhdAtom m_tkhdAtom=null;
    private Mp4MdiaAtom m_mdiaAtom=null;

    Mp4MdiaAtom getMdiaAtom()
    {
        return m_mdiaAtom;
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
    public Mp4TrakAtom(FourCC fcAtom, long lSize, int iHeaderSize, Mp4Parser mp4P){
        super(fcAtom,lSize,iHeaderSize, mp4P);
    }

    /**
        This method selects the factory method according to the atom type

        Its now  implemented as big switch-construction.


        Acceptable atom types are:

        <br>'tkhd': =>Track Header Atom
        <br>'mdia': =>Media Atom
        <br>other   => Mp4LeafAtom


        @param fcAtomType Four Character Type Code of Atom
        @param lSize size in bytes of the new Atom Object
        @param iHeaderSize Size in bytes of the atom-header.
        @return a pointer to the new created atom-object.

        @see oracle.ord.media.annotator.parsers.mpeg.Mp4LeafAtom
        @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom
        @see oracle.ord.media.annotator.parsers.mpeg.Mp4TkhdAtom
        @see oracle.ord.media.annotator.parsers.mpeg.Mp4MdiaAtom
     */
    @Override
    protected Mp4Atom atomDispatcher(FourCC fcAtomType, long lSize, int iHeaderSize) {

        // Unknown child types become leaf atoms, so a track never rejects a child, unlike the
        // sample description atom.
        switch (fcAtomType.intValue()) {

            case CONST.ATOMTYPE_tkhd: {
                m_tkhdAtom = new Mp4TkhdAtom(fcAtomType , lSize, iHeaderSize, m_mp4p );
                return m_tkhdAtom;
            }
            case CONST.ATOMTYPE_mdia: {
                m_mdiaAtom = new Mp4MdiaAtom(fcAtomType , lSize, iHeaderSize, m_mp4p );
                return m_mdiaAtom;
            }
            default:
                return new Mp4LeafAtom(fcAtomType, lSize, iHeaderSize, m_mp4p );
        }
    }

   /**
      This method has to store all valuable information in the specified Annotation Object.

      @param ann, The Annotation object where all data will be stored.
    */
    @Override
    public void saveIntoAnnotation(Annotation ann){
        Annotation annTrack=null;
        // Without a sample description there is nothing to store for this track
        Mp4StsdAtom stsdAtom = m_mdiaAtom.getMinfAtom().getStblAtom().getStsdAtom();
        if (stsdAtom == null)
          return;

        // Entries are scanned in file order.
        Enumeration em=stsdAtom.getSampleEntries().elements();

        while(em.hasMoreElements()) {
            Mp4Atom atTemp=(Mp4Atom)em.nextElement();

            // Leaf atoms created for hint tracks carry no media type and are passed over.
            if(!(atTemp instanceof Mp4SampleEntry))
                continue;

            // Media types 0, 1 and 2 choose the audio, visual and video track annotations. Other
            // values create nothing and the scan continues.
            switch (((Mp4SampleEntry)atTemp).getMediaType()) {
                case 0: {
                    annTrack=createSubAnnotation(ann, "Mp4AudioAnn");
                    break;
                }
                case 1: {
                    annTrack=createSubAnnotation(ann, "Mp4VisualAnn");
                    break;
                }
                case 2: {
                    annTrack=createSubAnnotation(ann, "Mp4VideoAnn");
                    break;
                }
                default: {
                    break; // We do nothing in this case. This can happen for some formats -> Just ignore it!
                }
            }
            // The first entry with a known media type decides the track annotation.
            if(annTrack!=null) {
                break; // to make sure, that only one annotation is created.
            }
        }

        if(annTrack==null) // We didn't find a sample entry ->we can't store any sub information
        {
            return;
        }

        // Sub-atoms write into the track annotation, not the parent. Only MEDIA_LANGUAGE is copied
        // up to the parent afterwards.
        super.saveIntoAnnotation(annTrack); // Let the sub-atoms store their data into the track annotation.
        // Save the language from the annotationTrack to the
        //MEDIA_LANGUAGE in the MPEG-Annotation.

        Object objTempValue=annTrack.getAttribute("MEDIA_LANGUAGE");

        if(objTempValue!=null)
            ann.setAttribute("MEDIA_LANGUAGE", objTempValue);
    }

    /**
        Check if all required Atoms are available.
        @see oracle.ord.media.annotator.parsers.mpeg.Mp4Atom#checkMandatoryAtoms()
     */
    @Override
    protected void checkMandatoryAtoms() throws IOException {
        // Each required child is checked for presence and then asked to check its own children,
        // 'tkhd' before 'mdia'.
        if (m_tkhdAtom==null) {
            throw new IOException("Missing tkhd atom in trak atom");
        }
        m_tkhdAtom.checkMandatoryAtoms();

        if (m_mdiaAtom==null) {
            throw new IOException("Missing mdia atom in trak atom");
        }
        m_mdiaAtom.checkMandatoryAtoms();
    }


    /**
    This method is used for the creation of an annotation belonging to the
    current track.
    @return reference to an annotation Object.
    */

    private Annotation createSubAnnotation(Annotation ann, String szMediaName) {
        // If the factory fails, the error is reported and null is returned, so the caller keeps
        // scanning the remaining sample entries.
        Annotation annTrack=null;
        try {
            annTrack=m_annFactory.createAnnotationByName(szMediaName);
        }
        catch (AnnotationFactoryException afe){
            m_sStatus.ReportError((short) 0,afe);
        }
        // The track annotation is attached to the parent before the sub-atoms fill it.
        ann.addSubAnnotation(annTrack);
        return annTrack;
    }
}
