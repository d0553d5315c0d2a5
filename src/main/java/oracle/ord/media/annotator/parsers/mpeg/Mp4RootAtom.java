package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.Status;

/**
 * The Root Atom (dummy) - Holds the top-level atoms of the file.
 */
public class Mp4RootAtom extends Mp4Atom
{
  private Mp4MoovAtom m_moovAtom;
  private Mp4FtypAtom m_ftypAtom;

  Mp4MoovAtom getMoovAtom ()
  {
    return (m_moovAtom);
  }

  public Mp4RootAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);
  }

  protected Mp4Atom atomDispatcher (FourCC fccAtom, long lAtomSize,
    int iHdrSize)
  {
    Mp4Atom maNewAtom = null;

    // The atom code is traced as its integer value.
    Status.Trace ("Mp4RootAtom.atomDispatcher ", "atom type is: " +
      fccAtom.intValue ());

    switch (fccAtom.intValue ())
    {

      case 1836019574: // 'moov'
        m_moovAtom = new Mp4MoovAtom (fccAtom, lAtomSize, iHdrSize,
          m_mp4p);
        maNewAtom = m_moovAtom;
        break;

      //
      // Structures we ignore for now; they are skipped as leaf atoms
      //
      case 1718773093: // 'free'
      case 1835295092: // 'mdat'
      case 1835430497: // 'mfra'
      case 1836019558: // 'moof'
      case 1936419184: // 'skip'
      case 1969517665: // 'udta'
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        break;

      case 1718909296: // 'ftyp'
        m_ftypAtom = new Mp4FtypAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        maNewAtom = m_ftypAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    return (maNewAtom);
  }

  /**
   * Only moov is required at the top level; ftyp is optional.
   */
  protected void checkMandatoryAtoms () throws IOException
  {
    //
    // One moov atom must be present
    //
    if (m_moovAtom == null){
      throw new IOException ("Missing moov atom in mp4 file");
    }else
      m_moovAtom.checkMandatoryAtoms ();
  }

}
