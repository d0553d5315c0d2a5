package oracle.ord.media.annotator.parsers.mov;


import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Media atom of a track. It dispatches its children and adds the frame rate for video media.
 */
public class mdiaAtom extends Atom
{
  // children
  private mdhdAtom m_mdhdAtom       = null;  // Not hierarchical
  private hdlrAtom m_hdlrAtom       ;
  private minfAtom m_minfAtom       ;
  private udtaAtom m_udtaAtom       ;

  // parent
  private trakAtom m_trakAtom;

  public hdlrAtom getHdlr()
  {
    return m_hdlrAtom;
  }
  
  public mdiaAtom( FourCC fccAtom, int iAtomSize, QtParser qtp, trakAtom objParTrak)
  {
    super(fccAtom, iAtomSize, qtp);
    // Will need to hold onto parent trak to interrogate another branch
    // in the tree.
    this.m_trakAtom = objParTrak;
  }

  @Override
  protected Atom AtomDispatcher(FourCC fccType, int iAtomSize)
  {
     switch ( fccType.intValue() )
     {
       case CONST.ATOMTYPE_mdhd:
                  m_mdhdAtom = new mdhdAtom( fccType, iAtomSize, m_qtp);
                  return m_mdhdAtom;
       case CONST.ATOMTYPE_hdlr:
                  m_hdlrAtom = new hdlrAtom( fccType, iAtomSize, m_qtp);
                  return m_hdlrAtom;
       case CONST.ATOMTYPE_minf:
                  // minf reads the media subtype from hdlr in its constructor, so hdlr must come
                  // first. Out-of-order input is only reported, and parsing goes on.
                  if ( m_hdlrAtom == null )
                     m_sStatus.ReportError((short) 1, new java.io.IOException( "Reached minf before hdlr" ));
                  m_minfAtom = new minfAtom( fccType, iAtomSize, m_qtp, this);
                  return m_minfAtom;
       case CONST.ATOMTYPE_udta:
                  m_udtaAtom = new udtaAtom( fccType, iAtomSize, m_qtp);
                  return m_udtaAtom;
       default:
         return new LeafAtom( fccType, iAtomSize, m_qtp);
     }
  }

  /**
   * Requires that an mdhd child was dispatched, because m_mdhdAtom stays null otherwise.
   */
  public int GetTimeScale()
  {
     return m_mdhdAtom.m_iTimeScale;
  }

  int getTrackID()
  {
     return m_trakAtom.getTrackID();
  }
  
  hdlrAtom getHeaderAtom()
  {
    return this.m_hdlrAtom;
  }
  /**
  * Stores the frame rate for video media, then the attributes of the children.
  * @param ann The Annotation object.
  */
  @Override
  public void SaveIntoAnnotation(Annotation ann)
  {
     // If we have video then we should process the frame rate,
     // derived from mdhd and the stts.
    FourCC fccSubtype = m_hdlrAtom.GetCompType();
    if((fccSubtype).equals(CONST.HDLRTYPE_mhlr))
    {
      fccSubtype = m_hdlrAtom.GetCompSubtype();
      // Only the 'MPEG' and 'vide' subtypes get a frame rate; others go straight to the children.
      switch (fccSubtype.intValue())
      {
        case CONST.MEDIATYPE_MPEG:
        case CONST.MEDIATYPE_vide:
          AnnotateFrameRate(ann);
          break;
      }
    }
    super.SaveIntoAnnotation(ann);
    return;
  }

  private void AnnotateFrameRate( Annotation ann )
  {
    // The frame rate is derived from the stts of this track's stbl.
    sttsAtom sttsAtom;
    stblAtom objstblAtom;
    objstblAtom = m_minfAtom.GetstblAtom();
    sttsAtom = objstblAtom.GetsttsAtom();

    if(sttsAtom == null)
      return;
    int iDuration = sttsAtom.GetSampleDuration();
    // -1 from the stts means there is no usable sample duration, so no frame rate is set.
    if(iDuration == -1)
      return;
    
    // Integer division, e.g. 600 / 20 = 30 and 2997 / 100 = 29.
    long iFrameRate = m_mdhdAtom.m_iTimeScale/iDuration;
    ann.setAttribute( "VIDEO_FRAME_RATE",
                      new Long(iFrameRate));
  }
}
