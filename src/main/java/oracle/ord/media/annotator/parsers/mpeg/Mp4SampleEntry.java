package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

//
// The "Sample Entry" class is a generic class to encompass audio and video
// sample related information.  We look for the esds atom under this atom to
// get the media type
//
public class Mp4SampleEntry extends Mp4Atom
{
  private Mp4EsdsAtom m_esdsAtom;

  /**
   * Number of bytes common to every sample entry, skipped before the type-specific reserved bytes.
   */
  protected static final int const_iCommonEntryLength = 8;
  protected int m_iReservedLength;

  public Mp4SampleEntry (FourCC fccAtom, long lAtomSize, int iHdrSize,
    int iReservedLength, Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);

    m_esdsAtom = null;
    m_iReservedLength = iReservedLength;
  }

  /**
   * Returns -1 when no esds atom has been parsed.
   */
  public int getMediaType ()
  {
    if (m_esdsAtom != null)
    {
      return m_esdsAtom.getMediaType ();
    }

    return -1;
  }

  public long parseAtom (MADataInputStream madis) throws IOException
  {
    FourCC fccAtom = null;
    long lAtomSize = -1;
    int iHdrSize = 0;

    madis.startBlock (m_lSizeLeft);

    //
    // Skip only the reserved bytes for this Sample Entry
    //
    madis.skipBytes (const_iCommonEntryLength); // Common entries
    madis.skipBytes (m_iReservedLength);

    //
    // Get the esds in here
    //
    iHdrSize = 8;
    lAtomSize = madis.readInt ();
    fccAtom = madis.readFourCC ();

    // A size of 1 means a 64-bit size follows, growing the header to 16 bytes. A 'uuid' type adds
    // 16 more, e.g. 8 + 8 + 16 = 32.
    if (lAtomSize == 1)
    {
      lAtomSize = madis.readLong ();
      iHdrSize += 8;
    }

    if (fccAtom.intValue () == CONST.ATOMTYPE_uuid)
    {
      //
      // Skip the 16 byte extended type that follows a 'uuid' code
      //
      madis.skip (16);

      iHdrSize += 16;
    }

    // The first child must be esds; any other code fails the parse, so a parsed entry always has
    // m_esdsAtom set.
    if (fccAtom.intValue () == CONST.ATOMTYPE_esds)
    {
      m_esdsAtom = new Mp4EsdsAtom (fccAtom, lAtomSize, iHdrSize, m_mp4p);
      m_esdsAtom.parseAtom (madis);
    }
    else
    {
      //
      // Only an esds atom is supported here
      //
      throw new IOException ("Invalid ESDS atom code");
    }

    madis.endBlock (m_fccAtom);

    // Return the full declared size so the parent advances past this atom.
    return m_lAtomSize;
  }

  public void saveIntoAnnotation (Annotation annInst)
  {
    //
    // Save the esds information in this annotation
    //
    m_esdsAtom.setAnnotationFactory (m_annFactory);
    m_esdsAtom.saveIntoAnnotation (annInst);
  }
}
