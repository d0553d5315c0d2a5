/*
 * Classifies MPEG data as an elementary video stream, a program/system stream or a transport
 * stream by probing up to the first 131072 bytes, then walks its start codes to collect per-stream
 * video and audio properties and presentation time stamps (PTS). parse() picks one of three stream
 * walkers; they fill m_videoInfo and m_audioInfo and point m_currentVideoInfo or
 * m_currentAudioInfo at the entry that parsePES, extractVideoInfo and extractAudioInfo then write
 * into. Afterwards, entries without header data are dropped, missing durations are derived from
 * PTS spans, and saveToAnnotation writes the format, the longest duration and one child annotation
 * per stream. For seekable system and transport input, once the needed headers are found only the
 * last 131072 bytes are read, into memory, to find the final PTS.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.io.SeekableByteArray;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class MpegVideoParser
  extends Parser
{
  /**
   * Start codes are compared as whole 32-bit words whose first three bytes are 00 00 01, so 442 is
   * 0x000001BA.
   */
  private static final int PACK_START_CODE = 442;
  private static final int SYSTEM_HEADER_START_CODE = 443;
  /**
   * A PES packet start is recognised by shifting the word right by 8 bits, which leaves the 24-bit
   * prefix 0x000001, equal to 1.
   */
  private static final int PACKET_START_CODE_24 = 1;
  private static final int END_CODE = 441;
  
  /**
   * Marks a start PTS, end PTS or parsePES result that has no time stamp yet.
   */
  private static final long NO_PTS_SET = -1L;
  /**
   * In 90 kHz ticks this is half a second; getStartPTS rounds a new smallest start PTS in 1..45000
   * down to 0.
   */
  private static final long EPSILON_PTS = 45000L;
  /**
   * parsePES rejects stream ids below this value.
   */
  private static final int MIN_STREAM_CODE = 188;
  
  /**
   * Stream numbers are the stream id minus 192, so audio ids are 192..223 and video ids are
   * 224..239.
   */
  private static final byte MIN_AUDIO_STREAM_NO = 0;
  private static final byte MAX_AUDIO_STREAM_NO = 31;
  private static final byte MIN_VIDEO_STREAM_NO = 32;
  private static final byte MAX_VIDEO_STREAM_NO = 47;
  private static final int MPEG1_PRIVATE_STREAM2 = 191;
  
  private static final int VIDEO_PICTURE_START_CODE = 256;
  private static final int VIDEO_SLICE_START_CODE_MIN = 257;
  private static final int VIDEO_SLICE_START_CODE_MAX = 431;
  private static final int VIDEO_RESERVIED_CODE_1 = 432;
  private static final int VIDEO_RESERVIED_CODE_2 = 433;
  private static final int VIDEO_USER_DATA_START_CODE = 434;
  private static final int VIDEO_SEQUENCE_HEADER_CODE = 435;
  private static final int VIDEO_SEQUENCE_ERROR_CODE = 436;
  private static final int VIDEO_EXTENSION_START_CODE = 437;
  private static final int VIDEO_RESERVIED_CODE_3 = 438;
  private static final int VIDEO_SEQUENCE_END_CODE = 439;
  private static final int VIDEO_GROUP_START_CODE = 440;
  private static final int VIDEO_SYSTEM_START_CODE_MIN = 441;
  private static final int VIDEO_SYSTEM_START_CODE_MAX = 511;
  
  /**
   * Applied to the 32-bit audio frame header; the sync mask keeps the top 12 bits, all of which
   * must be ones.
   */
  private static final int AUDIO_SYNC_CODE = -1048576;
  private static final int AUDIO_SYNC_CODE_MASK = -1048576;
  private static final int AUDIO_ID_MASK = 524288;
  private static final int AUDIO_LAYER_MASK = 393216;
  private static final int AUDIO_PROTECT_MASK = 65536;
  private static final int AUDIO_BITRATE_MASK = 61440;
  private static final int AUDIO_SAMP_FREQ_MASK = 3072;
  private static final int AUDIO_PADDING_MASK = 512;
  private static final int AUDIO_PRIVATE_MASK = 256;
  private static final int AUDIO_MODE_MASK = 192;
  private static final int AUDIO_MODE_EXT_MASK = 48;
  private static final int AUDIO_COPYRIGHT = 8;
  private static final int AUDIO_ORIG_COPY = 4;
  private static final int AUDIO_EMPHASIS = 3;
  
  /**
   * Values of the 2-bit channel mode field, bits 7-6 of the audio header.
   */
  private static final byte AUDIO_CHAN_SINGLE = 3;
  private static final byte AUDIO_CHAN_DUAL = 2;
  private static final byte AUDIO_CHAN_JOINT = 1;
  private static final byte AUDIO_CHAN_STEREO = 0;
  
  /**
   * Every 188-byte transport packet begins with this byte, 0x47.
   */
  private static final byte TRANSPORT_SYNC_BYTE = 71;
  
  private static final byte PROGRAM_STREAM_MAP = -68;
  
  private static final byte PADDING_STREAM = -66;
  
  private static final byte ECM_STREAM = -16;
  
  private static final byte EMM_STREAM = -15;
  
  private static final byte DSMCC_STREAM = -14;
  
  private static final byte ITU_T_H_222_1_E_STREAM = -8;
  
  private static final byte PROGRAM_STREAM_DIRECTORY = -1;
  
  /**
   * Packet size used by transport detection, which accepts a sync byte only before offset 376, and
   * by parseTransportStream, where 184 is this size minus the 4-byte header.
   */
  private static final int MPEG2_TS_PAYLOAD_LENGTH = 188;
  
  private static final int TRANSPORT_PAT_PID = 0;
  
  private static final byte TRANSPORT_PAT_TABLE_ID = 0;
  
  /**
   * PAT and PMT section lengths outside 1..1021 raise a ParserException.
   */
  private static final int TRANSPORT_MAX_TABLE_SEC_LENGTH = 1021;
  
  /**
   * PMT stream_type values; parseTransportStream tracks elementary streams only for types 1 to 4.
   */
  private static final byte STREAM_TYPE_11172_VIDEO = 1;
  
  private static final byte STREAM_TYPE_13818_VIDEO = 2;
  
  private static final byte STREAM_TYPE_11172_AUDIO = 3;
  
  private static final byte STREAM_TYPE_13818_AUDIO = 4;
  
  /**
   * Indexed by the 4-bit frame rate code of a sequence header; extractVideoInfo accepts only codes
   * 1..8, so code 4 gives 29.97 and the -1 entries are never read.
   */
  private static final float[] VIDEO_PICTURE_RATE_TABLE = { 0.0F, 23.976F, 24.0F, 25.0F, 29.97F, 30.0F, 50.0F, 59.94F, 60.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F };
  /**
   * Indexed by the 4-bit aspect ratio code; extractVideoInfo rejects 0 and 15 before the lookup.
   */
  private static final String[] VIDEO_PEL_ASPECT_RATIO_TABLE = { "forbidden", "1.0000 (VGA etc.)", "0.6735", "0.7031 (16:9, 625line)", "0.7615", "0.8055", "0.8437 (16:9, 525line)", "0.8935", "0.9157 (CCIR601, 625line)", "0.9815", "1.0255", "1.0695", "1.0950 (CCIR601, 525line)", "1.1575", "1.2015", "reserved" };
  
  /**
   * Indexed [row][layer index][bitrate index] in kbit/s, where row 0 is for audio ID bit 1, row 1
   * for ID bit 0, and layer index 0, 1, 2 is Layer I, II, III.
   */
  private static int[][][] AUDIO_BITRATE_TABLE = { { { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } }, { { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }, { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };
  
  /**
   * Indexed [row][sampling frequency index] in Hz, with the same row rule as the bit rate table.
   */
  private static int[][] AUDIO_SAMPLE_RATE_TABLE = { { 44100, 48000, 32000 }, { 22050, 24000, 16000 } };
  
  private static final int UNKNOWN_STREAM = 0;
  private static final int AUDIO_STREAM = 1;
  private static final int VIDEO_STREAM = 2;
  private static final int SYSTEM_STREAM = 3;
  private static final int TRANSPORT_STREAM = 4;
  /**
   * Set from detection to one of the stream type constants above; saveToAnnotation reads it to
   * choose the format text.
   */
  int m_streamType = 0;
  /**
   * One child annotation per surviving m_videoInfo entry, created in parse and filled in
   * saveToAnnotation by position.
   */
  Vector m_videoAnn = null;
  Vector m_audioAnn = null;
  
  private static final int UNKNOWN_VERSION = 0;
  private static final int MPEG1_VERSION = 1;
  private static final int MPEG2_VERSION = 2;
  /**
   * Set to MPEG1 by parseVideoStream, from the first pack header by parseSystemStream, or to MPEG2
   * for transport; parsePES uses it to pick the packet header layout and VideoInfo() to pick its
   * format text.
   */
  int m_mpegVersion = 0;
  /**
   * Overall duration in nanoseconds, the longest of the stream durations or a value set directly
   * by a walker.
   */
  private long m_lDuration;
  /**
   * Keyed by Integer stream id in system streams, by PID in transport streams and by 1 for an
   * elementary video stream.
   */
  private Hashtable m_audioInfo = new Hashtable();
  /**
   * Target of extractAudioInfo; it must point at the matching entry before parsePES handles an
   * audio stream id.
   */
  private AudioInfo m_currentAudioInfo;
  private Hashtable m_videoInfo = new Hashtable();
  private VideoInfo m_currentVideoInfo;
  private boolean m_isSeekable;
  /**
   * Starts as the inherited input but may be replaced by an in-memory stream over the file tail;
   * after that, positions and seeks are offsets within the tail.
   */
  private MADataInputStream m_mpegMadisResource;
  
  public MpegVideoParser() {}
  
  public void parse()
    throws ParserException
  {
    // Reading through this field lets the walkers swap in the tail stream without touching the
    // inherited m_madisResource.
    m_mpegMadisResource = m_madisResource;
    m_mpegMadisResource.startBlock();
    m_annTaskMan.setTask(0, 5);
    m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Video/System File");
    int[] aiDetected;
    int i;
    try {
      int iStartCode = 0;
      m_isSeekable = m_mpegMadisResource.seekSupported();
      // The seekable probe reads a block and then seeks to just after the matched start code; the
      // start code itself is handed to the walker as iStartCode.
      if (m_isSeekable) {
        aiDetected = detectSeekableStreamType(131072);
        int iOffset = aiDetected[2];
        if (aiDetected[0] != UNKNOWN_STREAM) {
          m_mpegMadisResource.seek(iOffset);
        }
      } else {
        // The non-seekable probe reads byte by byte, so the stream is already positioned just
        // after the start code.
        aiDetected = detectStreamType(131072);
      }
      m_streamType = aiDetected[0];
      iStartCode = aiDetected[1];
      m_annTaskMan.setTaskCurrent(2, "Stream type identified");
      // An unrecognised probe ends here with a ParserException; IOExceptions from the probe or the
      // walkers are also turned into a ParserException below.
      switch (m_streamType)
      {
      case VIDEO_STREAM: 
        parseVideoStream(iStartCode);
        break;
      case SYSTEM_STREAM: 
        parseSystemStream(iStartCode);
        break;
      case TRANSPORT_STREAM: 
        parseTransportStream(iStartCode);
        break;
      default: 
        throw new ParserException("Not Mpeg video/system stream.");
      }
      
    }
    catch (IOException e)
    {
      throw new ParserException("parsing mpeg stream failed: " + e);
    }
    m_annTaskMan.done();
    // Entries never given header data are removed, and a duration still at -1 is derived from the
    // stream's PTS span.
    Enumeration e = m_videoInfo.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      VideoInfo videoInfo = (VideoInfo)m_videoInfo.get(key);
      if (videoInfo.bVideoInfoSet)
      {
        if (videoInfo.lVideoDuration < 0L) {
          // One 90 kHz tick is 1e9 / 90000 = 100000/9 ns; for example, a span of 90000 ticks gives
          // 9,000,000,000 / 9 = 1,000,000,000 ns, one second.
          videoInfo.lVideoDuration = ((videoInfo.endPTS - videoInfo.startPTS) * 100000L / 9L);
        }
        // The overall duration is the longest stream duration found.
        if (m_lDuration < videoInfo.lVideoDuration) {
          m_lDuration = videoInfo.lVideoDuration;
        }
      }
      else {
        m_videoInfo.remove(key);
      }
    }
    e = m_audioInfo.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      AudioInfo audioInfo = (AudioInfo)m_audioInfo.get(key);
      if (audioInfo.bAudioInfoSet)
      {
        if (audioInfo.lAudioDuration < 0L) {
          audioInfo.lAudioDuration = ((audioInfo.endPTS - audioInfo.startPTS) * 100000L / 9L);
        }
        if (m_lDuration < audioInfo.lAudioDuration) {
          m_lDuration = audioInfo.lAudioDuration;
        }
      }
      else {
        m_audioInfo.remove(key);
      }
    }
    // One child annotation is created per entry, so saveToAnnotation can pair them by position
    // with the table enumeration.
    if (!m_videoInfo.isEmpty()) {
      m_videoAnn = new Vector();
      i = 0;
      while (i < m_videoInfo.size()) {
        m_videoAnn.add(createChildAnnotation(m_annInst, "VideoAnn"));
        i++;
      }
    }
    if (!m_audioInfo.isEmpty()) {
      m_audioAnn = new Vector();
      i = 0;
      while (i < m_audioInfo.size()) {
        m_audioAnn.add(createChildAnnotation(m_annInst, "AudioAnn"));
        i++;
      }
    }
    saveToAnnotation();
  }
  

  public void saveToAnnotation()
  {
    // Only the listed type and version pairs get a format; any other combination leaves both
    // attributes null.
    String szFormat = null;
    String szFormatCode = null;
    if ((m_streamType == VIDEO_STREAM) && (m_mpegVersion == MPEG1_VERSION)) {
      szFormat = "MPEG1 Video (ISO/IEC 11172-2)";
      szFormatCode = "MPEG";
    } else if ((m_streamType == VIDEO_STREAM) && (m_mpegVersion == MPEG2_VERSION)) {
      szFormat = "MPEG2 Video (ISO/IEC 13818-2)";
      szFormatCode = "MPEG";
    } else if ((m_streamType == SYSTEM_STREAM) && (m_mpegVersion == MPEG1_VERSION)) {
      szFormat = "MPEG1 System (ISO/IEC 11172-1)";
      szFormatCode = "MPEG";
    } else if ((m_streamType == SYSTEM_STREAM) && (m_mpegVersion == MPEG2_VERSION)) {
      szFormat = "MPEG2 Program (ISO/IEC 13818-1)";
      szFormatCode = "MPEG";
    } else if (m_streamType == TRANSPORT_STREAM) {
      szFormat = "MPEG2 Transport (ISO/IEC 13818-1)";
      szFormatCode = "MPEG";
    }
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", szFormat);
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", szFormatCode);
    if (m_lDuration > 0L) {
      // m_lDuration is in nanoseconds, which matches the 1e9 scale passed here.
      m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(m_lDuration, 1.0E9F));
    }
    if (m_videoAnn != null) {
      // Relies on elements() returning entries in the same order as when the annotations were
      // counted, pairing the i-th annotation with the i-th entry.
      Enumeration e = m_videoInfo.elements();
      for (int i = 0; i < m_videoAnn.size(); i++) {
        saveToVideoAnnotation((Annotation)m_videoAnn.get(i), (VideoInfo)e.nextElement());
      }
    }
    if (m_audioAnn != null) {
      Enumeration e = m_audioInfo.elements();
      for (int i = 0; i < m_audioAnn.size(); i++) {
        saveToAudioAnnotation((Annotation)m_audioAnn.get(i), (AudioInfo)e.nextElement());
      }
    }
  }
  

  public void extractSamples()
    throws ParserException
  {
    // No samples are extracted; the call only reports status and marks the task done.
    m_sStatus.Report((short)0, "Mpg1VideoParser currently does not support any sample extraction.");
    m_annTaskMan.done();
  }
  
  // Returns { stream type, start code found, offset after the start code }.
  private int[] detectSeekableStreamType(int iProbeLength) throws IOException {
    int[] aiResult = new int[3];
    aiResult[0] = UNKNOWN_STREAM;
    aiResult[1] = 0;
    aiResult[2] = 0;
    
    // A single read may return fewer bytes than requested; iRead is the number actually read.
    byte[] abProbe = new byte[iProbeLength];
    int iRead = m_mpegMadisResource.read(abProbe);
    
    // Fewer than four bytes cannot hold a start code; the IOException becomes a ParserException in
    // parse.
    if (iRead < 4) { throw new IOException();
    }
    // Builds the first big-endian 32-bit word from bytes 0..3.
    int iWord = (abProbe[0] & 0xFF) << 24;
    iWord += ((abProbe[1] & 0xFF) << 16);
    iWord += ((abProbe[2] & 0xFF) << 8);
    iWord += (abProbe[3] & 0xFF);
    
    int iPos = 4;
    // iWord always holds the four bytes that end just before index iPos.
    while (iPos < iRead)
    {
      // At each position the sequence header and pack codes are tested first, and both return the
      // offset just past the four matched bytes.
      switch (iWord) {
      case VIDEO_SEQUENCE_HEADER_CODE: 
        aiResult[0] = VIDEO_STREAM;
        aiResult[1] = iWord;
        aiResult[2] = iPos;
        return aiResult;
      case PACK_START_CODE: 
        aiResult[0] = SYSTEM_STREAM;
        aiResult[1] = iWord;
        aiResult[2] = iPos;
        return aiResult;
      }
      
      // a transport sync byte is only accepted within the first two packets
      if (iPos < MPEG2_TS_PAYLOAD_LENGTH * 2) {
        // Example: a file whose byte 0 is 0x47 matches on the first test at iPos 4, so it is
        // reported as transport with offset 4.
        if ((iWord >> 24 & 0xFF) == TRANSPORT_SYNC_BYTE) {
          aiResult[0] = TRANSPORT_STREAM;
          aiResult[1] = iWord;
          aiResult[2] = iPos;
          return aiResult;
        }
      }
      // Shifts in the next byte; the oldest byte drops off the top of the int.
      iWord = (iWord << 8 | abProbe[iPos] & 0xFF);
      iPos++;
    }
    
    // When nothing matches, the type stays UNKNOWN_STREAM and the offset is the number of bytes
    // scanned.
    aiResult[2] = iPos;
    return aiResult;
  }
  
  private int[] detectStreamType(int iProbeLength) throws IOException
  {
    // No offset slot is needed because this stream cannot be rewound; the caller continues from
    // where the probe stopped.
    int[] aiResult = new int[2];
    aiResult[0] = UNKNOWN_STREAM;
    aiResult[1] = 0;
    
    // Too short an input throws EOFException here, outside the try, so it reaches parse as an
    // IOException.
    int iWord = m_mpegMadisResource.readInt();
    int iPos = 4;
    try {
      while (iPos < iProbeLength) {
        switch (iWord) {
        case VIDEO_SEQUENCE_HEADER_CODE: 
          aiResult[0] = VIDEO_STREAM;
          aiResult[1] = iWord;
          return aiResult;
        case PACK_START_CODE: 
          aiResult[0] = SYSTEM_STREAM;
          aiResult[1] = iWord;
          return aiResult;
        }
        
        if (iPos < MPEG2_TS_PAYLOAD_LENGTH * 2) {
          if ((iWord >> 24 & 0xFF) == TRANSPORT_SYNC_BYTE) {
            aiResult[0] = TRANSPORT_STREAM;
            aiResult[1] = iWord;
            return aiResult;
          }
        }
        iWord = (iWord << 8 | m_mpegMadisResource.readByte() & 0xFF);
        iPos++;
      }
    }
    catch (EOFException e) {}
    
    return aiResult;
  }
  
  private void parseTransportStream(int iFirstWord)
    throws IOException, ParserException
  {
    // iFirstWord is the 4-byte header of the first transport packet, already consumed.
    int iWord = iFirstWord;
    // Offset of that header, four bytes before the current position.
    long lPacketStart = m_mpegMadisResource.getBytesRead() - 4L;
    // While true, each pass seeks to lPacketStart and reads a fresh header, because packet bodies
    // are read only partly and the next packet starts at a fixed offset.
    boolean bSeekPacketStart = true;
    // Maps each PMT PID found in the PAT to its ProgramInfo.
    Hashtable htPrograms = new Hashtable();
    int iTailTaken = 0;
    m_mpegVersion = MPEG2_VERSION;
    if (!m_isSeekable) {
      throw new ParserException("The input stream need to be seekable");
    }
    
    try
    {
      for (;;)
      {
        // once all programs are known, only the tail of the stream is read to find the last PTS
        if ((iTailTaken == 0) && (gotAllInfo(htPrograms)))
        {
          long lPos = m_mpegMadisResource.getBytesRead();
          long lLength = m_mpegMadisResource.length();
          // The tail is the last 131072 bytes when more than that remains, else everything from
          // the current position; for example, length 10,000,000 and position 50,000 give a tail
          // start of 9,868,928.
          long lTailStart = lLength - lPos > 131072L ? lLength - 131072L : lPos;
          if (lTailStart > 0L)
          {
            m_mpegMadisResource.seek(lTailStart);
            // The tail is at most 131072 bytes, so the int cast keeps the full length.
            byte[] abTail = new byte[(int)(lLength - lTailStart)];
            m_mpegMadisResource.read(abTail);
            SeekableByteArray sbaTail = new SeekableByteArray(abTail);
            
            MADataInputStream madisTail = new MADataInputStream(sbaTail, false, m_mpegMadisResource.getCharEncoding(), m_mpegMadisResource.getMimeType());
            
            m_mpegMadisResource = madisTail;
            // Positions now refer to the tail, so the loop stops seeking to old packet offsets and
            // slides byte by byte until it meets a sync byte.
            bSeekPacketStart = false;
          }
          // Set even when no tail was taken, so this check runs only once.
          iTailTaken = 1;
        }
        if (bSeekPacketStart)
        {
          m_mpegMadisResource.seek(lPacketStart);
          iWord = m_mpegMadisResource.readInt();
        }
        
        // Just after a header, the next 188-byte packet starts 184 bytes further on.
        lPacketStart = m_mpegMadisResource.getBytesRead() + 184L;
        int iField = iWord >> 24 & 0xFF;
        if (iField == TRANSPORT_SYNC_BYTE) {
          bSeekPacketStart = true;
          
          // Bit 0x400000 is payload_unit_start_indicator; only packets that begin a section or PES
          // packet are examined.
          if ((iWord & 0x400000) == 0) {
            continue;
          }
          // The 13-bit PID is taken from bits 20..8 of the header.
          int iPid = iWord >> 8 & 0x1FFF;
          // PIDs 1 to 15 and 8191 are skipped, while PID 0, the PAT, is kept.
          if (((iPid != 0) && (iPid < 16)) || (iPid > 8190)) {
            continue;
          }
          // Bit 0x20 flags an adaptation field; its first byte gives how many more bytes to skip.
          if ((iWord & 0x20) != 0) {
            int iAdaptationLength = m_mpegMadisResource.readUnsignedByte();
            m_mpegMadisResource.skip(iAdaptationLength);
          }
          // Bit 0x10 flags a payload; without one, nothing past the header is read.
          if ((iWord & 0x10) != 0)
          {
            Integer objPid = new Integer(iPid);
            if (iPid == TRANSPORT_PAT_PID) {
              // The pointer field gives the number of bytes before the section starts.
              iField = m_mpegMadisResource.readUnsignedByte();
              if (iField > 0) {
                m_mpegMadisResource.skip(iField);
              }
              if (m_mpegMadisResource.readByte() != TRANSPORT_PAT_TABLE_ID) {
                throw new ParserException("invalid program association table");
              }
              // The 12-bit section_length counts the bytes after this field, CRC included.
              iField = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if ((iField <= 0) || (iField > TRANSPORT_MAX_TABLE_SEC_LENGTH))
              {
                throw new ParserException("invalid section length: " + iField);
              }
              
              // Skips transport_stream_id and the version byte, then drops section_number and
              // last_section_number, five bytes in all.
              m_mpegMadisResource.skip(3L);
              m_mpegMadisResource.readByte();
              m_mpegMadisResource.readByte();
              
              // Subtracts those five bytes and the 4-byte CRC; for example, a section length of 13
              // leaves 4 bytes, one program entry.
              int iEntriesLength = iField - 9;
              for (int iEntryPos = 0; iEntryPos < iEntriesLength; iEntryPos += 4)
              {
                int iProgramNumber = (m_mpegMadisResource.readByte() & 0xFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                
                // Program number 0 carries a network PID rather than a PMT, so its two PID bytes
                // are skipped.
                if (iProgramNumber == 0) {
                  m_mpegMadisResource.skip(2L);
                } else {
                  int iPmtPid = (m_mpegMadisResource.readByte() & 0x1F) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                  
                  Integer objPmtPid = new Integer(iPmtPid);
                  
                  // Only the first sighting is stored, so repeated PATs keep the existing
                  // bProcessed state.
                  if (!htPrograms.containsKey(objPmtPid)) {
                    htPrograms.put(objPmtPid, new ProgramInfo(iProgramNumber));
                  }
                }
              }
              continue;
            }
            if (htPrograms.containsKey(objPid)) {
              ProgramInfo programInfo = (ProgramInfo)htPrograms.get(objPid);
              
              iField = m_mpegMadisResource.readUnsignedByte();
              if (iField > 0) {
                m_mpegMadisResource.skip(iField);
              }
              // Skips table_id; the section length follows, as in the PAT.
              m_mpegMadisResource.skip(1L);
              iField = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if ((iField <= 0) || (iField > TRANSPORT_MAX_TABLE_SEC_LENGTH))
              {
                throw new ParserException("invalid section length: " + iField);
              }
              // Skips program_number, the version byte, section_number, last_section_number and
              // PCR_PID, seven bytes before program_info_length.
              m_mpegMadisResource.skip(7L);
              int iProgramInfoLength = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if (iProgramInfoLength > 0) {
                m_mpegMadisResource.skip(iProgramInfoLength);
              }
              
              // Subtracts the nine bytes after the length field, the program descriptors and the
              // 4-byte CRC; for example, length 23 with no descriptors leaves 10 bytes, two 5-byte
              // entries.
              int iEntriesLength = iField - 13 - iProgramInfoLength;
              // Each entry is stream type, PID and ES info length, 5 bytes, plus its descriptors,
              // which are added to iEntryPos.
              for (int iEntryPos = 0; iEntryPos < iEntriesLength; iEntryPos += 5)
              {
                // readByte is signed, so stream types above 127 come out negative and fail the
                // 1..4 test along with other types, whose PID bytes are skipped below.
                int iStreamType = m_mpegMadisResource.readByte();
                if ((iStreamType > 0) && (iStreamType < 5)) {
                  int iElementaryPid = (m_mpegMadisResource.readByte() & 0x1F) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                  
                  Integer objElementaryPid = new Integer(iElementaryPid);
                  // PIDs are listed only during the program's first processing, so later copies of
                  // the PMT add no duplicates.
                  if (!programInfo.bProcessed) {
                    programInfo.iPid.add(objElementaryPid);
                  }
                  // The first PMT entry for a PID decides whether it is tracked as video or audio.
                  if ((!m_videoInfo.containsKey(objElementaryPid)) && (!m_audioInfo.containsKey(objElementaryPid)))
                  {
                    switch (iStreamType)
                    {
                    case STREAM_TYPE_11172_VIDEO: 
                      VideoInfo videoInfo = new VideoInfo("MPEG1 Video (ISO/IEC 11172-2)");
                      m_videoInfo.put(objElementaryPid, videoInfo);
                      break;
                    case STREAM_TYPE_13818_VIDEO: 
                      videoInfo = new VideoInfo("MPEG2 Video (ISO/IEC 13818-2)");
                      m_videoInfo.put(objElementaryPid, videoInfo);
                      break;
                    case STREAM_TYPE_11172_AUDIO: 
                    case STREAM_TYPE_13818_AUDIO: 
                      AudioInfo audioInfo = new AudioInfo();
                      m_audioInfo.put(objElementaryPid, audioInfo);
                      break;
                    }
                  }
                }
                else
                {
                  m_mpegMadisResource.skip(2L);
                }
                int iEsInfoLength = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                
                if (iEsInfoLength > 0) {
                  m_mpegMadisResource.skip(iEsInfoLength);
                  iEntryPos += iEsInfoLength;
                }
              }
              programInfo.bProcessed = true;
              
              continue;
            }
            
            if (m_audioInfo.containsKey(objPid)) {
              m_currentAudioInfo = ((AudioInfo)m_audioInfo.get(objPid));
              // A payload that begins a PES packet starts with 00 00 01 and a stream id; parsePES
              // is called in strict mode.
              iWord = m_mpegMadisResource.readInt();
              if (iWord >> 8 == PACKET_START_CODE_24) {
                long lPTS = parsePES(iWord, true);
                // startPTS keeps the smallest PTS seen and endPTS the largest.
                m_currentAudioInfo.startPTS = getStartPTS(lPTS, m_currentAudioInfo.startPTS);
                
                if (lPTS > m_currentAudioInfo.endPTS) {
                  m_currentAudioInfo.endPTS = lPTS;
                }
              }
              continue;
            }
            if (m_videoInfo.containsKey(objPid)) {
              m_currentVideoInfo = ((VideoInfo)m_videoInfo.get(objPid));
              iWord = m_mpegMadisResource.readInt();
              if (iWord >> 8 == PACKET_START_CODE_24) {
                long lPTS = parsePES(iWord, true);
                m_currentVideoInfo.startPTS = getStartPTS(lPTS, m_currentVideoInfo.startPTS);
                
                if (lPTS > m_currentVideoInfo.endPTS) {
                  m_currentVideoInfo.endPTS = lPTS;
                }
              }
            }
          }
          // After any packet with a sync byte, the next pass seeks to the following packet start.
          continue;
        }
        // A header without the sync byte is fatal before the tail is taken; inside the tail the
        // loop slides one byte at a time to resync.
        bSeekPacketStart = false;
        if (iTailTaken == 0)
          throw new ParserException("Invalid Mpeg-2 transport stream");
        iWord = (iWord << 8 | m_mpegMadisResource.readByte() & 0xFF);
      }
    }
    catch (EOFException e) {
      return;
    }
  }
  
  private void parseVideoStream(int iFirstWord)
    throws IOException, ParserException
  {
    int iWord = iFirstWord;
    boolean bReadWord = true;
    long lPictures = 0L;
    // An elementary stream gets a single entry, keyed 1.
    if (m_currentVideoInfo == null) {
      m_currentVideoInfo = new VideoInfo();
      m_videoInfo.put(new Integer(1), m_currentVideoInfo);
    }
    // The duration starts at 0 and grows at each sequence end code, so parse does not replace it
    // with a PTS span.
    m_currentVideoInfo.lVideoDuration = 0L;
    // The version stays MPEG1 unless an extension start code directly follows a sequence header.
    m_mpegVersion = MPEG1_VERSION;
    try {
      while (true)
      {
        // By default the word slides by one byte; recognised codes below set a whole-word read
        // instead.
        bReadWord = false;
        switch (iWord) {
        case VIDEO_PICTURE_START_CODE: 
          // Pictures are counted until the next sequence end code turns them into time.
          lPictures += 1L;
          bReadWord = true;
          break;
        
        case VIDEO_SEQUENCE_HEADER_CODE: 
          extractVideoInfo();
          // This is the word just after the header and any quantiser matrices that
          // extractVideoInfo skipped.
          iWord = m_mpegMadisResource.readInt();
          if (iWord == VIDEO_EXTENSION_START_CODE) {
            m_mpegVersion = MPEG2_VERSION;
            extractVideoExtInfo();
          }
          // Non-seekable input stops after the first header, leaving the duration at 0; seekable
          // input with a fixed bit rate stops with size × 8 / rate, for example 2,000,000 bytes at
          // 1,600,000 bit/s giving 10 s, or 1e10 ns.
          if (m_currentVideoInfo.bVideoInfoSet) {
            if (!m_isSeekable)
              return;
            if (m_currentVideoInfo.iVideoBitRate > 0) {
              // duration in nanoseconds from the file size and the nominal bit rate
              m_lDuration = (m_currentVideoInfo.lVideoDuration = (long)(m_mpegMadisResource.length() * 8L * 1.0E9D / m_currentVideoInfo.iVideoBitRate));
              return;
            }
          }
          bReadWord = true;
          break;
        case VIDEO_SEQUENCE_ERROR_CODE: 
        case VIDEO_RESERVIED_CODE_3: 
          bReadWord = true;
          break;
        
        case VIDEO_SEQUENCE_END_CODE: 
          // Pictures divided by frame rate gives seconds, times 1e9 gives ns; for example, 300
          // pictures at 25 fps adds 12 s, or 1.2e10 ns.
          m_currentVideoInfo.lVideoDuration = (long)(m_currentVideoInfo.lVideoDuration + lPictures / m_currentVideoInfo.fVideoFrameRate * 1.0E9F);
          lPictures = 0L;
          bReadWord = true;
          break;
        
        case VIDEO_RESERVIED_CODE_1: 
        case VIDEO_RESERVIED_CODE_2: 
        case VIDEO_USER_DATA_START_CODE: 
        case VIDEO_GROUP_START_CODE: 
          bReadWord = true;
          break;
        default: 
          // Slice codes 257..431 and system codes 441..511 are taken as whole words, and any other
          // value slides by one byte.
          if(((iWord < VIDEO_SLICE_START_CODE_MIN) || (iWord > VIDEO_SLICE_START_CODE_MAX)) && ((iWord < VIDEO_SYSTEM_START_CODE_MIN) || (iWord > VIDEO_SYSTEM_START_CODE_MAX)))
          {
        	  bReadWord = false;
          }
          else
          {
        	  bReadWord = true;
          }
        }
        if (bReadWord) {
          iWord = m_mpegMadisResource.readInt();
        } else
          iWord = (iWord & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
      }
    }
    catch (EOFException e)
    {
      // Pictures after the last sequence end code are not added to the duration.
      m_lDuration = m_currentVideoInfo.lVideoDuration;
    }
  }
  
  /**
   * lFirstPTS and lLastPTS track the earliest and latest PTS over all packets. bReadWord chooses
   * word or byte advance and also tells parsePES whether a malformed packet is an error.
   */
  private void parseSystemStream(int iFirstWord)
    throws IOException, ParserException
  {
    int iWord = iFirstWord;
    long lFirstPTS = NO_PTS_SET;long lLastPTS = NO_PTS_SET;
    boolean bReadWord = true;
    
    int iTailTaken = 0;
    try {
      while (true) {
        switch (iWord) {
        // An end code sets the duration but does not stop the walk; reaching the end of the data
        // computes it again in the same way.
        case END_CODE:
          if (lFirstPTS == NO_PTS_SET) {
            throw new ParserException("Can not get duration of the media");
          }
          if (lLastPTS == NO_PTS_SET) {
            lLastPTS = lFirstPTS;
          }
          // For example, a first PTS of 0 and a last PTS of 900000 give 900000 × 100000 / 9 =
          // 10,000,000,000 ns, ten seconds.
          m_lDuration = ((lLastPTS - lFirstPTS) * 100000L / 9L);
          bReadWord = true;
          break;
        
        case PACK_START_CODE:
          if (m_mpegVersion == UNKNOWN_VERSION) {
            // '01' in the top two bits of the first pack byte marks the MPEG-2 layout; for
            // example, 0x44 selects MPEG2 and 0x21 selects MPEG1.
            if ((m_mpegMadisResource.readByte() & 0xC0) == 64) {
              m_mpegVersion = MPEG2_VERSION;
            } else {
              m_mpegVersion = MPEG1_VERSION;
            }
            // Eight bytes after the code are consumed in both branches; any longer header is
            // crossed by the one-byte slide of the default case.
            m_mpegMadisResource.skipBytes(7);
          } else {
            m_mpegMadisResource.skipBytes(8);
          }
          
          bReadWord = true;
          break;
        
        case SYSTEM_HEADER_START_CODE: 
          // The system header carries a 16-bit length, and that many bytes are skipped.
          int iLengthHigh = m_mpegMadisResource.readByte() & 0xFF;
          int iLengthLow = m_mpegMadisResource.readByte() & 0xFF;
          
          m_mpegMadisResource.skipBytes(iLengthHigh << 8 | iLengthLow);
          bReadWord = true;
          break;
        
        default: 
          if (iWord >> 8 == PACKET_START_CODE_24) {
            // The low byte is the stream id; ids that map to audio or video numbers get their own
            // table entries before parsePES fills them.
            int iStreamId = iWord & 0xFF;
            int iStreamNo = iStreamId - 192;
            long lPTS;
            if ((iStreamNo >= MIN_AUDIO_STREAM_NO) && (iStreamNo <= MAX_AUDIO_STREAM_NO)) {
              if (!m_audioInfo.containsKey(new Integer(iStreamId))) {
                m_currentAudioInfo = new AudioInfo();
                m_audioInfo.put(new Integer(iStreamId), m_currentAudioInfo);
              } else {
                m_currentAudioInfo = ((AudioInfo)m_audioInfo.get(new Integer(iStreamId)));
              }
              
              lPTS = parsePES(iWord, bReadWord);
              m_currentAudioInfo.startPTS = getStartPTS(lPTS, m_currentAudioInfo.startPTS);
              
              if (lPTS > m_currentAudioInfo.endPTS)
                m_currentAudioInfo.endPTS = lPTS;
            } else if ((iStreamNo >= MIN_VIDEO_STREAM_NO) && (iStreamNo <= MAX_VIDEO_STREAM_NO)) {
              if (!m_videoInfo.containsKey(new Integer(iStreamId))) {
                m_currentVideoInfo = new VideoInfo();
                m_videoInfo.put(new Integer(iStreamId), m_currentVideoInfo);
              } else {
                m_currentVideoInfo = ((VideoInfo)m_videoInfo.get(new Integer(iStreamId)));
              }
              
              lPTS = parsePES(iWord, bReadWord);
              m_currentVideoInfo.startPTS = getStartPTS(lPTS, m_currentVideoInfo.startPTS);
              
              if (lPTS > m_currentVideoInfo.endPTS) {
                m_currentVideoInfo.endPTS = lPTS;
              }
            } else {
              // Other stream ids are parsed only for their PTS, which still feeds the overall
              // first and last PTS.
              lPTS = parsePES(iWord, bReadWord);
            }
            
            if (lPTS != NO_PTS_SET) {
              lFirstPTS = getStartPTS(lPTS, lFirstPTS);
              if (lPTS > lLastPTS) {
                lLastPTS = lPTS;
              }
              bReadWord = true;
            }
            
            // once both stream kinds and a start PTS are known, only the tail is read to find the last PTS
            if ((!m_videoInfo.isEmpty()) && (!m_audioInfo.isEmpty()) && (lFirstPTS != NO_PTS_SET) && (iTailTaken == 0) && (m_isSeekable))
            {
              long lPos = m_mpegMadisResource.getBytesRead();
              long lLength = m_mpegMadisResource.length();
              long lTailStart = lLength - lPos > 131072L ? lLength - 131072L : lPos;
              if (lTailStart > 0L) {
                m_mpegMadisResource.seek(lTailStart);
                byte[] abTail = new byte[(int)(lLength - lTailStart)];
                m_mpegMadisResource.read(abTail);
                SeekableByteArray sbaTail = new SeekableByteArray(abTail);
                
                MADataInputStream madisTail = new MADataInputStream(sbaTail, false, m_mpegMadisResource.getCharEncoding(), m_mpegMadisResource.getMimeType());
                
                m_mpegMadisResource = madisTail;
                // After the swap, the next word is built byte by byte from the tail until a start
                // code lines up.
                bReadWord = false;
              }
              
              iTailTaken = 1;
            }
            break;
          }
          // A word that is not a known code slides by one byte.
          bReadWord = false;
          break;
        }
        
        if (bReadWord) {
          iWord = m_mpegMadisResource.readInt();
        }
        else
        {
          iWord = (iWord & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
        }
      }
    }
    catch (EOFException e)
    {
      // Data without any PTS cannot be timed; a single PTS gives a duration of 0.
      if (lFirstPTS == NO_PTS_SET) {
        throw new ParserException("Can not get duration of the media");
      }
      if (lLastPTS == NO_PTS_SET) {
        lLastPTS = lFirstPTS;
      }
      m_lDuration = ((lLastPTS - lFirstPTS) * 100000L / 9L);
      return;
    }
  }
  
  /**
   * stream id is the low byte of iStartCode. Returns the PTS in 90 kHz ticks, or -1 if there is
   * none. Once past the length field, the stream is always left just after the packet. Callers set
   * m_currentAudioInfo or m_currentVideoInfo for audio or video ids first.
   */
  private long parsePES(int iStartCode, boolean bStrict)
    throws IOException, ParserException
  {
    long lPTS = NO_PTS_SET;
    int iHasDTS = 0;byte byteFlags = 0;
    int iStreamId = iStartCode & 0xFF;
    int iStreamNo = (iStreamId & 0xFF) - 192;
    
    // In non-strict mode the word is treated as a false match and nothing more is read.
    if (iStreamId < MIN_STREAM_CODE) {
      if (bStrict) {
        throw new ParserException("Invalid packet stream code");
      }
      return lPTS; }
    // The 16-bit PES_packet_length counts the bytes after this field, so the packet ends at
    // lPacketStart + iPacketLength.
    int iPacketLength = (m_mpegMadisResource.readByte() & 0xFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
    long lPacketStart = m_mpegMadisResource.getBytesRead();
    int iHeaderBytes;
    // MPEG-1 header: up to 16 stuffing bytes of 0xFF, an optional 2-byte buffer field marked by
    // '01', then PTS and DTS bytes or the single byte 0x0F.
    if ((iStreamId != MPEG1_PRIVATE_STREAM2) && (m_mpegVersion == MPEG1_VERSION))
    {
      byteFlags = m_mpegMadisResource.readByte();
      iHeaderBytes = 0;
      while ((byteFlags & 0xFF) == 255) {
        byteFlags = m_mpegMadisResource.readByte();
        iHeaderBytes++;
      }
      if (iHeaderBytes > 16) {
        throw new ParserException("Packet header has more than 16 stuffing bytes:" + iHeaderBytes);
      }
      
      if ((byteFlags & 0xC0) == 64) {
        // Skips the second byte of the buffer field and reads the next flags byte.
        m_mpegMadisResource.skipBytes(1);
        byteFlags = m_mpegMadisResource.readByte();
      }
      
      // '0010' in the top four bits means PTS only and '0011' means PTS and DTS; the flags byte is
      // the first PTS byte, and the 5-byte DTS is skipped.
      if ((byteFlags & 0xE0) == 32) {
        iHasDTS = 0;
        if ((byteFlags & 0xF0) == 48) {
          iHasDTS = 1;
        }
        
        lPTS = readPTS(byteFlags);
        if (iHasDTS != 0) {
          m_mpegMadisResource.skipBytes(5);
        }
        
      }
      else if ((byteFlags & 0xFF) != 15) {
        if (bStrict) {
          throw new ParserException("invalid Mpeg-1 packet");
        }
        return lPTS;
      }
      
    }
    else if ((m_mpegVersion == MPEG2_VERSION) && (iStreamId != 188) && (iStreamId != 190) && (iStreamId != MPEG1_PRIVATE_STREAM2) && (iStreamId != 240) && (iStreamId != 241) && (iStreamId != 255) && (iStreamId != 242) && (iStreamId != 248))
    {
      // The first flag byte is ignored; the second holds PTS_DTS_flags in its top two bits and the
      // third is the header data length.
      m_mpegMadisResource.readByte();
      byteFlags = m_mpegMadisResource.readByte();
      iHeaderBytes = m_mpegMadisResource.readByte();
      if ((byteFlags & 0x80) != 0) {
        iHasDTS = 0;
        if ((byteFlags & 0xC0) == 192) {
          iHasDTS = 1;
        }
        
        lPTS = readPTS(m_mpegMadisResource.readByte());
        
        if (iHasDTS != 0) {
          // readPTS consumes five header bytes, so the rest is the header length minus 5, or minus
          // 10 when the 5-byte DTS also remains; for example, length 10 with a DTS skips 0.
          m_mpegMadisResource.skipBytes(iHeaderBytes - 10);
        } else {
          m_mpegMadisResource.skipBytes(iHeaderBytes - 5);
        }
        
      }
      else
      {
        m_mpegMadisResource.skipBytes(iHeaderBytes);
      }
    }
    
    // Only the first packet in which a header is found fills a stream's info; once set, later
    // packets skip the search.
    if ((iStreamNo >= MIN_AUDIO_STREAM_NO) && (iStreamNo <= MAX_AUDIO_STREAM_NO))
    {
      if (!m_currentAudioInfo.bAudioInfoSet) {
        // Looks inside the packet for the 12-bit audio sync word, or for a sequence header below.
        // At most iPacketLength bytes are examined.
        int iWord = searchSyncCode(AUDIO_SYNC_CODE_MASK, AUDIO_SYNC_CODE, iPacketLength);
        
        if ((iWord & AUDIO_SYNC_CODE_MASK) == AUDIO_SYNC_CODE) {
          extractAudioInfo(iWord);
        }
      }
    } else if ((iStreamNo >= MIN_VIDEO_STREAM_NO) && (iStreamNo <= MAX_VIDEO_STREAM_NO))
    {
      if (!m_currentVideoInfo.bVideoInfoSet)
      {
        // A mask of -1 compares the whole word with the sequence header code.
        if (searchSyncCode(-1, VIDEO_SEQUENCE_HEADER_CODE, iPacketLength) == VIDEO_SEQUENCE_HEADER_CODE)
        {
          extractVideoInfo();
          int iWord = m_mpegMadisResource.readInt();
          if ((m_mpegVersion == MPEG2_VERSION) && (iWord == VIDEO_EXTENSION_START_CODE))
          {
            extractVideoExtInfo();
          }
        }
      }
    }
    
    // The seek uses an absolute position in the current stream, which is an offset within the tail
    // once the tail is in use.
    m_mpegMadisResource.seek(lPacketStart + iPacketLength);
    
    return lPTS;
  }
  
  // assembles the time stamp from its five bytes, skipping the marker bits
  private long readPTS(byte byteFirst)
    throws IOException
  {
    // The cast to long comes before the shift because PTS bit 32 does not fit in an int; for
    // example, the bytes 0x21 0x00 0x05 0xBF 0x21 give 65536 + 24448 + 16 = 90000.
    long lPTS = (long)(byteFirst & 0xE) << 29;
    
    lPTS |= (m_mpegMadisResource.readByte() & 0xFF) << 22;
    lPTS |= (m_mpegMadisResource.readByte() & 0xFE) << 14;
    lPTS |= (m_mpegMadisResource.readByte() & 0xFF) << 7;
    lPTS |= (m_mpegMadisResource.readByte() & 0xFE) >> 1;
    return lPTS;
  }
  
  /**
   * Returns the smaller of the two, ignoring NO_PTS_SET; for example, with no start yet a PTS of
   * 30000 gives 0 and a PTS of 60000 gives 60000.
   */
  private long getStartPTS(long lPTS, long lStartPTS)
  {
    long lResult = lStartPTS;
    if (lPTS != NO_PTS_SET)
      if ((lStartPTS == NO_PTS_SET) || (lStartPTS > lPTS))
      {
        lResult = lPTS;
        if (lResult > 0L) {
          if (lResult <= EPSILON_PTS) {
            lResult = 0L;
          }
        }
      }
    return lResult;
  }
  
  /**
   * Slides a 4-byte window until (word & mask) == value or iMaxSteps one-byte steps are taken. The
   * last word is returned either way, so callers recheck it.
   */
  private int searchSyncCode(int iMask, int iCode, int iMaxSteps)
    throws IOException
  {
    // Reads 4 + iMaxSteps bytes at most, because the last step still reads one byte before the
    // loop condition fails.
    int iWord = m_mpegMadisResource.readInt();
    for (int iSteps = 0; ((iWord & iMask) != iCode) && (iSteps < iMaxSteps); iWord = (iWord & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF)
    {
      iSteps++;
    }
    
    return iWord;
  }
  
  /**
   * Called right after an extension start code; the size extensions become bits 12-13 of each
   * resolution and the bit rate extension is added at 400 bit/s per unit.
   */
  private void extractVideoExtInfo()
    throws IOException
  {
    m_currentVideoInfo.szVideoFormat = "MPEG2 Video (ISO/IEC 13818-2)";
    int iWord = m_mpegMadisResource.readInt();
    
    int iHorzExt = iWord >> 15 & 0x3;
    int iVertExt = iWord >> 13 & 0x3;
    int iBitRateExt = iWord >> 1 & 0xFFF;
    
    m_currentVideoInfo.iVideoHorzRes |= iHorzExt << 12;
    m_currentVideoInfo.iVideoVertRes |= iVertExt << 12;
    m_currentVideoInfo.iVideoBitRate += iBitRateExt * 400;
    
    // Skips one byte and reads the byte holding frame rate extension n in bits 6-5 and d in bits
    // 4-0; the rate is scaled by (n+1)/(d+1), so n=1 and d=0 turn 30 into 60.
    m_mpegMadisResource.skip(1L);
    byte byteRateExt = m_mpegMadisResource.readByte();
    int iRateExtN = byteRateExt >> 5 & 0x3;
    int iRateExtD = byteRateExt & 0x1F;
    m_currentVideoInfo.fVideoFrameRate *= ((float)(iRateExtN + 1) / (iRateExtD + 1));
  }
  
  private void extractVideoInfo()
    throws IOException, ParserException
  {
    int iWord = m_mpegMadisResource.readInt();
    
    // The first word holds 12-bit width, 12-bit height, 4-bit aspect code and 4-bit rate code; for
    // example, 0x16012013 gives 352 by 288, aspect code 1 and 25 fps.
    m_currentVideoInfo.iVideoHorzRes = (iWord >> 20 & 0xFFF);
    m_currentVideoInfo.iVideoVertRes = ((iWord & 0xFFF00) >> 8);
    
    int iCode = iWord >> 4 & 0xF;
    if ((iCode != 0) && (iCode != 15)) {
      m_currentVideoInfo.sVideoPelAsptRatio = VIDEO_PEL_ASPECT_RATIO_TABLE[iCode];
      
      iCode = iWord & 0xF;
      if ((iCode != 0) && (iCode <= 8)) {
        m_currentVideoInfo.fVideoFrameRate = VIDEO_PICTURE_RATE_TABLE[iCode];
        
        iWord = m_mpegMadisResource.readInt();
        // The 18-bit bit rate is in units of 400 bit/s, so 2500 means 1,000,000 bit/s; all ones
        // means variable and is stored as 0.
        int iBitRate = iWord >> 14 & 0x3FFFF;
        if (iBitRate == 262143) {
          m_currentVideoInfo.iVideoBitRate = 0;
        }
        else {
          if (iBitRate == 0) {
            throw new ParserException("corrupted video sequence header, bitrate=0");
          }
          m_currentVideoInfo.iVideoBitRate = iBitRate * 400;
        }
        
        // Bit 1 flags a 64-byte intra matrix; its last byte also carries the non-intra flag in bit
        // 0, so 63 bytes are skipped and the last byte is read into iWord.
        if ((iWord & 0x2) != 0) {
          m_mpegMadisResource.skipBytes(63);
          iWord = m_mpegMadisResource.readByte();
        }
        if ((iWord & 0x1) != 0) {
          m_mpegMadisResource.skipBytes(64);
        }
        // The info counts as set only after a complete header; reserved codes throw before this
        // point.
        m_currentVideoInfo.bVideoInfoSet = true;
      } else {
        throw new ParserException("Reserved or Forbidden video picture rate index encountered:" + iCode);
      }
    } else {
      throw new ParserException("Reserved video pel aspect ratio index encountered: " + iCode);
    }
  }
  
  private void extractAudioInfo(int iHeader) throws ParserException {
    // Example: header 0xFFFB9064 has ID 1, layer bits 1 (Layer III, "LAYER3"), bitrate index 9
    // giving 128000 bit/s, 44100 Hz and joint stereo mode giving 2 channels.
    m_currentAudioInfo.iAudioID = ((iHeader & AUDIO_ID_MASK) >> 19);
    
    // ID bit 1 selects row 0 of both tables and ID bit 0 selects row 1.
    int iRow = 1 - m_currentAudioInfo.iAudioID;
    
    // Layer bits 3, 2, 1 mean Layer I, II, III, and 0 is reserved. Example: bits 2 give
    // iLayerIndex = 1, "Layer II" and "LAYER2".
    m_currentAudioInfo.iAudioLayer = ((iHeader & AUDIO_LAYER_MASK) >> 17);
    if (m_currentAudioInfo.iAudioLayer <= 0) {
      throw new ParserException("Reserved audio layer encountered, layer=" + m_currentAudioInfo.iAudioLayer);
    }
    
    int iLayerIndex = 3 - m_currentAudioInfo.iAudioLayer;
    m_currentAudioInfo.szAudioFormat = "Layer ";
    int iIndex = 0;
    // Appends iLayerIndex + 1 letters I, from "Layer I" to "Layer III".
    while (iIndex <= iLayerIndex) {
      m_currentAudioInfo.szAudioFormat += "I";
      iIndex++;
    }
    m_currentAudioInfo.szAudioFormatCode = "LAYER" + (iLayerIndex + 1);
    
    iIndex = (iHeader & AUDIO_BITRATE_MASK) >> 12;
    // Index 15 is forbidden and index 0 is free format; neither has a table entry that is used.
    if (iIndex >= 15) {
      throw new ParserException("Forbidden audio bitrate index encountered, index=" + iIndex);
    }
    if (iIndex <= 0) {
      throw new ParserException("Free audio bitrate index encountered, index=" + iIndex);
    }
    
    m_currentAudioInfo.iAudioBitRate = AUDIO_BITRATE_TABLE[iRow][iLayerIndex][iIndex];
    m_currentAudioInfo.iAudioBitRate *= 1000;
    
    iIndex = (iHeader & AUDIO_SAMP_FREQ_MASK) >> 10;
    if (iIndex == 3) {
      throw new ParserException("Reserved audio sample index encountered, index=" + iIndex);
    }
    
    m_currentAudioInfo.iAudioSampleRate = AUDIO_SAMPLE_RATE_TABLE[iRow][iIndex];
    
    iIndex = (iHeader & AUDIO_MODE_MASK) >> 6;
    // Single channel mode gives 1 channel and the three other modes give 2.
    switch (iIndex) {
    case AUDIO_CHAN_STEREO: 
    case AUDIO_CHAN_JOINT: 
    case AUDIO_CHAN_DUAL: 
      m_currentAudioInfo.iAudioChannelCount = 2;
      break;
    case AUDIO_CHAN_SINGLE: 
      m_currentAudioInfo.iAudioChannelCount = 1;
    }
    
    m_currentAudioInfo.bAudioInfoSet = true;
  }
  
  private boolean gotAllInfo(Hashtable htPrograms)
  {
    // Returns true only when at least one program and one stream entry exist, every program's PMT
    // has been processed, and every listed PID that has an entry has its header parsed.
    if ((htPrograms.isEmpty()) || ((m_audioInfo.isEmpty()) && (m_videoInfo.isEmpty())))
    {
      return false;
    }
    Enumeration e = htPrograms.elements();
    
    while (e.hasMoreElements()) {
      ProgramInfo programInfo = (ProgramInfo)e.nextElement();
      if (!programInfo.bProcessed)
        return false;
      for (int i = 0; i < programInfo.iPid.size(); i++) {
        Integer objPid = (Integer)programInfo.iPid.get(i);
        if ((m_audioInfo.containsKey(objPid)) && 
          (!((AudioInfo)m_audioInfo.get(objPid)).bAudioInfoSet))
          return false;
        if ((m_videoInfo.containsKey(objPid)) && 
          (!((VideoInfo)m_videoInfo.get(objPid)).bVideoInfoSet)) {
          return false;
        }
      }
    }
    return true;
  }
  
  private Annotation createChildAnnotation(Annotation annParent, String szAnnName)
    throws ParserException
  {
    Annotation ann = null;
    try {
      ann = m_annFactory.createAnnotationByName(szAnnName);
    } catch (AnnotationFactoryException e) {
      // A factory failure is rethrown as a ParserException with the cause attached.
      throw new ParserException("Cannot create sub-annotation for a movie track", e);
    }
    annParent.addSubAnnotation(ann);
    return ann;
  }
  
  private void saveToVideoAnnotation(Annotation ann, VideoInfo videoInfo) {
    ann.setAttribute("VIDEO_VERTICAL_RES", new Integer(videoInfo.iVideoVertRes));
    ann.setAttribute("VIDEO_HORIZONTAL_RES", new Integer(videoInfo.iVideoHorzRes));
    // The frame rate is rounded to the nearest whole number, so 29.97 becomes 30.
    ann.setAttribute("VIDEO_FRAME_RATE", new Long((long)(videoInfo.fVideoFrameRate + 0.5D)));
    ann.setAttribute("VIDEO_PEL_ASPECT_RATIO", videoInfo.sVideoPelAsptRatio);
    // A stream without its own duration takes the overall duration.
    if (videoInfo.lVideoDuration < 0L) {
      videoInfo.lVideoDuration = m_lDuration;
    }
    if (videoInfo.lVideoDuration > 0L) {
      ann.setAttribute("MEDIA_DURATION", new TimeCodeString(videoInfo.lVideoDuration, 1.0E9F));
    }
    // A rate of 0 means variable or unknown, and then no bit rate attribute is written.
    if (videoInfo.iVideoBitRate > 0) {
      ann.setAttribute("MEDIA_BITRATE", new Long(videoInfo.iVideoBitRate));
    }
    ann.setAttribute("MEDIA_FORMAT_ENCODING", videoInfo.szVideoFormat);
    ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", videoInfo.szVideoFormatCode);
  }
  
  private void saveToAudioAnnotation(Annotation ann, AudioInfo audioInfo) {
    // As for video, a missing stream duration falls back to the overall duration; the audio bit
    // rate is written unconditionally.
    if (audioInfo.lAudioDuration < 0L) {
      audioInfo.lAudioDuration = m_lDuration;
    }
    if (audioInfo.lAudioDuration > 0L) {
      ann.setAttribute("MEDIA_DURATION", new TimeCodeString(audioInfo.lAudioDuration, 1.0E9F));
    }
    ann.setAttribute("AUDIO_NUM_CHANNELS", new Integer(audioInfo.iAudioChannelCount));
    ann.setAttribute("AUDIO_SAMPLE_RATE", new Integer(audioInfo.iAudioSampleRate));
    ann.setAttribute("MEDIA_BITRATE", new Long(audioInfo.iAudioBitRate));
    ann.setAttribute("MEDIA_FORMAT_ENCODING", audioInfo.szAudioFormat);
    ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE", audioInfo.szAudioFormatCode);
  }
  
  /**
   * One entry per PMT PID from the PAT; iPid lists the elementary PIDs of types 1 to 4 and
   * bProcessed is set after the first PMT is parsed.
   */
  private class ProgramInfo
  {
    int iProgramNumber;
    boolean bProcessed;
    Vector iPid;
    
    public ProgramInfo(int iNumber)
    {
      iProgramNumber = iNumber;
      iPid = new Vector();
      bProcessed = false;
    }
    
    public String toString() {
      return "\t ProgramNumber=" + iProgramNumber + "\n" + "\t Processed=" + bProcessed + "\n" + "\t Pids = " + iPid;
    }
  }
  
  /**
   * Per-stream video data; lVideoDuration -1 means unknown, so parse derives it from startPTS and
   * endPTS, which are in 90 kHz ticks.
   */
  private class VideoInfo
  {
    int iVideoVertRes;
    int iVideoHorzRes;
    long lVideoDuration;
    float fVideoFrameRate;
    int iVideoBitRate;
    String sVideoPelAsptRatio;
    String szVideoFormat;
    String szVideoFormatCode;
    boolean bVideoInfoSet;
    long startPTS;
    long endPTS;
    
    public VideoInfo()
    {
      lVideoDuration = -1L;
      bVideoInfoSet = false;
      endPTS = NO_PTS_SET;
      startPTS = NO_PTS_SET;
      
      // The default format text follows m_mpegVersion at construction time, which in system
      // streams is already set by the first pack header.
      if (m_mpegVersion == MPEG2_VERSION) {
        szVideoFormat = "MPEG2 Video (ISO/IEC 13818-2)";
        szVideoFormatCode = "MPEG";
      } else {
        szVideoFormat = "MPEG1 Video (ISO/IEC 11172-2)";
        szVideoFormatCode = "MPEG";
      }
    }
    
    public VideoInfo(String szFormat) {
      szVideoFormat = szFormat;
      szVideoFormatCode = "MPEG";
      lVideoDuration = -1L;
      bVideoInfoSet = false;
      endPTS = NO_PTS_SET;
      startPTS = NO_PTS_SET;
    }
    
    public String toString() {
      return "\t videoVertRes=" + iVideoVertRes + "\n" + "\t videoHorzRes=" + iVideoHorzRes + "\n" + "\t videoDuration=" + lVideoDuration + "\n" + "\t videoFrameRate=" + fVideoFrameRate + "\n" + "\t videoBitRate=" + iVideoBitRate + "\n" + "\t videoPelAsptRatio=" + sVideoPelAsptRatio + "\n" + "\t videoFormat=" + szVideoFormat;
    }
  }
  
  /**
   * Per-stream audio data with the same duration and PTS conventions as VideoInfo; bAudioInfoSet
   * becomes true only after extractAudioInfo decodes a valid header.
   */
  private class AudioInfo
  {
    int iAudioSampleRate;
    int iAudioBitRate;
    int iAudioChannelCount;
    long lAudioDuration = -1L;
    int iAudioLayer;
    String szAudioFormat;
    String szAudioFormatCode;
    int iAudioID;
    boolean bAudioInfoSet = false;
    long startPTS;
    long endPTS = NO_PTS_SET;
    
    public AudioInfo() {
      startPTS = NO_PTS_SET;
    }
    
    public String toString()
    {
      return "\t audioSampleRate=" + iAudioSampleRate + "\n" + "\t audioBitRate=" + iAudioBitRate + "\n" + "\t audioChannelCount=" + iAudioChannelCount + "\n" + "\t audioDuration=" + lAudioDuration + "\n" + "\t audioLayer=" + iAudioLayer;
    }
  }
}
