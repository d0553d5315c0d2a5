/*
 * Reads the movie-wide header: version, creation and modification dates, timescale, duration,
 * preferred rate and volume, and preview and poster times. ParseAtom walks a fixed layout inside a
 * startBlock/endBlock pair, skipping the fields it does not keep. SaveIntoAnnotation publishes
 * only the dates, timescale and duration, while Print converts the stored times to seconds by
 * dividing by the timescale, so both depend on ParseAtom having run first.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.FixedPoint16;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

public class mvhdAtom extends Atom
{  
  
  // Members for class attributes. These are declared in
  // the order in which they should be displayed when
  // we print all items in this class

  private byte         m_cVersion;
  private Date         m_dCreationTime;
  private Date         m_dModificationTime;
  /**
   * Duration and the preview and poster times below are counted in these units; 600 units at a
   * timescale of 600 is one second.
   */
  private int          m_iTimeScale;             // Time units in one second
  private int          m_iDuration;              // Int 4 duration/ time

  private FixedPoint32 m_fpPreferredRate;        // support (1x, 7.5x, -1.5x)
  private FixedPoint16 m_fpPreferredVolume;      // percentage 8.8 **** ** ****

  private int          m_iPreviewTime;
  private int          m_iPreviewDuration;
  private int          m_iPosterTime;   

  public mvhdAtom( FourCC fccAtom, int iAtomSize, QtParser qtp )
  {
     super(fccAtom, iAtomSize, qtp);
  }

  @Override
  public long ParseAtom(MADataInputStream mdis) throws IOException
  {
    /*
      Version        1 Flags 3
      Creation Time  4
      Modification Time 4
      Time Scale      4
      Duration        4
    */
    mdis.startBlock(this.m_iSizeLeft);

    m_cVersion           = mdis.readByte();
    mdis.skipBytes( 3 );
    m_dCreationTime      = mdis.readDate();
    m_dModificationTime  = mdis.readDate();
    m_iTimeScale         = mdis.readInt();
    m_iDuration          = mdis.readInt();

    m_fpPreferredRate    = mdis.readFixedPoint32();
    m_fpPreferredVolume  = mdis.readFixedPoint16();

    // With the 36 bytes skipped next, these bytes sit between the volume and the preview time; the
    // reads and skips in this method consume 100 bytes in all.
    mdis.skipBytes( 10 );  //reserved
    mdis.skipBytes( 36 );

    m_iPreviewTime       = mdis.readInt();
    m_iPreviewDuration   = mdis.readInt();
    m_iPosterTime        = mdis.readInt();
    // Four further 4-byte fields are skipped unread, so the block ends 16 bytes after the poster
    // time.
    mdis.skipBytes( 4 );
    mdis.skipBytes( 4 );
    mdis.skipBytes( 4 );
    mdis.skipBytes( 4 );    
    
    mdis.endBlock( this.m_fccAtom );
    
    return m_iAtomSize;
  }

  @Override
  public void SaveIntoAnnotation(Annotation ann)
  {
    // Unlike the media header, the dates are set here without a null check.
    ann.setAttribute( "MEDIA_CREATION_TIME",
                      this.m_dCreationTime);

    ann.setAttribute( "MEDIA_MODIFICATION_TIME",
                      this.m_dModificationTime);
    
    ann.setAttribute( "MEDIA_TIMESCALE",
                      new Float(m_iTimeScale));
    
    ann.setAttribute("MEDIA_DURATION",
                     new TimeCodeString(m_iDuration, m_iTimeScale));    
    return;
  }

  @Override
  public void Print()
  {
    // Poster time is printed as whole seconds without formatting, while the other times go through
    // Time2String; a duration of 18000 at timescale 600, for example, passes 30 to it.
    int q = m_iPosterTime/m_iTimeScale;
    int iPreviewDuration = m_iPreviewDuration/m_iTimeScale;
    String s = Utils.Time2String(m_iDuration/m_iTimeScale);
    String t = Utils.Time2String(m_iPreviewTime/m_iTimeScale);
    String r = Utils.Time2String(iPreviewDuration);
    
    
    super.Print();  
    this.Print( "\t Version: \t\t" + m_cVersion +"\n"
                +"\t Creation Time: \t" + m_dCreationTime +"\n"
                +"\t Modification Time: \t" + m_dModificationTime +"\n"
                +"\t Time Scale: \t\t" + m_iTimeScale +"\n"
                +"\t Duration: \t\t" + s  +"\n"
                +"\t Preferred Rate: \t" + m_fpPreferredRate +"\n"
                +"\t Preferred Volume: \t" + m_fpPreferredVolume +"\n"                
                +"\t Preview Start Time: \t" + t +"\n"
                +"\t Preview Duration: \t" + r +"\n"
                +"\t Poster Start Time: \t" + q);
  }
}
