/*
 * Represents the sample table container. Its dispatcher keeps typed objects for the stsd, stts and
 * stsz children, returns a leaf atom for any other child, and exposes the description and size
 * tables to the media atom's frame-rate calculation. checkMandatoryAtoms requires stsd and then
 * stts, checking each present child recursively; stsz is not among them, so getStszAtom may return
 * null.
 */
package oracle.ord.media.annotator.parsers.mpeg;


import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Sample Table (container) Atom
 */
public class Mp4StblAtom extends Mp4Atom
{
  private Mp4StsdAtom m_stsdAtom;
  private Mp4SttsAtom m_sttsAtom;
  private Mp4StszAtom m_stszAtom;

  public Mp4StblAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);

    m_stsdAtom = null;
    m_sttsAtom = null;
    m_stszAtom = null;
  }

  Mp4StsdAtom getStsdAtom ()
  {
    return m_stsdAtom;
  }

  Mp4StszAtom getStszAtom ()
  {
    return m_stszAtom;
  }

  protected Mp4Atom atomDispatcher (FourCC fccAtom, long lAtomSize,
    int iHdrSize)
  {
    Mp4Atom maNewAtom = null;

    // When a type repeats, the later child replaces the stored one.
    switch (fccAtom.intValue ())
    {
      case CONST.ATOMTYPE_stsd:
        maNewAtom = new Mp4StsdAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_stsdAtom = (Mp4StsdAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_stts:
        maNewAtom = new Mp4SttsAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_sttsAtom = (Mp4SttsAtom)maNewAtom;
        break;

      case CONST.ATOMTYPE_stsz:
        maNewAtom = new Mp4StszAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
        m_stszAtom = (Mp4StszAtom)maNewAtom;
        break;

      default:
        maNewAtom = new Mp4LeafAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
    }

    return maNewAtom;
  }

  protected void checkMandatoryAtoms () throws java.io.IOException
  {
    //
    // The stsd atom must be present
    //
    if (m_stsdAtom == null){
      throw new java.io.IOException ("Missing stsd atom in stbl atom");
    }else
      m_stsdAtom.checkMandatoryAtoms ();

    //
    // The stts atom must be present
    //
    if (m_sttsAtom == null){
      throw new java.io.IOException ("Missing stts atom in stbl atom");
    }else
      m_sttsAtom.checkMandatoryAtoms ();
  }

}
