/*
 * Reads the preview descriptor: a modification date, a version number, and the type and index of
 * the atom holding the preview, in that order inside a block sized to the atom's remaining bytes.
 * Only the preview type and index are exposed to other code.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class pnotAtom extends Atom
{
  private Date   m_dModificationTime;
  private short  m_sVersionNumber;
  private FourCC m_fccPreviewAtomType;
  private short  m_sPreviewAtomIndex;

  public pnotAtom( FourCC fccAtom, int iAtomSize, QtParser qtp )
  {
     super(fccAtom, iAtomSize, qtp);
  }

  @Override
  public long ParseAtom(MADataInputStream mdis) throws IOException
  {
     mdis.startBlock( m_iSizeLeft );

     m_dModificationTime   = mdis.readDate();
     m_sVersionNumber      = mdis.readShort();
     m_fccPreviewAtomType  = mdis.readFourCC();
     m_sPreviewAtomIndex   = mdis.readShort();

     mdis.endBlock( m_fccAtom );

     return m_iAtomSize;
  }

  public FourCC GetPreviewAtomType()
  {
     return m_fccPreviewAtomType;
  }
  public short GetPreviewAtomIndex()
  {
     return m_sPreviewAtomIndex;
  }

  
}
