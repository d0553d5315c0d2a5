package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Quicktime container atom
 */
public class moovAtom extends Atom
{
  private mvhdAtom m_mvhdAtom; 
  private cmovAtom m_cmovAtom; //optional
  private trakAtom m_trakAtom;
  private udtaAtom m_udtaAtom;
  private ctabAtom m_ctabAtom;

  /**
   * These initializers run after the Atom constructor, so they rely on m_qtp being set there.
   */
  private Vector m_vctStbls = m_qtp.getStbls();

  private AnnTaskManager m_annTaskMan = m_qtp.getAnnTaskManager();
  /**
   * Starts at 8 to count the moov header bytes.
   */
  private int m_iSizeRead = 8; //Main atom
  
   // constructor invokes base class and starts the progress task for the moov atom.
   // The parent directly knows about some atoms, other atoms are also permissable.
  public moovAtom(FourCC fccAtom, int iAtomSize, QtParser qtp)
  {
    super(fccAtom, iAtomSize, qtp);
    // In ProgressBar mode, set the task parameters.
    m_annTaskMan.setTask(0, m_iAtomSize); // Entire range of moov.
    m_annTaskMan.setTaskCurrent(8, "Parsing moov atom resources"); // First work step done.
    // Must be set when moov is seen, because a later mdat checks this flag to suspend parsing.
    m_qtp.setBMoovFound(); // Tell the qtparser that moov atom has been found, allowing us to parse mdat if present.
  }

  @Override
  protected Atom AtomDispatcher(FourCC fccType, int iAtomSize)
  {
    Atom atom;
    switch (fccType.intValue())
    {
      case CONST.ATOMTYPE_clip:
        atom = new clipAtom(fccType, iAtomSize, m_qtp);
        break;
      case CONST.ATOMTYPE_mvhd:
        m_mvhdAtom = new mvhdAtom(fccType, iAtomSize, m_qtp);
        atom = m_mvhdAtom;
        break;
      case CONST.ATOMTYPE_cmov:
        m_sStatus.Report((short) 1, "Quicktime 3.0, compressed movie header found");
        m_cmovAtom = new cmovAtom(fccType, iAtomSize, m_qtp);
        atom = m_cmovAtom;
        // A compressed movie header increments the iteration counter, as an mdat found before moov
        // does.
        m_annTaskMan.incrIterCounter();
        break;
      case CONST.ATOMTYPE_trak:
        m_trakAtom = new trakAtom(fccType, iAtomSize, m_qtp);
        atom = m_trakAtom;
        break;
      case CONST.ATOMTYPE_udta:
        m_udtaAtom = new udtaAtom(fccType, iAtomSize, m_qtp);
        atom = m_udtaAtom;
        break;
      case CONST.ATOMTYPE_ctab:
        m_ctabAtom = new ctabAtom(fccType, iAtomSize, m_qtp);
        atom = m_ctabAtom;
        break;
      default:
        atom = new LeafAtom(fccType, iAtomSize, m_qtp);
        break;
    }
    
    // Progress advances by each child's full size when it is dispatched, before the child is
    // parsed. For example, 8 + 108 gives 116.
    int q = this.m_iSizeRead + iAtomSize;
    m_annTaskMan.setTaskCurrent(q);
    this.m_iSizeRead += iAtomSize;
    // The task ends once the children's sizes add up to the moov size.
    if(this.m_iSizeRead >= this.m_iAtomSize) m_annTaskMan.done();      
    return atom;
  }

  /**
  * This method typically stores the atoms attribute data to the annotation object. 
  * @param ann The Annotation object.
  */
  @Override
  public void SaveIntoAnnotation( Annotation ann )
  {
    // The format attributes are set before the children save theirs.
    ann.setAttribute( "MEDIA_SOURCE_FILE_FORMAT",
                      "QuickTime File Format");

    ann.setAttribute( "MEDIA_SOURCE_FILE_FORMAT_CODE",
                      "MOOV");                     
    
    super.SaveIntoAnnotation( ann );
  }  
}
