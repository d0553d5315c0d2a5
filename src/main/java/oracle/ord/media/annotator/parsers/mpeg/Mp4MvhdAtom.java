/*
 * Reads the movie header atom: version, creation and modification dates, time scale and duration,
 * then skips a fixed 80 bytes of remaining header. The version byte decides whether the dates and
 * duration are 32-bit or 64-bit. saveIntoAnnotation writes these values as attributes and print
 * formats them; both read fields that only parseAtom fills.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

/**
 * Movie Header Atom
 */
public class Mp4MvhdAtom extends Mp4Atom
{
  private byte m_cVersion;
  private Date m_dCreationTime;
  private Date m_dModificationTime;
  private int m_iTimeScale;
  private long m_lDuration;

  public Mp4MvhdAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);
  }

  public long parseAtom (MADataInputStream madis) throws IOException
  {
    madis.startBlock (m_lSizeLeft);

    m_cVersion = madis.readByte ();
    madis.skipBytes (3); // Skip the 3 flag bytes

    // Version 0 stores the dates and duration in 4 bytes each, and any other version in 8; the
    // time scale is 4 bytes in both cases.
    if (m_cVersion == 0)
    {
      // version = 0
      m_dCreationTime = madis.readDate ();
      m_dModificationTime = madis.readDate ();
      m_iTimeScale = madis.readInt ();
      m_lDuration = madis.readInt ();
    }
    else
    {
      // version = 1
      m_dCreationTime = madis.readDateLong ();
      m_dModificationTime = madis.readDateLong ();
      m_iTimeScale = madis.readInt ();
      m_lDuration = madis.readLong ();
    }

    //
    // Skip the rest of the matrices that follow, we don't care about it
    //
    madis.skipBytes (80);

    madis.endBlock (m_fccAtom);

    return (m_lAtomSize);
  }

  public void saveIntoAnnotation (Annotation annInst)
  {
    //
    // Save the creation time
    //
    annInst.setAttribute ("MEDIA_CREATION_TIME", m_dCreationTime);

    //
    // Save the modification time
    //
    annInst.setAttribute ("MEDIA_MODIFICATION_TIME", m_dModificationTime);

    //
    // Save the time scale
    //
    annInst.setAttribute ("MEDIA_TIMESCALE", new Float (m_iTimeScale));

    //
    // Save the duration
    //
    annInst.setAttribute ("MEDIA_DURATION",
      new TimeCodeString (m_lDuration, m_iTimeScale));
  }

  public void print ()
  {
    // Whole seconds for display, truncated: a duration of 90000 at a scale of 600 gives 150, and
    // m_iTimeScale must be nonzero.
    String sDuration = Utils.Time2String ((int)(m_lDuration / m_iTimeScale));

    super.print ();

    print ("\t Version: \t\t" + m_cVersion + "\n" +
      "\t Creation Time: \t" + m_dCreationTime + "\n" +
      "\t Modification Time: \t" + m_dModificationTime + "\n" +
      "\t Time Scale: \t\t" + m_iTimeScale + "\n" + "\t Duration: \t\t" +
      sDuration + "\n");
  }
}
