/*
 * Represents the media information container. Its dispatcher keeps a typed sample table object for
 * stbl, records the dinf child only as a leaf atom, and treats every other child as a leaf.
 * checkMandatoryAtoms requires dinf and then stbl, checking each present child in turn.
 */
package oracle.ord.media.annotator.parsers.mpeg;


import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Media Information (container) Atom
 */
public class Mp4MinfAtom extends Mp4Atom
{

  private Mp4StblAtom m_stblAtom;
  /**
   * Held as a plain leaf atom; in this class only its presence is used, by checkMandatoryAtoms.
   */
  private Mp4Atom m_dinfAtom;

  public Mp4MinfAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);
    m_stblAtom = null;
    m_dinfAtom = null;
  }

  Mp4StblAtom getStblAtom ()
  {
    return m_stblAtom;
  }

  protected Mp4Atom atomDispatcher (FourCC fccAtom, long lAtomSize,
    int iHdrSize)
  {
    Mp4Atom maNewAtom = null;

    switch (fccAtom.intValue ())
    {
      // A repeated stbl or dinf replaces the one stored earlier.
      case CONST.ATOMTYPE_stbl:
        maNewAtom = new Mp4StblAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_stblAtom = (Mp4StblAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_dinf:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_dinfAtom = maNewAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    return (maNewAtom);
  }

  protected void checkMandatoryAtoms () throws java.io.IOException
  {
    //
    // The dinf atom must be present
    //
    if (m_dinfAtom == null){
      throw new java.io.IOException ("Missing dinf atom in minf atom");
    }else
      m_dinfAtom.checkMandatoryAtoms ();

    //
    // The stbl atom must be present
    //
    if (m_stblAtom == null){
      throw new java.io.IOException ("Missing stbl atom in minf atom");
    }else
      m_stblAtom.checkMandatoryAtoms ();
  }

}
