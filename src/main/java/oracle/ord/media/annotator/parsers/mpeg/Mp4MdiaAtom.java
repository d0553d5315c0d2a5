/*
 * Represents a track's media container. Its dispatcher builds typed objects for the mdhd, hdlr and
 * minf children and keeps them, and hands any other child to a leaf atom. For video annotations it
 * derives a frame rate from the header's time scale and duration together with sample counts found
 * under minf, then defers to the base class for the rest. checkMandatoryAtoms rejects the track
 * when any of the three children is missing.
 */
package oracle.ord.media.annotator.parsers.mpeg;


import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Media Atom
 */
public class Mp4MdiaAtom extends Mp4Atom
{
  private Mp4MdhdAtom m_mdhdAtom;
  private Mp4HdlrAtom m_hdlrAtom;
  private Mp4MinfAtom m_minfAtom;

  public Mp4MdiaAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);
    m_mdhdAtom = null;
    m_hdlrAtom = null;
    m_minfAtom = null;
  }

  Mp4HdlrAtom getHdlrAtom ()
  {
    return m_hdlrAtom;
  }

  Mp4MinfAtom getMinfAtom ()
  {
    return (m_minfAtom);
  }

  protected Mp4Atom atomDispatcher (FourCC fccAtom, long lAtomSize,
    int iHdrSize)
  {
    Mp4Atom maNewAtom = null;

    // If a child type occurs more than once, the field keeps the last one created.
    switch (fccAtom.intValue ())
    {
      case CONST.ATOMTYPE_hdlr:
        maNewAtom = new Mp4HdlrAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_hdlrAtom = (Mp4HdlrAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_mdhd:
        maNewAtom = new Mp4MdhdAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_mdhdAtom = (Mp4MdhdAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_minf:
        maNewAtom = new Mp4MinfAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_minfAtom = (Mp4MinfAtom)maNewAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    return (maNewAtom);
  }

  public void saveIntoAnnotation (Annotation annInst)
  {
    if ("Mp4VideoAnn".equals (annInst.getName ()))
    {
      long lFPS = -1;

      //
      // Save the frame rate of this video.  The timescale is just the
      // denominator (see mdia atom header). So to find the number of
      // frames/second, we must multiply by iNumerator and divide by
      // the duration
      //
      Mp4StszAtom stszAtom = m_minfAtom.getStblAtom().getStszAtom();
      Mp4StsdAtom stsdAtom = m_minfAtom.getStblAtom().getStsdAtom();
      int iNumerator = stszAtom.getSampleCount();
      int iNumerator2 = stsdAtom.getVideoFrameCount();

      // The rate is written only when all three inputs are positive, which also keeps the divisor
      // nonzero.
      if ((iNumerator > 0) && (m_mdhdAtom.m_lDuration > 0) &&
          (iNumerator2 > 0))
      {
        // The cast to long makes the multiplication run in 64 bits. For example, a time scale of
        // 600, 300 samples, one frame per sample and a duration of 6000 give 600 * 300 * 1 / 6000
        // = 30, and integer division drops any fraction.
        lFPS = ((long)m_mdhdAtom.m_iTimeScale * iNumerator * iNumerator2) /
            m_mdhdAtom.m_lDuration;

        annInst.setAttribute ("VIDEO_FRAME_RATE", new Long (lFPS));
      }
    }

    super.saveIntoAnnotation (annInst);
  }

  protected void checkMandatoryAtoms () throws java.io.IOException
  {
    //
    // The mdhd atom must be present
    //
    if (m_mdhdAtom == null){
      throw new java.io.IOException ("Missing mdhd atom in mdia atom");
    }else
      m_mdhdAtom.checkMandatoryAtoms ();

    //
    // The minf atom must be present
    //
    if (m_minfAtom == null){
      throw new java.io.IOException ("Missing minf atom in mdia atom");
    }else
      m_minfAtom.checkMandatoryAtoms ();

    //
    // The hdlr atom must be present
    //
    if (m_hdlrAtom == null){
      throw new java.io.IOException ("Missing hdlr atom in mdia atom");
    }else
      m_hdlrAtom.checkMandatoryAtoms ();
  }
}
