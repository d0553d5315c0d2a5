/*
 * Represents the movie container. Creating it registers a progress task sized to the atom and
 * marks the parser as having found a movie atom. Its dispatcher keeps typed objects for mvhd and
 * the track, records iods as a leaf, and advances the progress task past each child as it is
 * dispatched. checkMandatoryAtoms requires a track and then an mvhd, and saveIntoAnnotation adds
 * the file format unless one is already present.
 */
package oracle.ord.media.annotator.parsers.mpeg;


import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Movie (container) Atom
 */
public class Mp4MoovAtom extends Mp4Atom
{
  private Mp4MvhdAtom m_mvhdAtom;
  /**
   * Only the most recently dispatched trak is kept, so with several tracks the earlier ones cannot
   * be reached through getTrakAtom.
   */
  private Mp4TrakAtom m_trakAtom;
  private Mp4Atom m_iodsAtom;     // object descriptor atom

  private AnnTaskManager m_annTaskMan;

  Mp4TrakAtom getTrakAtom ()
  {
    return m_trakAtom;
  }

  public Mp4MoovAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);

    m_mvhdAtom = null;
    m_trakAtom = null;
    m_iodsAtom = null;

    //
    // Extablish the subtasks for the moov atom
    //
    m_annTaskMan = m_mp4p.getAnnTaskManager ();
    m_annTaskMan.setTask (0, (int)m_lAtomSize);
    m_annTaskMan.setTaskCurrent (m_iHdrSize, "Parsing moov atom resources");

    //
    // Keep track of when this atom is found
    //
    m_mp4p.setBMoovFound();
  }

  protected Mp4Atom atomDispatcher (FourCC fccAtom, long lAtomSize,
    int iHdrSize)
  {
    Mp4Atom maNewAtom = null;

    switch (fccAtom.intValue ())
    {
      case CONST.ATOMTYPE_iods:
        //
        // Do not dispatch yet, just create the object since it is
        // non-interesting.
        //
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_iodsAtom = maNewAtom;
        break;

      case CONST.ATOMTYPE_mvhd:
        maNewAtom = new Mp4MvhdAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_mvhdAtom = (Mp4MvhdAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_trak:
        maNewAtom = new Mp4TrakAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_trakAtom = (Mp4TrakAtom)maNewAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    //
    // Update the annotation manager
    //
    long ltmp = m_lAtomSize - m_lSizeLeft + lAtomSize;
    m_annTaskMan.setTaskCurrent ((int)ltmp);

    if (ltmp >= m_lAtomSize)
    {
      m_annTaskMan.done ();
    }

    return (maNewAtom);
  }

  protected void checkMandatoryAtoms () throws java.io.IOException
  {
    //
    // One trak atom must be present
    //
    if (m_trakAtom == null){
      throw new java.io.IOException ("Missing trak atom in moov atom");
    }else
      m_trakAtom.checkMandatoryAtoms ();

    //
    // There must be one mvhd atom present
    //
    if (m_mvhdAtom == null){
      throw new java.io.IOException ("Missing mvhd atom in moov atom");
    }else
      m_mvhdAtom.checkMandatoryAtoms ();
  }

  public void saveIntoAnnotation (Annotation annInst)
  {
    // A format value that was set earlier is left unchanged.
    if (annInst.getAttribute ("MEDIA_SOURCE_FILE_FORMAT") == null)
    {
      annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT", "Mp4 File Format");
      annInst.setAttribute ("MEDIA_SOURCE_FILE_FORMAT_CODE", "MP4");
    }

    super.saveIntoAnnotation (annInst);
  }
}
