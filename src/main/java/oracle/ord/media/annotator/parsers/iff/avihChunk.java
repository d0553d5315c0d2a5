package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Main AVI header made of ten unsigned 32-bit fields followed by 16 skipped bytes.
 */
public class avihChunk extends Chunk
{
  long m_uiMicroSecPerFrame;
  long m_uiMaxBytesPerSec;
  long m_uiPaddingGran;
  int m_iFlags; // UINT flags;
  long m_uiTotalFrames;
  long m_uiInitialFrames;
  long m_uiNumStreams;
  long m_uiSuggestedBufferSize;
  long m_uiWidth;
  long m_uiHeight;

  private static final int AVIF_HASINDEX          = 0x00000010; // Index at end of file?
  private static final int AVIF_MUSTUSEINDEX      = 0x00000020;
  private static final int AVIF_ISINTERLEAVED     = 0x00000100;
  private static final int AVIF_TRUSTCKTYPE       = 0x00000800;     // Use CKType to find key frames?
  private static final int AVIF_WASCAPTUREFILE    = 0x00010000;
  private static final int AVIF_COPYRIGHTED       = 0x00020000;

  /**
   * avihChunk constructor.
   *
   * @param fccIdent the file type identifier
   * @param lSize        the size of the file after the header
   * @exception IOException if an error occurred parsing the file.
   */

  protected avihChunk(FourCC fccIdent, long lSize) throws IOException
  {
    super(fccIdent,lSize);
  }

  /**
   * Reads the data after the header.
   *
   * @param input  the file being parsed
   */
  public void Parse(MADataInputStream input) throws IOException
  {
    m_uiMicroSecPerFrame    = input.readUnsignedInt();
    m_uiMaxBytesPerSec      = input.readUnsignedInt();
    m_uiPaddingGran         = input.readUnsignedInt();
    // Flags are kept as raw int bits, not widened to an unsigned long.
    m_iFlags                = input.readFourCC().intValue();
    m_uiTotalFrames         = input.readUnsignedInt();
    m_uiInitialFrames       = input.readUnsignedInt();
    m_uiNumStreams          = input.readUnsignedInt();
    m_uiSuggestedBufferSize = input.readUnsignedInt();
    m_uiWidth               = input.readUnsignedInt();
    m_uiHeight              = input.readUnsignedInt();

    // Ten 4-byte fields (40 bytes) plus 16 skipped bytes make 56, which matches the progress
    // increment.
    input.skipBytes(16);
    ms_gParser.getAnnTaskManager().incrTaskCurrent(56);
  }

  /**
   * Writes the header values to the parser's annotation.
   */
  public void DumpToAnnotation()
  {

    Annotation ann = ms_gParser.getAnnotation();
    // With no annotation in focus, nothing is written.
    if (ann == null)
    {
      return;
    }

    // Set some attributes.


    float fTimeScale = 1000000; // microseconds
    // A zero rate is left out. Bytes become bits, so 16000 bytes/s gives 128000.
    if (m_uiMaxBytesPerSec != 0)
      ann.setAttribute("MEDIA_BITRATE", new Long(m_uiMaxBytesPerSec*8));
    ann.setAttribute("MEDIA_TIMESCALE", new Float(fTimeScale));

    // Duration is in microseconds. 40000 per frame times 250 frames is 10,000,000, or 10 s at a
    // timescale of 1,000,000. Two unsigned 32-bit values multiply within a long.
    long duration = m_uiMicroSecPerFrame * m_uiTotalFrames;
    ann.setAttribute("MEDIA_DURATION",new TimeCodeString(duration, fTimeScale));
  }

  /**
   * Print()
   */
  public void Print()
  {
    super.Print();
    Print("\t MicroSecPerFrame: \t"+ m_uiMicroSecPerFrame);
    Print("\t MaxBytesPerSec: \t"+ m_uiMaxBytesPerSec);
    Print("\t PaddingGran: \t\t"+ m_uiPaddingGran);
    Print("\t Flags: \t\t"+ m_iFlags);
    Print("\t TotalFrames: \t\t"+ m_uiTotalFrames);
    Print("\t InitialFrames: \t\t"+ m_uiInitialFrames);
    Print("\t Numbe of Streams: \t"+ m_uiNumStreams);
    Print("\t SuggestedBufferSize: \t"+ m_uiSuggestedBufferSize);
    Print("\t Width: \t\t"+ m_uiWidth);
    Print("\t Height: \t\t"+ m_uiHeight);
  }
}
