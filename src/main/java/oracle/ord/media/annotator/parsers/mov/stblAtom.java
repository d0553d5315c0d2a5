/*
 * Holds the sample table of one track: the dispatcher creates the stsd, stts, stss, stsc, stsz and
 * stco children and keeps a reference to each, which other code reads through the getters. The
 * parent mdia and the media type are copied from the creating minf at construction, which lets the
 * stsd child receive the media type and lets getTimeScale and getTrackID answer by delegating
 * upward through mdia.
 */
package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

public class stblAtom extends Atom
{
  private boolean   m_bStartedExtraction;
  private stsdAtom  m_stsdAtom;

  // ! One of the limitations is that we get only ONE
  // of each of these. We cannot have multiple stts,
  // stsc, etc.
  
  private sttsAtom  m_sttsAtom;
  private stssAtom  m_stssAtom;
  private stscAtom  m_stscAtom;
  private stszAtom  m_stszAtom;
  private stcoAtom  m_stcoAtom;

  private mdiaAtom m_mdia;
  private FourCC m_fccMediaType;
  
  public stsdAtom GetstsdAtom()
  {
    return m_stsdAtom;
  }
  public sttsAtom GetsttsAtom()
  {
    return m_sttsAtom;
  }
  public stssAtom GetstssAtom()
  {
    return m_stssAtom;
  }
  public stscAtom GetstscAtom()
  {
    return m_stscAtom;
  }
  public stszAtom GetstszAtom()
  {
    return m_stszAtom;
  }
  public stcoAtom GetstcoAtom()
  {
    return m_stcoAtom;
  }
      
  
  public stblAtom(FourCC fccAtom, int iAtomSize, QtParser qtp, minfAtom minf)
  {
     super(fccAtom, iAtomSize, qtp);
     this.m_mdia = minf.GetmdiaAtom();
     this.m_fccMediaType = minf.GetfccMediaType();
     m_bStartedExtraction = false;
  }
  
  public boolean hasMediaType(int fccCode)
  {
    return m_fccMediaType.equals(fccCode);
  }
  
  public boolean hasMediaType(FourCC strType)
  {
    return strType.equals(m_fccMediaType);
  }

  @Override
  protected Atom AtomDispatcher(FourCC fccType, int iAtomSize)
  {
    // A repeated child type replaces the earlier reference, so only the last one of each kind
    // stays reachable through the getters.
    switch ( fccType.intValue() )
    {
      case CONST.ATOMTYPE_stsd:
         // The stsd child is the only one given the media type.
         m_stsdAtom = new stsdAtom( fccType, iAtomSize, m_qtp, m_fccMediaType );
         return m_stsdAtom;
      case CONST.ATOMTYPE_stts:
         m_sttsAtom = new sttsAtom( fccType, iAtomSize, m_qtp );
         return m_sttsAtom;
      case CONST.ATOMTYPE_stsc:
         m_stscAtom = new stscAtom( fccType, iAtomSize, m_qtp );
         return m_stscAtom;
      case CONST.ATOMTYPE_stsz:
         m_stszAtom = new stszAtom( fccType, iAtomSize, m_qtp );
         return m_stszAtom;
      case CONST.ATOMTYPE_stco:
         m_stcoAtom = new stcoAtom( fccType, iAtomSize, m_qtp );
         return m_stcoAtom;
      case CONST.ATOMTYPE_stss:
         m_stssAtom = new stssAtom( fccType, iAtomSize, m_qtp );
         return m_stssAtom;
      default:
         return new LeafAtom( fccType, iAtomSize, m_qtp );
    }
  }

  /**
   * Returns the timescale mdia reads from its mdhd child, so that sibling must have been parsed
   * before this is called.
   */
  int getTimeScale()
  {
    return m_mdia.GetTimeScale();
  }
  
  int getTrackID()
  {
    return m_mdia.getTrackID();
  }
}
