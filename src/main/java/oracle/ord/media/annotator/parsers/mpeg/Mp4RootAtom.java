/*
 * Stands for the file itself as a container with no header. Its dispatcher receives each top-level
 * atom, keeps typed objects for moov and ftyp, and hands every other top-level type, listed or
 * not, to a leaf atom. checkMandatoryAtoms requires a moov atom and then checks it recursively.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.CONST;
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

    Status.Trace ("Mp4RootAtom.atomDispatcher ", "atom type is: " +
      fccAtom.intValue ());

    switch (fccAtom.intValue ())
    {

      // A later moov replaces an earlier one in m_moovAtom; constructing it also starts the
      // progress task and sets the parser's moov flag.
      case CONST.ATOMTYPE_moov:
        m_moovAtom = new Mp4MoovAtom (fccAtom, lAtomSize, iHdrSize,
          m_mp4p);
        maNewAtom = m_moovAtom;
        break;

      //
      // Structures we ignore for now; they are skipped as leaf atoms
      //
      case CONST.ATOMTYPE_free:
      // These listed types get the same leaf handling as the default case; listing them only
      // records that they are known.
      case CONST.ATOMTYPE_mdat:
      case CONST.ATOMTYPE_mfra:
      case CONST.ATOMTYPE_moof:
      case CONST.ATOMTYPE_skip:
      case CONST.ATOMTYPE_udta:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        break;

      case CONST.ATOMTYPE_ftyp:
        m_ftypAtom = new Mp4FtypAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        maNewAtom = m_ftypAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    return (maNewAtom);
  }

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
