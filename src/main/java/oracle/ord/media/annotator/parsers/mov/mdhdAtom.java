/*
 * Reads the fixed-layout media header of one track and copies its fields into an annotation.
 * ParseAtom must run before SaveIntoAnnotation or Print, since both only read the fields it fills;
 * it reads everything inside a startBlock/endBlock pair sized to the atom's remaining bytes.
 * SaveIntoAnnotation pairs the duration with the timescale, so the stored time code is in seconds
 * of this media rather than raw units.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

public class mdhdAtom extends Atom
{
   public byte         m_cVersion;             // Byte [1] and flags [3]
   public Date         m_dCreationTime;        // Int 4
   public Date         m_dModificationTime;    // Int 4
   /**
    * Units per second for this media; a duration of 1200 with a timescale of 600 means 2 seconds.
    */
   public int          m_iTimeScale;           // Int 4
   public int          m_iDuration;            // Int 4
   public QTLanguage   m_qtLanguage;           // Short 2 
   public short        m_sQuality;             // Short 2
                                               //------
                                               //24

   public mdhdAtom(FourCC fccAtom, int iAtomSize, QtParser qtp)
   {
      super(fccAtom, iAtomSize, qtp);
   }

   @Override
   public long ParseAtom(MADataInputStream mdis) throws IOException
   {
     mdis.startBlock( m_iSizeLeft );

     m_cVersion           = mdis.readByte();
     // The three flag bytes after the version are skipped unread.
     mdis.skipBytes( 3 );

     m_dCreationTime      = mdis.readDate();
     m_dModificationTime  = mdis.readDate();
     m_iTimeScale         = mdis.readInt();
     m_iDuration          = mdis.readInt();
     m_qtLanguage         = mdis.readQTLanguage();
     m_sQuality           = mdis.readShort();

     mdis.endBlock( m_fccAtom );
     
     return m_iAtomSize;
  }

  @Override
  public void SaveIntoAnnotation( Annotation ann )
  {
     if( ann == null )
     {
        Print( "Annotation is null" );
        return;
     }

     // Dates are stored only when the stream produced one, while the timescale, duration and
     // language are always written.
     if ( m_dCreationTime != null )
     {
        ann.setAttribute( "MEDIA_CREATION_TIME", 
                          m_dCreationTime );
     }

     if ( m_dModificationTime != null )
     {
        ann.setAttribute( "MEDIA_MODIFICATION_TIME", 
                          m_dModificationTime );
     }

     ann.setAttribute( "MEDIA_TIMESCALE",
                       new Float(m_iTimeScale));
     
     ann.setAttribute( "MEDIA_DURATION",
                       new TimeCodeString(m_iDuration, m_iTimeScale));

     ann.setAttribute( "MEDIA_LANGUAGE", 
                       m_qtLanguage.toString());
  }

  @Override
  public void Print()
  {
    // Diagnostic
    super.Print();
    // Integer division drops the fraction: duration 9000 at timescale 600 gives 15 seconds, and
    // 9300 also gives 15.
    int q = m_iDuration/m_iTimeScale;
    String s = Utils.Time2String(q);
    
    this.Print("\t Version: \t\t" + m_cVersion +"\n"
              +"\t Creation Time: \t" + m_dCreationTime +"\n"
              +"\t Modification Time: \t" + m_dModificationTime +"\n"
              +"\t Time Scale: \t\t" + m_iTimeScale +"\n"
              +"\t Duration: \t\t" + s  +"\n"
              +"\t Language: \t\t" + m_qtLanguage +"\n"
              +"\t Quality: \t\t" + m_sQuality
              
              );

              
  }

}
