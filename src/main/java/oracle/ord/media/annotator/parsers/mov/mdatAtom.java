package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Handles the media data atom. Parsing stops here when the movie atom was already seen; otherwise
 * it only extracts the text samples queued in the parser's request list.
 */
public class mdatAtom extends Atom
{
  /**
   * These initializers run after the Atom constructor returns, so they rely on m_qtp being set by
   * then.
   */
  private Vector m_vctSerqt = m_qtp.getSerqt();

  private AnnTaskManager m_annTaskMan = m_qtp.getAnnTaskManager();
  
  /**
   * Counts the 8 header bytes (size and type) that are already consumed before ParseAtom runs.
   */
  private int m_iSizeRead = 8; //Main atom

  // CheckForSuspension() either throws a ParsingSuspendedException to suspend qt parsing or increments the iterator counter.
  public mdatAtom(FourCC fccAtom, int iAtomSize, QtParser qtp) throws QtParser.ParsingSuspended
  {
    super(fccAtom, iAtomSize, qtp);
    // Registers with the parser before the suspension check, so the parser keeps this atom even
    // when the check throws.
    m_qtp.setMdat(this);
    CheckForSuspension();
  }

  public void CheckForSuspension() throws QtParser.ParsingSuspended
  {

    // With the movie resources already parsed, this is the last resource needed and parsing is
    // suspended.
    if(m_qtp.getBMoovFound())  
    {
      m_sStatus.Report((short) 1, "Parsing suspended as data atom found. Text Track extraction is possible.");
      // Last resource found. Suspend QTParser.
      throw new QtParser.ParsingSuspended();
    }
    else
    {
      m_sStatus.Report((short) 1, "Data atom encountered before Movie resources. Text Track extraction will NOT be possible.");
      // Resource placed somewhere other than the end of the file.
      m_qtp.getAnnTaskManager().incrIterCounter();
    }
  }

  // Extracts the requested text samples from the data atom.
  @Override
  public long ParseAtom(MADataInputStream mdis) throws IOException
  {
    Annotation  objTextSampleAnn;

    m_annTaskMan = m_qtp.getAnnTaskManager();
    // This is our Atom and since we will already have read the
    // main atom size and the type, just read the rest
    int q = (int)m_qtp.getBytesRead() + m_iSizeRead;
    int p = q;

    m_annTaskMan.setTask(q - 8, (q + this.m_iAtomSize));
    m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskStart(), "Extracting movie data..."); // Init task  
    
    SampleExtractionRequest strc;
    QtParser.SampleAnnsInTracks tsps = new QtParser.SampleAnnsInTracks();
    for( Enumeration e = this.m_vctSerqt.elements(); e.hasMoreElements(); )
    {
       strc = (SampleExtractionRequest)e.nextElement();
       // Assumes requests are ordered by ascending sample offset inside this atom, because the
       // stream only moves forward.
       int iBytesAligned = strc.m_iSampleOffset - p;
       mdis.skipBytes(iBytesAligned);
       m_annTaskMan.setTaskCurrent(p + iBytesAligned);
       
       // Each text sample starts with a 16-bit length followed by that many text bytes.
       int iTextSampleLenth = mdis.readUnsignedShort();
       byte[] yarrTextSample = mdis.readByteArray(iTextSampleLenth);

       // For example, a 12-byte text advances the position by 14.
       iTextSampleLenth += 2; // +2 for the counter bytes.
       // remember offsets within m_annTaskMan are file based. (not array based)
       p += iBytesAligned + iTextSampleLenth;
       
       m_annTaskMan.setTaskCurrent(p);
    
       // A sample that fails is reported and skipped; the remaining requests are still extracted.
       try
      {
        // If we do find text track information then create the sample and add it to tsps object
        objTextSampleAnn = this.createTextSampleAnn(strc.m_iTimeScale, strc.m_iSampleDuration, strc.m_iSampleStartTime, yarrTextSample);  
        tsps.put(strc.m_iTrackNum, objTextSampleAnn);
      }
      catch(ParserException pe)
      {
        m_sStatus.ReportError((short) 1, pe);
      }
    }
    
    // p - q is what the loop consumed, so this skips to the atom's end. With 992 bytes left and
    // 300 consumed, it skips 692.
    mdis.skipBytes(m_iSizeLeft - (p - q)); // skip w/r.t. current buffer
    // There may be extra bytes in this atom skip them
    m_qtp.setTextSamplesForAllTrakcs(tsps); // Push textsample information into QtParser
    
    m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
    m_annTaskMan.done();
      
    return m_iAtomSize;
  }

  /**
   * Timing values are in the track's media time units and are converted using iTimeScale.
   */
  private Annotation createTextSampleAnn(int iTimeScale, int iDuration, int iStartTime, byte[] yarrTextSample) throws ParserException
  {
    String s = this.m_qtp.createStringWithStreamEncoding(yarrTextSample);
    
    Annotation objTextSampleAnn;
    
    m_sStatus.Report((short) 1, "Text track information found.");
    m_sStatus.Report((short) 1, "Text is: <" +s+ ">");
    m_sStatus.Report((short) 1, "Adding new sample...");
    
    try
    {
      objTextSampleAnn = m_annFactory.createAnnotationByName("TextSampleAnn");
      objTextSampleAnn.setAttribute("MEDIA_TIMESCALE",
                                    new Float(iTimeScale));
      objTextSampleAnn.setAttribute("MEDIA_DURATION",
                                    new TimeCodeString(iDuration, iTimeScale));
      objTextSampleAnn.setAttribute("SAMPLE_TIMESTAMP",
                                    new TimeCodeString(iStartTime, iTimeScale));
      objTextSampleAnn.setAttribute("TEXTSAMPLE_VALUE", s);
    }
    catch (Exception e) 
    {
      // Something bad: Can't create new Sample, go away
      // report and get out of here
      m_sStatus.ReportError((short) 1, e);
      e.printStackTrace();
      // Every failure is turned into a ParserException so that the caller moves on to the next
      // sample.
      throw new ParserException("Can't create new Sample");
    }
    m_sStatus.Report((short) 1, "Done");
    return objTextSampleAnn;
  }
}
