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

/**
 * Reads MPEG-1/2 video elementary streams, program (system) streams and transport streams. It
 * collects one VideoInfo or AudioInfo per stream, keyed by stream id or PID, and writes them as
 * child annotations. Durations are in nanoseconds and time stamps are in 90 kHz ticks.
 */
public class MpegVideoParser
  extends Parser
{
  private static final int PACK_START_CODE = 442;
  private static final int SYSTEM_HEADER_START_CODE = 443;
  private static final int PACKET_START_CODE_24 = 1;
  private static final int END_CODE = 441;
  
  private static final long NO_PTS_SET = -1L;
  /**
   * 45000 ticks at 90 kHz is half a second.
   */
  private static final long EPSILON_PTS = 45000L;
  private static final int MIN_STREAM_CODE = 188;
  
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
   * Only the top 12 bits are set, so masking with the same value tests for an all-ones audio frame
   * sync.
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
  
  private static final byte AUDIO_CHAN_SINGLE = 3;
  private static final byte AUDIO_CHAN_DUAL = 2;
  private static final byte AUDIO_CHAN_JOINT = 1;
  private static final byte AUDIO_CHAN_STEREO = 0;
  
  private static final byte TRANSPORT_SYNC_BYTE = 71;
  
  private static final byte PROGRAM_STREAM_MAP = -68;
  
  private static final byte PADDING_STREAM = -66;
  
  private static final byte ECM_STREAM = -16;
  
  private static final byte EMM_STREAM = -15;
  
  private static final byte DSMCC_STREAM = -14;
  
  private static final byte ITU_T_H_222_1_E_STREAM = -8;
  
  private static final byte PROGRAM_STREAM_DIRECTORY = -1;
  
  private static final int MPEG2_TS_PAYLOAD_LENGTH = 188;
  
  private static final int TRANSPORT_PAT_PID = 0;
  
  private static final byte TRANSPORT_PAT_TABLE_ID = 0;
  
  private static final int TRANSPORT_MAX_TABLE_SEC_LENGTH = 1021;
  
  private static final byte STREAM_TYPE_11172_VIDEO = 1;
  
  private static final byte STREAM_TYPE_13818_VIDEO = 2;
  
  private static final byte STREAM_TYPE_11172_AUDIO = 3;
  
  private static final byte STREAM_TYPE_13818_AUDIO = 4;
  
  /**
   * Indexed by the 4-bit frame rate code; extractVideoInfo only accepts indexes 1 to 8.
   */
  private static final float[] VIDEO_PICTURE_RATE_TABLE = { 0.0F, 23.976F, 24.0F, 25.0F, 29.97F, 30.0F, 50.0F, 59.94F, 60.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F };
  /**
   * Indexed by the 4-bit aspect code; indexes 0 and 15 are rejected before lookup.
   */
  private static final String[] VIDEO_PEL_ASPECT_RATIO_TABLE = { "forbidden", "1.0000 (VGA etc.)", "0.6735", "0.7031 (16:9, 625line)", "0.7615", "0.8055", "0.8437 (16:9, 525line)", "0.8935", "0.9157 (CCIR601, 625line)", "0.9815", "1.0255", "1.0695", "1.0950 (CCIR601, 525line)", "1.1575", "1.2015", "reserved" };
  
  /**
   * Indexed as [1 - ID bit][3 - layer bits][bitrate index], in kbit/s.
   */
  private static int[][][] AUDIO_BITRATE_TABLE = { { { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } }, { { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }, { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };
  
  /**
   * Indexed as [1 - ID bit][sampling index], in Hz.
   */
  private static int[][] AUDIO_SAMPLE_RATE_TABLE = { { 44100, 48000, 32000 }, { 22050, 24000, 16000 } };
  
  private static final int UNKNOWN_STREAM = 0;
  private static final int AUDIO_STREAM = 1;
  private static final int VIDEO_STREAM = 2;
  private static final int SYSTEM_STREAM = 3;
  private static final int TRANSPORT_STREAM = 4;
  int m_streamType = 0;
  Vector m_videoAnn = null;
  Vector m_audioAnn = null;
  
  private static final int UNKNOWN_VERSION = 0;
  private static final int MPEG1_VERSION = 1;
  private static final int MPEG2_VERSION = 2;
  int m_mpegVersion = 0;
  private long m_lDuration;
  private Hashtable m_audioInfo = new Hashtable();
  private AudioInfo m_currentAudioInfo;
  private Hashtable m_videoInfo = new Hashtable();
  private VideoInfo m_currentVideoInfo;
  private boolean m_isSeekable;
  private MADataInputStream m_mpegMadisResource;
  
  public MpegVideoParser() {}
  
  public void parse()
    throws ParserException
  {
    // Parsing goes through this field because the system and transport parsers swap it for an
    // in-memory copy of the file tail.
    m_mpegMadisResource = m_madisResource;
    m_mpegMadisResource.startBlock();
    m_annTaskMan.setTask(0, 5);
    m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Video/System File");
    int[] arrayOfInt;
    int i;
    try {
      int j = 0;
      m_isSeekable = m_mpegMadisResource.seekSupported();
      if (m_isSeekable) {
        // The probe reads up to 128 KiB in one block, so on return the stream sits past the point
        // being examined.
        arrayOfInt = detectSeekableStreamType(131072);
        i = arrayOfInt[2];
        if (arrayOfInt[0] != 0) {
          // Element 2 is the offset just past the detected code. Seeking there leaves the stream
          // where the non-seekable probe would have left it.
          m_mpegMadisResource.seek(i);
        }
      } else {
        arrayOfInt = detectStreamType(131072);
      }
      m_streamType = arrayOfInt[0];
      // Every parser starts from the code that was found, treating it as the word already read.
      j = arrayOfInt[1];
      m_annTaskMan.setTaskCurrent(2, "Stream type identified");
      // 2, 3 and 4 are the video, system and transport types. 0 means no code was found in the
      // probed bytes.
      switch (m_streamType)
      {
      case 2: 
        parseVideoStream(j);
        break;
      case 3: 
        parseSystemStream(j);
        break;
      case 4: 
        parseTransportStream(j);
        break;
      default: 
        throw new ParserException("Not Mpeg video/system stream.");
      }
      
    }
    catch (IOException localIOException)
    {
      throw new ParserException("parsing mpeg stream failed: " + localIOException);
    }
    m_annTaskMan.done();
    // Only entries whose header was decoded are kept, so no child annotation is made for a stream
    // id that never carried a readable header.
    Enumeration localEnumeration = m_videoInfo.keys();
    while (localEnumeration.hasMoreElements()) {
      Object localObject = localEnumeration.nextElement();
      VideoInfo localVideoInfo = (VideoInfo)m_videoInfo.get(localObject);
      if (localVideoInfo.bVideoInfoSet)
      {
        if (localVideoInfo.lVideoDuration < 0L) {
          // A duration still at -1 is derived from the PTS range. 90 kHz ticks become nanoseconds
          // by * 100000 / 9, so 90000 ticks give 1,000,000,000 ns. The overall duration is the
          // longest stream.
          localVideoInfo.lVideoDuration = ((localVideoInfo.endPTS - localVideoInfo.startPTS) * 100000L / 9L);
        }
        if (m_lDuration < localVideoInfo.lVideoDuration) {
          m_lDuration = localVideoInfo.lVideoDuration;
        }
      }
      else {
        m_videoInfo.remove(localObject);
      }
    }
    localEnumeration = m_audioInfo.keys();
    while (localEnumeration.hasMoreElements()) {
      Object localObject = localEnumeration.nextElement();
      AudioInfo localAudioInfo = (AudioInfo)m_audioInfo.get(localObject);
      if (localAudioInfo.bAudioInfoSet)
      {
        if (localAudioInfo.lAudioDuration < 0L) {
          localAudioInfo.lAudioDuration = ((localAudioInfo.endPTS - localAudioInfo.startPTS) * 100000L / 9L);
        }
        if (m_lDuration < localAudioInfo.lAudioDuration) {
          m_lDuration = localAudioInfo.lAudioDuration;
        }
      }
      else {
        m_audioInfo.remove(localObject);
      }
    }
    // One child per remaining entry. saveToAnnotation pairs children with the table's enumeration
    // order, so the count must match the table size.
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
    String str1 = null;
    String str2 = null;
    // The transport case ignores m_mpegVersion. An unmatched combination leaves both format
    // strings null.
    if ((m_streamType == 2) && (m_mpegVersion == 1)) {
      str1 = "MPEG1 Video (ISO/IEC 11172-2)";
      str2 = "MPEG";
    } else if ((m_streamType == 2) && (m_mpegVersion == 2)) {
      str1 = "MPEG2 Video (ISO/IEC 13818-2)";
      str2 = "MPEG";
    } else if ((m_streamType == 3) && (m_mpegVersion == 1)) {
      str1 = "MPEG1 System (ISO/IEC 11172-1)";
      str2 = "MPEG";
    } else if ((m_streamType == 3) && (m_mpegVersion == 2)) {
      str1 = "MPEG2 Program (ISO/IEC 13818-1)";
      str2 = "MPEG";
    } else if (m_streamType == 4) {
      str1 = "MPEG2 Transport (ISO/IEC 13818-1)";
      str2 = "MPEG";
    }
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", str1);
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", str2);
    if (m_lDuration > 0L) {
      // m_lDuration is in nanoseconds, hence the 1.0E9 rate.
      m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(m_lDuration, 1.0E9F));
    }
    if (m_videoAnn != null) {
      Enumeration localEnumeration = m_videoInfo.elements();
      for (int i = 0; i < m_videoAnn.size(); i++) {
        saveToVideoAnnotation((Annotation)m_videoAnn.get(i), (VideoInfo)localEnumeration.nextElement());
      }
    }
    if (m_audioAnn != null) {
      Enumeration localEnumeration = m_audioInfo.elements();
      for (int i = 0; i < m_audioAnn.size(); i++) {
        saveToAudioAnnotation((Annotation)m_audioAnn.get(i), (AudioInfo)localEnumeration.nextElement());
      }
    }
  }
  

  public void extractSamples()
    throws ParserException
  {
    m_sStatus.Report((short)0, "Mpg1VideoParser currently does not support any sample extraction.");
    m_annTaskMan.done();
  }
  
  // Returns { stream type, start code found, offset after the start code }.
  private int[] detectSeekableStreamType(int paramInt) throws IOException {
    int[] arrayOfInt = new int[3];
    arrayOfInt[0] = 0;
    arrayOfInt[1] = 0;
    arrayOfInt[2] = 0;
    
    // A single read may return fewer bytes than requested; i is the number actually read.
    byte[] arrayOfByte = new byte[paramInt];
    int i = m_mpegMadisResource.read(arrayOfByte);
    int j = 0;
    
    // Fewer than four bytes cannot hold a start code.
    if (i < 4) { throw new IOException();
    }
    int k = (arrayOfByte[0] & 0xFF) << 24;
    k += ((arrayOfByte[1] & 0xFF) << 16);
    k += ((arrayOfByte[2] & 0xFF) << 8);
    k += (arrayOfByte[3] & 0xFF);
    
    j = 4;
    // k always holds the four bytes that end just before index j.
    while (j < i)
    {
      switch (k) {
      case 435: 
        arrayOfInt[0] = 2;
        arrayOfInt[1] = k;
        arrayOfInt[2] = j;
        return arrayOfInt;
      case 442: 
        arrayOfInt[0] = 3;
        arrayOfInt[1] = k;
        arrayOfInt[2] = j;
        return arrayOfInt;
      }
      
      // a transport sync byte is only accepted within the first two packets
      if (j < 188 * 2) {
        if ((k >> 24 & 0xFF) == 71) {
          arrayOfInt[0] = 4;
          arrayOfInt[1] = k;
          arrayOfInt[2] = j;
          return arrayOfInt;
        }
      }
      k = (k << 8 | arrayOfByte[j] & 0xFF);
      j++;
    }
    
    // When nothing matches, the type stays 0 and the offset is the number of bytes scanned.
    arrayOfInt[2] = j;
    return arrayOfInt;
  }
  
  /**
   * Same scan as the seekable version, reading one byte at a time. The stream ends just after the
   * code found, and EOF before a match yields type 0. A stream shorter than four bytes fails in
   * the first readInt, outside the EOF catch.
   */
  private int[] detectStreamType(int paramInt) throws IOException
  {
    int[] arrayOfInt = new int[2];
    arrayOfInt[0] = 0;
    arrayOfInt[1] = 0;
    
    int i = 0;
    int j = m_mpegMadisResource.readInt();
    i = 4;
    try {
      while (i < paramInt) {
        switch (j) {
        case 435: 
          arrayOfInt[0] = 2;
          arrayOfInt[1] = j;
          return arrayOfInt;
        case 442: 
          arrayOfInt[0] = 3;
          arrayOfInt[1] = j;
          return arrayOfInt;
        }
        
        if (i < 188 * 2) {
          if ((j >> 24 & 0xFF) == 71) {
            arrayOfInt[0] = 4;
            arrayOfInt[1] = j;
            return arrayOfInt;
          }
        }
        j = (j << 8 | m_mpegMadisResource.readByte() & 0xFF);
        i++;
      }
    }
    catch (EOFException localEOFException) {}
    
    return arrayOfInt;
  }
  
  private void parseTransportStream(int paramInt)
    throws IOException, ParserException
  {
    int i = paramInt;
    // This is the offset of the sync byte that detection just passed, four bytes before the
    // current position.
    long l = m_mpegMadisResource.getBytesRead() - 4L;
    // When true, each packet is read from its recorded start offset, so a partially consumed
    // payload never shifts the next header.
    boolean bool2 = true;
    Hashtable localHashtable = new Hashtable();
    int k = 0;
    m_mpegVersion = 2;
    if (!m_isSeekable) {
      throw new ParserException("The input stream need to be seekable");
    }
    
    try
    {
      for (;;)
      {
        // once all programs are known, only the tail of the stream is read to find the last PTS
        if ((k == 0) && (gotAllInfo(localHashtable)))
        {
          long l2 = m_mpegMadisResource.getBytesRead();
          long l4 = m_mpegMadisResource.length();
          // The tail is the last 131072 bytes, or everything from the current position if less
          // remains. Example: length 1,000,000 and position 50,000 give a tail start of 868,928.
          long l3 = l4 - l2 > 131072L ? l4 - 131072L : l2;
          if (l3 > 0L)
          {
            m_mpegMadisResource.seek(l3);
            byte[] arrayOfByte = new byte[(int)(l4 - l3)];
            m_mpegMadisResource.read(arrayOfByte);
            SeekableByteArray localSeekableByteArray = new SeekableByteArray(arrayOfByte);
            
            // From here on, offsets refer to the byte array, not the file.
            MADataInputStream localMADataInputStream = new MADataInputStream(localSeekableByteArray, false, m_mpegMadisResource.getCharEncoding(), m_mpegMadisResource.getMimeType());
            
            m_mpegMadisResource = localMADataInputStream;
            bool2 = false;
          }
          // This is set even when no tail was taken, so the switch happens only once. It also
          // turns a lost sync into a byte-wise resync instead of an error.
          k = 1;
        }
        if (bool2)
        {
          m_mpegMadisResource.seek(l);
          i = m_mpegMadisResource.readInt();
        }
        
        // The header word is 4 bytes, so the next packet starts 184 bytes on, 188 in all.
        l = m_mpegMadisResource.getBytesRead() + 184L;
        int j = i >> 24 & 0xFF;
        if (j == 71) {
          bool2 = true;
          
          // Only packets whose payload starts a section or PES packet are examined.
          if ((i & 0x400000) == 0) {
            continue;
          }
          // 13-bit PID. PID 0 is the program association table, 1 to 15 are skipped, and 8191 is
          // the null packet.
          int i4 = i >> 8 & 0x1FFF;
          if (((i4 != 0) && (i4 < 16)) || (i4 > 8190)) {
            continue;
          }
          // With an adaptation field present, its first byte gives its length.
          if ((i & 0x20) != 0) {
            int b = m_mpegMadisResource.readUnsignedByte();
            m_mpegMadisResource.skip(b);
          }
          // Payload present.
          if ((i & 0x10) != 0)
          {
            Integer localInteger = new Integer(i4);
            if (i4 == 0) {
              // Pointer field: the number of bytes before the section starts.
              j = m_mpegMadisResource.readUnsignedByte();
              if (j > 0) {
                m_mpegMadisResource.skip(j);
              }
              if (m_mpegMadisResource.readByte() != 0) {
                throw new ParserException("invalid program association table");
              }
              // 12-bit section length, counted from the byte after it and including the 4-byte
              // CRC.
              j = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if ((j <= 0) || (j > 1021))
              {
                throw new ParserException("invalid section length: " + j);
              }
              
              // Skips transport stream id and version, then reads section number and last section
              // number.
              m_mpegMadisResource.skip(3L);
              m_mpegMadisResource.readByte();
              m_mpegMadisResource.readByte();
              
              // 5 header bytes plus the 4-byte CRC are not entries. Each entry is a 2-byte program
              // number and a 2-byte PID, so a length of 13 gives one program.
              int i3 = j - 9;
              for (int i2 = 0; i2 < i3; i2 += 4)
              {
                int i1 = (m_mpegMadisResource.readByte() & 0xFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                
                // Program number 0 points to network information, not a program map.
                if (i1 == 0) {
                  m_mpegMadisResource.skip(2L);
                } else {
                  int n = (m_mpegMadisResource.readByte() & 0x1F) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                  
                  Integer localObject = new Integer(n);
                  
                  // A PMT PID already listed keeps its first ProgramInfo.
                  if (!localHashtable.containsKey(localObject)) {
                    localHashtable.put(localObject, new ProgramInfo(i1));
                  }
                }
              }
              continue;
            }
            if (localHashtable.containsKey(localInteger)) {
              ProgramInfo localProgramInfo = (ProgramInfo)localHashtable.get(localInteger);
              
              j = m_mpegMadisResource.readUnsignedByte();
              if (j > 0) {
                m_mpegMadisResource.skip(j);
              }
              // Skips the table id.
              m_mpegMadisResource.skip(1L);
              j = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if ((j <= 0) || (j > 1021))
              {
                throw new ParserException("invalid section length: " + j);
              }
              // Skips program number, version, section numbers and PCR PID, then reads the program
              // info length.
              m_mpegMadisResource.skip(7L);
              int i1 = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
              
              if (i1 > 0) {
                m_mpegMadisResource.skip(i1);
              }
              
              // 9 bytes of header and CRC, the 2-byte PCR PID and the 2-byte info length are not
              // entries.
              int i3 = j - 13 - i1;
              // Each entry is stream type, PID and ES info length, 5 bytes, plus its descriptors,
              // which are added to i2.
              for (int i2 = 0; i2 < i3; i2 += 5)
              {
                int n = m_mpegMadisResource.readByte();
                // Only stream types 1 to 4 (MPEG-1/2 video and audio) are recorded. Any other type
                // just has its PID bytes skipped.
                if ((n > 0) && (n < 5)) {
                  int k2 = (m_mpegMadisResource.readByte() & 0x1F) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                  
                  Integer localInteger2 = new Integer(k2);
                  // PIDs are listed only on the first pass over this program, so repeated maps add
                  // no duplicates.
                  if (!localProgramInfo.bProcessed) {
                    localProgramInfo.iPid.add(localInteger2);
                  }
                  // A PID keeps the info object made for it first.
                  if ((!m_videoInfo.containsKey(localInteger2)) && (!m_audioInfo.containsKey(localInteger2)))
                  {
                    switch (n)
                    {
                    case 1: 
                      VideoInfo localVideoInfo = new VideoInfo("MPEG1 Video (ISO/IEC 11172-2)");
                      m_videoInfo.put(localInteger2, localVideoInfo);
                      break;
                    case 2: 
                      localVideoInfo = new VideoInfo("MPEG2 Video (ISO/IEC 13818-2)");
                      m_videoInfo.put(localInteger2, localVideoInfo);
                      break;
                    case 3: 
                    case 4: 
                      AudioInfo localAudioInfo = new AudioInfo();
                      m_audioInfo.put(localInteger2, localAudioInfo);
                      break;
                    }
                  }
                }
                else
                {
                  m_mpegMadisResource.skip(2L);
                }
                int i6 = (m_mpegMadisResource.readByte() & 0xF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
                
                if (i6 > 0) {
                  m_mpegMadisResource.skip(i6);
                  i2 += i6;
                }
              }
              localProgramInfo.bProcessed = true;
              
              continue;
            }
            
            if (m_audioInfo.containsKey(localInteger)) {
              m_currentAudioInfo = ((AudioInfo)m_audioInfo.get(localInteger));
              i = m_mpegMadisResource.readInt();
              // The payload must begin with the 00 00 01 prefix to be parsed as PES. Strict mode
              // makes a bad stream id an error.
              if (i >> 8 == 1) {
                long l1 = parsePES(i, true);
                m_currentAudioInfo.startPTS = getStartPTS(l1, m_currentAudioInfo.startPTS);
                
                if (l1 > m_currentAudioInfo.endPTS) {
                  m_currentAudioInfo.endPTS = l1;
                }
              }
              continue;
            }
            if (m_videoInfo.containsKey(localInteger)) {
              m_currentVideoInfo = ((VideoInfo)m_videoInfo.get(localInteger));
              i = m_mpegMadisResource.readInt();
              if (i >> 8 == 1) {
                long l1 = parsePES(i, true);
                m_currentVideoInfo.startPTS = getStartPTS(l1, m_currentVideoInfo.startPTS);
                
                if (l1 > m_currentVideoInfo.endPTS) {
                  m_currentVideoInfo.endPTS = l1;
                }
              }
            }
          }
          continue;
        }
        // A byte that is not a sync byte is fatal before the tail switch. Afterwards the tail
        // buffer starts at an arbitrary offset, so the loop slides one byte at a time until the
        // next sync byte.
        bool2 = false;
        if (k == 0)
          throw new ParserException("Invalid Mpeg-2 transport stream");
        i = (i << 8 | m_mpegMadisResource.readByte() & 0xFF);
      }
    }
    catch (EOFException localEOFException) {
      // End of data ends the scan normally, and whatever was collected is kept.
      return;
    }
  }
  
  /**
   * Handles a bare video elementary stream. All info goes into one entry under key 1.
   */
  private void parseVideoStream(int paramInt)
    throws IOException, ParserException
  {
    int i = paramInt;
    boolean bool = true;
    int j = 0;
    long l1 = 0L;
    if (m_currentVideoInfo == null) {
      m_currentVideoInfo = new VideoInfo();
      m_videoInfo.put(new Integer(1), m_currentVideoInfo);
    }
    // Starting at 0 rather than -1 makes the duration accumulate here, so parse() never derives it
    // from PTS for this stream type.
    m_currentVideoInfo.lVideoDuration = 0L;
    m_mpegVersion = 1;
    try {
      while (true)
      {
        bool = false;
        switch (i) {
        case 256: 
          // Pictures counted since the last sequence end code.
          l1 += 1L;
          bool = true;
          break;
        
        case 257: 
        case 258: 
        case 259: 
        case 260: 
        case 261: 
        case 262: 
        case 263: 
        case 264: 
        case 265: 
        case 266: 
        case 267: 
        case 268: 
        case 269: 
        case 270: 
        case 271: 
        case 272: 
        case 273: 
        case 274: 
        case 275: 
        case 276: 
        case 277: 
        case 278: 
        case 279: 
        case 280: 
        case 281: 
        case 282: 
        case 283: 
        case 284: 
        case 285: 
        case 286: 
        case 287: 
        case 288: 
        case 289: 
        case 290: 
        case 291: 
        case 292: 
        case 293: 
        case 294: 
        case 295: 
        case 296: 
        case 297: 
        case 298: 
        case 299: 
        case 300: 
        case 301: 
        case 302: 
        case 303: 
        case 304: 
        case 305: 
        case 306: 
        case 307: 
        case 308: 
        case 309: 
        case 310: 
        case 311: 
        case 312: 
        case 313: 
        case 314: 
        case 315: 
        case 316: 
        case 317: 
        case 318: 
        case 319: 
        case 320: 
        case 321: 
        case 322: 
        case 323: 
        case 324: 
        case 325: 
        case 326: 
        case 327: 
        case 328: 
        case 329: 
        case 330: 
        case 331: 
        case 332: 
        case 333: 
        case 334: 
        case 335: 
        case 336: 
        case 337: 
        case 338: 
        case 339: 
        case 340: 
        case 341: 
        case 342: 
        case 343: 
        case 344: 
        case 345: 
        case 346: 
        case 347: 
        case 348: 
        case 349: 
        case 350: 
        case 351: 
        case 352: 
        case 353: 
        case 354: 
        case 355: 
        case 356: 
        case 357: 
        case 358: 
        case 359: 
        case 360: 
        case 361: 
        case 362: 
        case 363: 
        case 364: 
        case 365: 
        case 366: 
        case 367: 
        case 368: 
        case 369: 
        case 370: 
        case 371: 
        case 372: 
        case 373: 
        case 374: 
        case 375: 
        case 376: 
        case 377: 
        case 378: 
        case 379: 
        case 380: 
        case 381: 
        case 382: 
        case 383: 
        case 384: 
        case 385: 
        case 386: 
        case 387: 
        case 388: 
        case 389: 
        case 390: 
        case 391: 
        case 392: 
        case 393: 
        case 394: 
        case 395: 
        case 396: 
        case 397: 
        case 398: 
        case 399: 
        case 400: 
        case 401: 
        case 402: 
        case 403: 
        case 404: 
        case 405: 
        case 406: 
        case 407: 
        case 408: 
        case 409: 
        case 410: 
        case 411: 
        case 412: 
        case 413: 
        case 414: 
        case 415: 
        case 416: 
        case 417: 
        case 418: 
        case 419: 
        case 420: 
        case 421: 
        case 422: 
        case 423: 
        case 424: 
        case 425: 
        case 426: 
        case 427: 
        case 428: 
        case 429: 
        case 430: 
        case 431: 
          bool = true;
          break;
        case 435: 
          extractVideoInfo();
          // A sequence extension right after the header marks MPEG-2.
          i = m_mpegMadisResource.readInt();
          if (i == 437) {
            m_mpegVersion = 2;
            extractVideoExtInfo();
          }
          if (m_currentVideoInfo.bVideoInfoSet) {
            if (!m_isSeekable)
              return;
            // On seekable input with a known bit rate, the duration is file bits over bit rate and
            // parsing stops. Example: 10,000,000 bytes at 4,000,000 bit/s gives 20 s.
            if (m_currentVideoInfo.iVideoBitRate > 0) {
              // duration in nanoseconds from the file size and the nominal bit rate
              m_lDuration = (m_currentVideoInfo.lVideoDuration = (long)(m_mpegMadisResource.length() * 8L * 1.0E9D / m_currentVideoInfo.iVideoBitRate));
              return;
            }
          }
          bool = true;
          break;
        case 436: 
        case 438: 
          bool = true;
          break;
        
        case 439: 
          // Adds the pictures of this sequence at the header frame rate. Example: 250 pictures at
          // 25 fps add 10 s.
          m_currentVideoInfo.lVideoDuration = (long)(m_currentVideoInfo.lVideoDuration + l1 / m_currentVideoInfo.fVideoFrameRate * 1.0E9F);
          l1 = 0L;
          bool = true;
          break;
        
        case 432: 
        case 433: 
        case 434: 
        case 440: 
          bool = true;
          break;
        case 441: 
        case 442: 
        case 443: case 444: case 445: case 446: case 447: case 448: case 449: case 450: case 451: case 452: case 453: case 454: case 455: case 456: case 457: case 458: case 459: case 460: case 461: case 462: case 463: case 464: case 465: case 466: case 467: case 468: case 469: case 470: case 471: case 472: case 473: case 474: case 475: case 476: case 477: case 478: case 479: case 480: case 481: case 482: case 483: case 484: case 485: case 486: case 487: case 488: case 489: case 490: case 491: case 492: case 493: case 494: case 495: case 496: case 497: case 498: case 499: case 500: case 501: case 502: case 503: case 504: case 505: case 506: case 507: case 508: case 509: case 510: default: 
          if(((i < 257) || (i > 431)) && ((i < 441) || (i > 511)))
          {
        	  bool = false;
          }
          else
          {
        	  bool = true;
          }
        }
        // After a recognised code a whole word is read. Otherwise the window slides one byte to
        // hunt for the next start code.
        if (bool) {
          i = m_mpegMadisResource.readInt();
        } else
          i = (i & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
      }
    }
    catch (EOFException localEOFException)
    {
      // Pictures after the last sequence end code are not added.
      m_lDuration = m_currentVideoInfo.lVideoDuration;
    }
  }
  
  /**
   * l1 and l2 track the earliest and latest PTS over all packets. bool chooses word or byte
   * advance and also tells parsePES whether a malformed packet is an error.
   */
  private void parseSystemStream(int paramInt)
    throws IOException, ParserException
  {
    int i = paramInt;
    long l1 = -1L;long l2 = -1L;
    boolean bool = true;
    
    int k = 0; int i1 = 0; int i2 = 0;
    try {
      while (true) {
        switch (i) {
        case 441:
          if (l1 == -1L) {
            throw new ParserException("Can not get duration of the media");
          }
          if (l2 == -1L) {
            l2 = l1;
          }
          // Ticks to nanoseconds as in parse(). With a single PTS the duration is 0.
          m_lDuration = ((l2 - l1) * 100000L / 9L);
          bool = true;
          break;
        
        case 442:
          if (m_mpegVersion == 0) {
            // The '01' top bits mark an MPEG-2 pack header, otherwise MPEG-1. The version is fixed
            // by the first pack seen.
            if ((m_mpegMadisResource.readByte() & 0xC0) == 64) {
              m_mpegVersion = 2;
            } else {
              m_mpegVersion = 1;
            }
            m_mpegMadisResource.skipBytes(7);
          } else {
            m_mpegMadisResource.skipBytes(8);
          }
          
          bool = true;
          break;
        
        case 443: 
          // The system header carries a 2-byte length of what follows.
          int i3 = m_mpegMadisResource.readByte() & 0xFF;
          int i4 = m_mpegMadisResource.readByte() & 0xFF;
          
          m_mpegMadisResource.skipBytes(i3 << 8 | i4);
          bool = true;
          break;
        
        default: 
          // The 00 00 01 prefix followed by a stream id. 0xC0 to 0xDF are audio ids and 0xE0 to
          // 0xEF are video ids.
          if (i >> 8 == 1) {
            int i5 = i & 0xFF;
            int j = i5 - 192;
            long l3;
            if ((j >= 0) && (j <= 31)) {
              if (!m_audioInfo.containsKey(new Integer(i5))) {
                m_currentAudioInfo = new AudioInfo();
                m_audioInfo.put(new Integer(i5), m_currentAudioInfo);
              } else {
                m_currentAudioInfo = ((AudioInfo)m_audioInfo.get(new Integer(i5)));
              }
              
              l3 = parsePES(i, bool);
              m_currentAudioInfo.startPTS = getStartPTS(l3, m_currentAudioInfo.startPTS);
              
              if (l3 > m_currentAudioInfo.endPTS)
                m_currentAudioInfo.endPTS = l3;
            } else if ((j >= 32) && (j <= 47)) {
              if (!m_videoInfo.containsKey(new Integer(i5))) {
                m_currentVideoInfo = new VideoInfo();
                m_videoInfo.put(new Integer(i5), m_currentVideoInfo);
              } else {
                m_currentVideoInfo = ((VideoInfo)m_videoInfo.get(new Integer(i5)));
              }
              
              l3 = parsePES(i, bool);
              m_currentVideoInfo.startPTS = getStartPTS(l3, m_currentVideoInfo.startPTS);
              
              if (l3 > m_currentVideoInfo.endPTS) {
                m_currentVideoInfo.endPTS = l3;
              }
            } else {
              l3 = parsePES(i, bool);
            }
            
            if (l3 != -1L) {
              l1 = getStartPTS(l3, l1);
              if (l3 > l2) {
                l2 = l3;
              }
              bool = true;
            }
            
            // once both stream kinds and a start PTS are known, only the tail is read to find the last PTS
            if ((!m_videoInfo.isEmpty()) && (!m_audioInfo.isEmpty()) && (l1 != -1L) && (i1 == 0) && (m_isSeekable))
            {
              long l4 = m_mpegMadisResource.getBytesRead();
              long l5 = m_mpegMadisResource.length();
              long l6 = l5 - l4 > 131072L ? l5 - 131072L : l4;
              if (l6 > 0L) {
                m_mpegMadisResource.seek(l6);
                byte[] localObject = new byte[(int)(l5 - l6)];
                m_mpegMadisResource.read(localObject);
                SeekableByteArray localSeekableByteArray = new SeekableByteArray(localObject);
                
                MADataInputStream localMADataInputStream = new MADataInputStream(localSeekableByteArray, false, m_mpegMadisResource.getCharEncoding(), m_mpegMadisResource.getMimeType());
                
                m_mpegMadisResource = localMADataInputStream;
                // The tail buffer begins mid-packet, so byte-wise search and lenient packet
                // parsing follow.
                bool = false;
              }
              
              i1 = 1;
            }
            break;
          }
          bool = false;
          break;
        }
        
        if (bool) {
          i = m_mpegMadisResource.readInt();
        }
        else
        {
          i = (i & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
        }
      }
    }
    catch (EOFException localEOFException)
    {
      if (l1 == -1L) {
        throw new ParserException("Can not get duration of the media");
      }
      if (l2 == -1L) {
        l2 = l1;
      }
      m_lDuration = ((l2 - l1) * 100000L / 9L);
      return;
    }
  }
  
  /**
   * stream id is the low byte of paramInt. Returns the PTS in 90 kHz ticks, or -1 if there is
   * none. Once past the length field, the stream is always left just after the packet. Callers set
   * m_currentAudioInfo or m_currentVideoInfo for audio or video ids first.
   */
  private long parsePES(int paramInt, boolean paramBoolean)
    throws IOException, ParserException
  {
    long l1 = -1L;
    int i = 0;int j = 0;byte byte1 = 0;
    int k = paramInt & 0xFF;
    int m = (k & 0xFF) - 192;
    
    // Ids below 0xBC are not PES streams. Lenient mode returns -1 without reading further.
    if (k < 188) {
      if (paramBoolean) {
        throw new ParserException("Invalid packet stream code");
      }
      return l1; }
    int n = (m_mpegMadisResource.readByte() & 0xFF) << 8 | m_mpegMadisResource.readByte() & 0xFF;
    // The packet length counts from this position.
    long l2 = m_mpegMadisResource.getBytesRead();
    int i2;
    if ((k != 191) && (m_mpegVersion == 1))
    {
      byte1 = m_mpegMadisResource.readByte();
      i2 = 0;
      // MPEG-1 allows at most 16 stuffing bytes of 0xFF.
      while ((byte1 & 0xFF) == 255) {
        byte1 = m_mpegMadisResource.readByte();
        i2++;
      }
      if (i2 > 16) {
        throw new ParserException("Packet header has more than 16 stuffing bytes:" + i2);
      }
      
      // '01' starts a 2-byte buffer size field that comes before any time stamps.
      if ((byte1 & 0xC0) == 64) {
        m_mpegMadisResource.skipBytes(1);
        byte1 = m_mpegMadisResource.readByte();
      }
      
      // '0010' means PTS only and '0011' means PTS then DTS. 0x0F means no time stamps.
      if ((byte1 & 0xE0) == 32) {
        i = 0;
        if ((byte1 & 0xF0) == 48) {
          i = 1;
        }
        
        l1 = readPTS(byte1);
        if (i != 0) {
          m_mpegMadisResource.skipBytes(5);
        }
        
      }
      else if ((byte1 & 0xFF) != 15) {
        if (paramBoolean) {
          throw new ParserException("invalid Mpeg-1 packet");
        }
        return l1;
      }
      
    }
    else if ((m_mpegVersion == 2) && (k != 188) && (k != 190) && (k != 191) && (k != 240) && (k != 241) && (k != 255) && (k != 242) && (k != 248))
    {
      m_mpegMadisResource.readByte();
      byte1 = m_mpegMadisResource.readByte();
      i2 = m_mpegMadisResource.readByte();
      // Bit 7 means a PTS is present; both top bits mean PTS and DTS.
      if ((byte1 & 0x80) != 0) {
        i = 0;
        if ((byte1 & 0xC0) == 192) {
          i = 1;
        }
        
        l1 = readPTS(m_mpegMadisResource.readByte());
        
        if (i != 0) {
          m_mpegMadisResource.skipBytes(i2 - 10);
        } else {
          m_mpegMadisResource.skipBytes(i2 - 5);
        }
        
      }
      else
      {
        m_mpegMadisResource.skipBytes(i2);
      }
    }
    
    if ((m >= 0) && (m <= 31))
    {
      if (!m_currentAudioInfo.bAudioInfoSet) {
        // Looks inside the packet for the 12-bit audio sync word, or for a sequence header below.
        // At most n bytes are examined.
        int i3 = searchSyncCode(-1048576, -1048576, n);
        
        if ((i3 & 0xFFF00000) == -1048576) {
          extractAudioInfo(i3);
        }
      }
    } else if ((m >= 32) && (m <= 47))
    {
      if (!m_currentVideoInfo.bVideoInfoSet)
      {
        if (searchSyncCode(-1, 435, n) == 435)
        {
          extractVideoInfo();
          int i3 = m_mpegMadisResource.readInt();
          if ((m_mpegVersion == 2) && (i3 == 437))
          {
            extractVideoExtInfo();
          }
        }
      }
    }
    
    // Jumps to the packet end, however much the header and sync search consumed.
    m_mpegMadisResource.seek(l2 + n);
    
    return l1;
  }
  
  // assembles the time stamp from its five bytes, skipping the marker bits
  private long readPTS(byte paramByte)
    throws IOException
  {
    long l = (long)(paramByte & 0xE) << 29;
    
    // The other four bytes carry the remaining 30 bits. Their low marker bits are masked out or
    // shifted away.
    l |= (m_mpegMadisResource.readByte() & 0xFF) << 22;
    l |= (m_mpegMadisResource.readByte() & 0xFE) << 14;
    l |= (m_mpegMadisResource.readByte() & 0xFF) << 7;
    l |= (m_mpegMadisResource.readByte() & 0xFE) >> 1;
    return l;
  }
  
  /**
   * Keeps the smaller valid PTS, with -1 meaning unset. A new minimum of at most 45000 ticks
   * counts as 0, so a stream that starts within half a second is measured from zero.
   */
  private long getStartPTS(long paramLong1, long paramLong2)
  {
    long l = paramLong2;
    if (paramLong1 != -1L)
      if ((paramLong2 == -1L) || (paramLong2 > paramLong1))
      {
        l = paramLong1;
        if (l > 0L) {
          if (l <= 45000L) {
            l = 0L;
          }
        }
      }
    return l;
  }
  
  /**
   * Slides a 4-byte window until (word & mask) == value or paramInt3 one-byte steps are taken. The
   * last word is returned either way, so callers recheck it.
   */
  private int searchSyncCode(int paramInt1, int paramInt2, int paramInt3)
    throws IOException
  {
    int i = m_mpegMadisResource.readInt();
    for (int j = 0; ((i & paramInt1) != paramInt2) && (j < paramInt3); i = (i & 0xFFFFFF) << 8 | m_mpegMadisResource.readByte() & 0xFF)
    {
      j++;
    }
    
    return i;
  }
  
  private void extractVideoExtInfo()
    throws IOException
  {
    m_currentVideoInfo.szVideoFormat = "MPEG2 Video (ISO/IEC 13818-2)";
    int i = m_mpegMadisResource.readInt();
    
    // Extension word layout: chroma format in bits 18-17, size extensions in 16-15 and 14-13, a
    // 12-bit bit rate extension in 12-1.
    int j = i >> 17 & 0x3;
    int k = i >> 15 & 0x3;
    int m = i >> 13 & 0x3;
    int n = i >> 1 & 0xFFF;
    
    m_currentVideoInfo.iVideoHorzRes |= k << 12;
    m_currentVideoInfo.iVideoVertRes |= m << 12;
    m_currentVideoInfo.iVideoBitRate += n * 400;
    
    m_mpegMadisResource.skip(1L);
    byte b = m_mpegMadisResource.readByte();
    // After skipping one byte, bits 6-5 and 4-0 of the next byte are the frame rate extension
    // numerator and denominator.
    k = b >> 5 & 0x3;
    m = b & 0x1F;
    m_currentVideoInfo.fVideoFrameRate *= ((float)(k + 1) / (m + 1));
  }
  
  private void extractVideoInfo()
    throws IOException, ParserException
  {
    int i = m_mpegMadisResource.readInt();
    
    // 12-bit width, 12-bit height, 4-bit aspect code, then 4-bit frame rate code.
    m_currentVideoInfo.iVideoHorzRes = (i >> 20 & 0xFFF);
    m_currentVideoInfo.iVideoVertRes = ((i & 0xFFF00) >> 8);
    
    int j = i >> 4 & 0xF;
    if ((j != 0) && (j != 15)) {
      m_currentVideoInfo.sVideoPelAsptRatio = VIDEO_PEL_ASPECT_RATIO_TABLE[j];
      
      j = i & 0xF;
      if ((j != 0) && (j <= 8)) {
        m_currentVideoInfo.fVideoFrameRate = VIDEO_PICTURE_RATE_TABLE[j];
        
        i = m_mpegMadisResource.readInt();
        // 18-bit bit rate in units of 400 bit/s, so 10000 gives 4,000,000. All ones is stored as
        // 0, meaning unknown.
        int k = i >> 14 & 0x3FFFF;
        if (k == 262143) {
          m_currentVideoInfo.iVideoBitRate = 0;
        }
        else {
          if (k == 0) {
            throw new ParserException("corrupted video sequence header, bitrate=0");
          }
          m_currentVideoInfo.iVideoBitRate = k * 400;
        }
        
        // The intra matrix flag is bit 1. The 64-byte matrix starts at bit 0, so the non-intra
        // flag ends up as bit 0 of the byte after 63 skipped bytes.
        if ((i & 0x2) != 0) {
          m_mpegMadisResource.skipBytes(63);
          i = m_mpegMadisResource.readByte();
        }
        if ((i & 0x1) != 0) {
          m_mpegMadisResource.skipBytes(64);
        }
        m_currentVideoInfo.bVideoInfoSet = true;
      } else {
        throw new ParserException("Reserved or Forbidden video picture rate index encountered:" + j);
      }
    } else {
      throw new ParserException("Reserved video pel aspect ratio index encountered: " + j);
    }
  }
  
  private void extractAudioInfo(int paramInt) throws ParserException { int i = 0;
    int j = 0;
    
    // ID bit 1 selects table row 0 and 0 selects row 1.
    m_currentAudioInfo.iAudioID = ((paramInt & 0x80000) >> 19);
    
    i = 1;
    i -= m_currentAudioInfo.iAudioID;
    
    // Layer bits 3, 2, 1 mean Layer I, II, III, and 0 is reserved. Example: bits 2 give j = 1,
    // "Layer II" and "LAYER2".
    m_currentAudioInfo.iAudioLayer = ((paramInt & 0x60000) >> 17);
    if (m_currentAudioInfo.iAudioLayer <= 0) {
      throw new ParserException("Reserved audio layer encountered, layer=" + m_currentAudioInfo.iAudioLayer);
    }
    
    j = 3;
    j -= m_currentAudioInfo.iAudioLayer;
    m_currentAudioInfo.szAudioFormat = new String("Layer ");
    int n = 0;
    while (n <= j) {
      m_currentAudioInfo.szAudioFormat += "I";
      n++;
    }
    m_currentAudioInfo.szAudioFormatCode = new String("LAYER" + (j + 1));
    
    // Index 0 (free format) and 15 are rejected. MPEG-1 Layer II at index 8 gives 128 kbit/s,
    // stored as 128000.
    n = (paramInt & 0xF000) >> 12;
    if (n >= 15) {
      throw new ParserException("Forbidden audio bitrate index encountered, index=" + n);
    }
    if (n <= 0) {
      throw new ParserException("Free audio bitrate index encountered, index=" + n);
    }
    
    m_currentAudioInfo.iAudioBitRate = AUDIO_BITRATE_TABLE[i][j][n];
    m_currentAudioInfo.iAudioBitRate *= 1000;
    
    n = (paramInt & 0xC00) >> 10;
    if (n == 3) {
      throw new ParserException("Reserved audio sample index encountered, index=" + n);
    }
    
    m_currentAudioInfo.iAudioSampleRate = AUDIO_SAMPLE_RATE_TABLE[i][n];
    
    // Mode 3 is single channel; the other modes have two channels.
    n = (paramInt & 0xC0) >> 6;
    switch (n) {
    case 0: 
    case 1: 
    case 2: 
      m_currentAudioInfo.iAudioChannelCount = 2;
      break;
    case 3: 
      m_currentAudioInfo.iAudioChannelCount = 1;
    }
    
    m_currentAudioInfo.bAudioInfoSet = true; }
  
  /**
   * True only when a PAT was seen, at least one stream was registered, every listed program map
   * was parsed, and every audio or video PID in them has its header info set.
   */
  private boolean gotAllInfo(Hashtable paramHashtable)
  {
    if ((paramHashtable.isEmpty()) || ((m_audioInfo.isEmpty()) && (m_videoInfo.isEmpty())))
    {
      return false;
    }
    Enumeration localEnumeration = paramHashtable.elements();
    
    while (localEnumeration.hasMoreElements()) {
      ProgramInfo localProgramInfo = (ProgramInfo)localEnumeration.nextElement();
      if (!localProgramInfo.bProcessed)
        return false;
      for (int i = 0; i < localProgramInfo.iPid.size(); i++) {
        Integer localInteger = (Integer)localProgramInfo.iPid.get(i);
        if ((m_audioInfo.containsKey(localInteger)) && 
          (!((AudioInfo)m_audioInfo.get(localInteger)).bAudioInfoSet))
          return false;
        if ((m_videoInfo.containsKey(localInteger)) && 
          (!((VideoInfo)m_videoInfo.get(localInteger)).bVideoInfoSet)) {
          return false;
        }
      }
    }
    return true;
  }
  
  private Annotation createChildAnnotation(Annotation paramAnnotation, String paramString)
    throws ParserException
  {
    Annotation localAnnotation = null;
    try {
      localAnnotation = m_annFactory.createAnnotationByName(paramString);
    } catch (AnnotationFactoryException localAnnotationFactoryException) {
      String str = "Cannot create sub-annotation for a movie track";
      throw new ParserException(str, localAnnotationFactoryException);
    }
    paramAnnotation.addSubAnnotation(localAnnotation);
    return localAnnotation;
  }
  
  private void saveToVideoAnnotation(Annotation paramAnnotation, VideoInfo paramVideoInfo) {
    paramAnnotation.setAttribute("VIDEO_VERTICAL_RES", new Integer(paramVideoInfo.iVideoVertRes));
    paramAnnotation.setAttribute("VIDEO_HORIZONTAL_RES", new Integer(paramVideoInfo.iVideoHorzRes));
    // Rounded to the nearest whole rate, so 29.97 becomes 30.
    paramAnnotation.setAttribute("VIDEO_FRAME_RATE", new Long((long)(paramVideoInfo.fVideoFrameRate + 0.5D)));
    paramAnnotation.setAttribute("VIDEO_PEL_ASPECT_RATIO", paramVideoInfo.sVideoPelAsptRatio);
    // A stream without its own duration takes the overall duration.
    if (paramVideoInfo.lVideoDuration < 0L) {
      paramVideoInfo.lVideoDuration = m_lDuration;
    }
    if (paramVideoInfo.lVideoDuration > 0L) {
      paramAnnotation.setAttribute("MEDIA_DURATION", new TimeCodeString(paramVideoInfo.lVideoDuration, 1.0E9F));
    }
    // 0 means the bit rate is unknown or variable, so it is omitted.
    if (paramVideoInfo.iVideoBitRate > 0) {
      paramAnnotation.setAttribute("MEDIA_BITRATE", new Long(paramVideoInfo.iVideoBitRate));
    }
    paramAnnotation.setAttribute("MEDIA_FORMAT_ENCODING", paramVideoInfo.szVideoFormat);
    paramAnnotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", paramVideoInfo.szVideoFormatCode);
  }
  
  private void saveToAudioAnnotation(Annotation paramAnnotation, AudioInfo paramAudioInfo) {
    if (paramAudioInfo.lAudioDuration < 0L) {
      paramAudioInfo.lAudioDuration = m_lDuration;
    }
    if (paramAudioInfo.lAudioDuration > 0L) {
      paramAnnotation.setAttribute("MEDIA_DURATION", new TimeCodeString(paramAudioInfo.lAudioDuration, 1.0E9F));
    }
    paramAnnotation.setAttribute("AUDIO_NUM_CHANNELS", new Integer(paramAudioInfo.iAudioChannelCount));
    paramAnnotation.setAttribute("AUDIO_SAMPLE_RATE", new Integer(paramAudioInfo.iAudioSampleRate));
    paramAnnotation.setAttribute("MEDIA_BITRATE", new Long(paramAudioInfo.iAudioBitRate));
    paramAnnotation.setAttribute("MEDIA_FORMAT_ENCODING", paramAudioInfo.szAudioFormat);
    paramAnnotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", paramAudioInfo.szAudioFormatCode);
  }
  
  /**
   * A program found in the PAT, with the elementary PIDs from its map. bProcessed is set after the
   * first map section is parsed.
   */
  private class ProgramInfo
  {
    int iProgramNumber;
    boolean bProcessed;
    Vector iPid;
    
    public ProgramInfo(int paramInt)
    {
      iProgramNumber = paramInt;
      iPid = new Vector();
      bProcessed = false;
    }
    
    public String toString() {
      return "\t ProgramNumber=" + iProgramNumber + "\n" + "\t Processed=" + bProcessed + "\n" + "\t Pids = " + iPid;
    }
  }
  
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
    
    /**
     * Takes the format from the current m_mpegVersion. It must be built after the version is known
     * to get the right label.
     */
    public VideoInfo()
    {
      // -1 duration means derive it from the PTS range, and -1 PTS means none seen yet.
      lVideoDuration = -1L;
      bVideoInfoSet = false;
      endPTS = -1L;
      startPTS = -1L;
      
      if (m_mpegVersion == 2) {
        szVideoFormat = "MPEG2 Video (ISO/IEC 13818-2)";
        szVideoFormatCode = "MPEG";
      } else {
        szVideoFormat = "MPEG1 Video (ISO/IEC 11172-2)";
        szVideoFormatCode = "MPEG";
      }
    }
    
    public VideoInfo(String paramString) {
      szVideoFormat = paramString;
      szVideoFormatCode = "MPEG";
      lVideoDuration = -1L;
      bVideoInfoSet = false;
      endPTS = -1L;
      startPTS = -1L;
    }
    
    public String toString() {
      return "\t videoVertRes=" + iVideoVertRes + "\n" + "\t videoHorzRes=" + iVideoHorzRes + "\n" + "\t videoDuration=" + lVideoDuration + "\n" + "\t videoFrameRate=" + fVideoFrameRate + "\n" + "\t videoBitRate=" + iVideoBitRate + "\n" + "\t videoPelAsptRatio=" + sVideoPelAsptRatio + "\n" + "\t videoFormat=" + szVideoFormat;
    }
  }
  
  /**
   * Per-stream audio header values and PTS range. The -1 fields have the same meaning as in
   * VideoInfo.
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
    long endPTS = -1L;
    
    public AudioInfo() {
      startPTS = -1L;
    }
    
    public String toString()
    {
      return "\t audioSampleRate=" + iAudioSampleRate + "\n" + "\t audioBitRate=" + iAudioBitRate + "\n" + "\t audioChannelCount=" + iAudioChannelCount + "\n" + "\t audioDuration=" + lAudioDuration + "\n" + "\t audioLayer=" + iAudioLayer;
    }
  }
}
