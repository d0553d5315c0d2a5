/*
 * Reads a track's media header atom: version, creation and modification dates, time scale,
 * duration and language. The version byte decides whether the dates and duration are 32-bit or
 * 64-bit. The parsed values sit in public fields, which saveIntoAnnotation copies into an
 * annotation and print formats for tracing, so both must run after parseAtom.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Mp4Language;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

public class Mp4MdhdAtom extends Mp4Atom
{
  public byte m_cVersion;
  public Date m_dCreationTime;
  public Date m_dModificationTime;
  /**
   * Ticks per second for this track; m_lDuration counts in these units, so 1200 at a scale of 600
   * is two seconds.
   */
  public int m_iTimeScale;
  public long m_lDuration;
  public Mp4Language m_language;

  public Mp4MdhdAtom (FourCC fccAtom, long lAtomSize, int iHdrSize,
    Mp4Parser mp4p)
  {
    super (fccAtom, lAtomSize, iHdrSize, mp4p);
  }

  public long parseAtom (MADataInputStream madis) throws IOException
  {
    madis.startBlock (m_lSizeLeft);

    // The version byte decides whether the dates and duration that follow are 4 or 8 bytes wide;
    // the three flag bytes after it are skipped.
    m_cVersion = madis.readByte ();
    madis.skipBytes (3);

    if (m_cVersion == 0)
    {
      m_dCreationTime = madis.readDate ();
      m_dModificationTime = madis.readDate ();
      m_iTimeScale = madis.readInt ();
      m_lDuration = madis.readInt ();
    }
    else
    {
      m_dCreationTime = madis.readDateLong ();
      m_dModificationTime = madis.readDateLong ();
      m_iTimeScale = madis.readInt ();
      m_lDuration = madis.readLong ();
    }

    m_language = madis.readMp4Language ();
    // The two bytes after the language are skipped so that all of the atom's fields are consumed
    // before the block is closed.
    madis.skipBytes (2);

    madis.endBlock (m_fccAtom);

    return (m_lAtomSize);
  }

  public void saveIntoAnnotation (Annotation annInst)
  {
    if (annInst == null)
    {
      print ("Annotation is null");

      return;
    }

    if (m_dCreationTime != null)
    {
      //
      // Save the creation time
      //
      annInst.setAttribute ("MEDIA_CREATION_TIME", m_dCreationTime);
    }

    if (m_dModificationTime != null)
    {
      //
      // Save the modification time
      //
      annInst.setAttribute ("MEDIA_MODIFICATION_TIME", m_dModificationTime);
    }

    //
    // Save the time scale
    //
    annInst.setAttribute ("MEDIA_TIMESCALE", new Float (m_iTimeScale));

    //
    // Save the duration
    //
    annInst.setAttribute ("MEDIA_DURATION",
      new TimeCodeString (m_lDuration, m_iTimeScale));

    annInst.setAttribute ("MEDIA_LANGUAGE", m_language.toString ());
  }

  public void print ()
  {
    super.print ();
    // Whole seconds for display, truncated: 90000 ticks at a scale of 600 give 150, and the time
    // scale must be nonzero.
    String sDuration = Utils.Time2String ((int)(m_lDuration / m_iTimeScale));

    print ("\t Version: \t\t" + m_cVersion + "\n" +
      "\t Creation Time: \t" + m_dCreationTime + "\n" +
      "\t Modification Time: \t" + m_dModificationTime + "\n" +
      "\t Time Scale: \t\t" + m_iTimeScale + "\n" + "\t Duration: \t\t" +
      sDuration + "\n" + "\t Language: \t\t" + m_language + "\n");
  }
}
