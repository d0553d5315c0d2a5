/*
 * Handles the media information container of one track, creating a child object for each
 * recognised sub-atom and treating anything else as an opaque leaf. The constructor takes the
 * media type from the parent mdia's handler, so that hdlr sibling must already be parsed;
 * otherwise an error is reported and the type stays null. Each sample table found is appended to
 * the parser's shared list and receives this object, from which it copies the parent mdia and the
 * media type.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;

public class minfAtom extends Atom
{
  private vmhdAtom m_vmhdAtom = null;
  private smhdAtom m_smhdAtom = null;
  private hdlrAtom m_hdlrAtom = null;
  private dinfAtom m_dinfAtom = null;
  private stblAtom m_stblAtom = null;
  private FourCC m_fccMediaType;
  // stbl objects are collected in the parser's list

  private Vector m_vctStbls;
  private mdiaAtom m_mdia;

  public mdiaAtom GetmdiaAtom()
  {
    return m_mdia;
  }

  stblAtom GetstblAtom()
  {
    return m_stblAtom;
  }

  public FourCC GetfccMediaType()
  {
    return m_fccMediaType;
  }

  public minfAtom(FourCC fccAtom, int iAtomSize, QtParser qtp, mdiaAtom mdia)
  {
    super(fccAtom, iAtomSize, qtp);

    this.m_vctStbls = this.m_qtp.getStbls(); // Initiate variable after atom constructed parser instance.
    
    this.m_mdia = mdia;
    hdlrAtom hdlr = m_mdia.getHdlr();
    //! Make sure hdlr is in the stream before minf
    if (hdlr == null)
    {
      m_sStatus.ReportError((short) 1, new java.io.IOException("Reached minf before hdlr"));
      // Returning here leaves m_fccMediaType null, and any stbl created later copies that null.
      return;
    }
    m_fccMediaType = hdlr.GetCompSubtype();
  }

  @Override
  protected Atom AtomDispatcher(FourCC fccType, int iAtomSize)
  {
    switch (fccType.intValue())
    {
      case CONST.ATOMTYPE_vmhd:
        m_vmhdAtom = new vmhdAtom(fccType, iAtomSize, m_qtp);
        return m_vmhdAtom;
      case CONST.ATOMTYPE_smhd:
        m_smhdAtom = new smhdAtom(fccType, iAtomSize, m_qtp);
        return m_smhdAtom;
      case CONST.ATOMTYPE_dinf:
        m_dinfAtom = new dinfAtom(fccType, iAtomSize, m_qtp);
        return m_dinfAtom;
      case CONST.ATOMTYPE_hdlr:
        m_hdlrAtom = new hdlrAtom(fccType, iAtomSize, m_qtp);
        return m_hdlrAtom;
      case CONST.ATOMTYPE_stbl:
        // If a second stbl appears, the field points to the newer one but the shared list keeps
        // both.
        m_stblAtom = new stblAtom(fccType, iAtomSize, m_qtp, this);
        // stbls are added in the order they are encountered.
        m_vctStbls.addElement(m_stblAtom);
        return m_stblAtom;
      default:
        return new LeafAtom(fccType, iAtomSize, m_qtp);
    }
  }

}
