/*
 * Scans an MPEG audio stream frame by frame to count frames and total the duration, then reads a
 * trailing ID3v1-style tag and writes format, rate, channel, duration and tag attributes to
 * m_annInst. parse first skips a leading ID3v2 tag. It then loops, calling parseHeader to decode
 * each 32-bit header into shared fields and getFrameSize to find how many bytes to skip to the
 * next header. The loop ends by exception: TAGException or LYRICSException hand off to parseID3,
 * on the live stream or on a copy of the last 128 bytes, while EOFException ends parsing quietly.
 * saveToAnnotation runs last and reports the fields left by the final header and the tag.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * State lives in instance fields, so one instance parses one stream at a time. parse resets only
 * the frame count and duration, so tag fields and m_iBitIndex keep values from an earlier call.
 */
public class MpegAudioParser extends Parser {
    
	  /**
	   * Bytes already consumed by the header read, subtracted from the frame length before
	   * skipping.
	   */
	  private static final int MPEG_1_AUDIO_HEADER_SIZE = 4;
	  
	  /**
	   * Compared with the top three bytes of a header word; a match means the frames have ended at
	   * a trailing tag, whose first title character is the word's low byte.
	   */
	  private static final int MPEG_1_AUDIO_TAG = 0x54414700;
	  private static final int MPEG_1_AUDIO_TAG_MASK = 0xFFFFFF00;

	  /**
	   * Matched against the first word of the stream to detect a leading tag, whose size is then
	   * read and skipped.
	   */
	  private static final int MPEG_1_AUDIO_ID3V2_TAG = 0x49443300;
	  private static final int MPEG_1_AUDIO_ID3V2_TAG_MASK = 0xFFFFFF00;
	  
	  /**
	   * Twelve set bits at the top of a header word; any other top bits mean the stream is off
	   * sync or at a tag.
	   */
	  private static final int MPEG_1_AUDIO_SYNCCODE = 0xFFF00000;
	  private static final int MPEG_1_AUDIO_SYNCCODE_MASK = 0xFFF00000;
	  /**
	   * Each mask isolates one header field, which parseHeader shifts down by the mask's lowest
	   * bit, e.g. bit rate by 12 and sample-rate index by 10.
	   */
	  private static final int MPEG_1_AUDIO_ID_MASK = 0x00080000;
	  private static final int MPEG_1_AUDIO_LAYER_MASK = 0x00060000;
	  private static final int MPEG_1_AUDIO_PROTECT_MASK = 0x00010000;
	  private static final int MPEG_1_AUDIO_BITRATE_MASK = 0x0000F000;
	  private static final int MPEG_1_AUDIO_SAMP_FREQ_MASK = 0x00000C00;
	  private static final int MPEG_1_AUDIO_PADDING_MASK = 0x00000200;
	  private static final int MPEG_1_AUDIO_PRIVATE_MASK = 0x00000100;
	  private static final int MPEG_1_AUDIO_MODE_MASK = 0x000000C0;
	  private static final int MPEG_1_AUDIO_MODE_EXT_MASK = 0x00000030;
	  private static final int MPEG_1_AUDIO_COPYRIGHT = 0x00000008;
	  private static final int MPEG_1_AUDIO_ORIG_COPY = 0x00000004;
	  private static final int MPEG_1_AUDIO_EMPHASIS = 0x00000003;

	  /**
	   * Raw two-bit layer codes as found in the header. parseHeader maps them to table row 3 -
	   * code, so code 3 is row 0 and code 1 is row 2, and it rejects code 0.
	   */
	  private static final int MPEG_1_AUDIO_LAYER_3 = 01;
	  private static final int MPEG_1_AUDIO_LAYER_2 = 02;
	  private static final int MPEG_1_AUDIO_LAYER_1 = 03;
	  
	  /**
	   * While false, a bit-rate index of 0 is rejected; parseHeader clears it after each accepted
	   * header.
	   */
	  private boolean m_bFree = false;
	  private int m_iPreviousNext = -1;
	  private int m_iCurrentNext = -1;
	  /**
	   * Bits by which the header lies past the start of the word read. When nonzero, each header
	   * is rebuilt from two ints and the frame skip is cut by 4 bytes; resynchronize sets it.
	   */
	  private int m_iBitIndex = 0;
		
	  /**
	   * Bit rates indexed as [1 - ID bit][3 - layer code][bit-rate index], with 0 at index 0 and
	   * no entry 15. Example: ID 1, layer code 1, index 9 gives 128.
	   */
	  private static int ms_arrBitRate[][][] = {
		/*MPEG-1*/ {/*Layer 1*/ {0, 32, 64, 96, 
		                  128, 160, 192, 224, 
						  256, 288, 320, 352, 
						  384, 416, 448}, 
				/*Layer 2*/ {0, 32, 48, 56, 
		                  64, 80, 96, 112, 
						  128, 160, 192, 224, 
						  256, 320, 384},
				/*Layer 3*/ {0, 32, 40, 48, 
		                  56, 64, 80, 96, 
						  112, 128, 160, 192, 
						  224, 256, 320}},
		/*MPEG-2, 2.5*/ {/*Layer 1*/ {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}, 
				/*Layer 2*/ {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}, 
				/*Layer 3*/ {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}}
	  };

	  /**
	   * Sample rates in Hz indexed by [1 - ID bit][two-bit frequency index]; index 3 has no entry
	   * and is rejected before lookup.
	   */
	  private static int ms_arrSampFreq[][] = {
		/*MPEG-1*/ {44100, 48000, 32000},
		/*MPEG-2, 2.5*/ {22050, 24000, 16000}
	  };

	  /**
	   * Two-bit channel-mode values from header bits 6-7; only the single-channel value yields one
	   * channel.
	   */
	  private static final byte MPEG_1_AUDIO_CHAN_SINGLE = 3;
	  private static final byte MPEG_1_AUDIO_CHAN_DUAL = 2;
	  private static final byte MPEG_1_AUDIO_CHAN_JOINT = 1;
	  private static final byte MPEG_1_AUDIO_CHAN_STEREO = 0;

	  /**
	   * Last header word read, or the word rebuilt across a bit offset; parseID3 also takes the
	   * first title character from its low byte.
	   */
	  private int m_iHeader;
	  private int m_iID;
      private int m_iBitsPerSample;
	  private int m_iSampleRate;
	  /**
	   * Table value in kbit/s, multiplied by 1000 for the annotation and used as the divisor for
	   * millisecond durations.
	   */
	  private int m_iBitRate;
	  private int m_iChannelCount;
	  private int m_iLayer;
	  private String m_szFormat;
	  private String m_szFormatCode;
	  private boolean m_bPadding;
	  private int m_iFrames;
	  /**
	   * Running duration in milliseconds, summed per frame plus any audio skipped when jumping to
	   * the tag.
	   */
	  private long m_lDuration;
                                                                  
    /**
     * Tag fields keep these defaults unless parseID3 runs; saveToAnnotation skips the -1 track and
     * null strings.
     */
    private int m_iTrackNum = -1;
    private String m_szSongTitle = null;
    private String m_szArtist = null;
    private String m_szAlbum = null;
    private String m_szYear = null;
    private String m_szComments = null;
    private byte m_bGenre = -1;
                       
	private int m_iNumNexts = 0;

    public MpegAudioParser() {
    }

    public void parse() 
       throws ParserException
    {
      // Only these counters are reset, so tag fields from an earlier call survive if the next
      // stream has no tag.
      m_iFrames = 0;
      m_lDuration = 0;

      m_madisResource.startBlock();
      m_annTaskMan.setTask(0, 1000000);
      m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Audio File");
      int iFrames = 0;

      try {
        
        // Look for and process ID3 2 tag
        
        m_madisResource.mark(10);
        
        // A 10-byte mark lets a stream with no leading tag be rewound. This word, the skipped
        // byte, the flags byte and four size bytes total 10 bytes, so the size counts only what
        // follows them.
        if ((m_madisResource.readInt() & 0XFFFFFF00) == MPEG_1_AUDIO_ID3V2_TAG) {
            
            m_madisResource.skipBytes(1); // skip version
            // Flag bit 0x10 signals a footer, which adds 10 bytes not included in the size field.
            boolean bFooter = (m_madisResource.readByte() & 0x10) != 0;
            
            long lTagSize = 0;
            // Each size byte adds 7 bits with its top bit dropped: bytes 00 00 02 01 give (2 << 7)
            // | 1 = 257.
            for (int i = 0; i < 4; ++i) {
                lTagSize = (lTagSize << 7) | (m_madisResource.readByte() & 0x7F);
            }
            
            if (bFooter)
                lTagSize += 10;
            
            m_madisResource.skipBytes(lTagSize);
        }
        else {
            // No leading tag, so the 4 bytes just read are rewound.
            m_madisResource.reset();
        }
        
      } catch (IOException e) {
        throw new ParserException("Parsing or skipping ID3V2 tag failed: ", e);  
      }
    
      try {
        // Ends only through an exception: a tag or lyrics marker, end of stream, or a
        // ParserException from parseHeader, which propagates.
        while(true) {
          
          parseHeader();
          int iSize = getFrameSize();
          // Progress rises by one per frame against the fixed range set above.
          m_annTaskMan.setTaskCurrent(iFrames++);
        
          // Calculate the size of the frame in bytes
          int iSizeForward = iSize - MPEG_1_AUDIO_HEADER_SIZE;

          // This is if the previous frame isn't byte-aligned and we have to
          // compensate for the extra word already read
          if (m_iBitIndex != 0)
            iSizeForward -= 4;
      
          m_madisResource.skipBytes(iSizeForward);

          m_iFrames++;
          // Bytes times 8 over kbit/s gives milliseconds: a 417-byte frame at 128 gives 3336 / 128
          // = 26, and integer division drops the remainder of each frame.
          m_lDuration += iSize * 8 / m_iBitRate;
          printHeader();
        }
        
      } catch (TAGException e) {
          
        // m_iHeader holds the tag's first 4 bytes and the stream stands just after them, so
        // parseID3 reads the remaining 124.
        try {
            
          // Parse the ID3 comment
          // This will throw an EOFException on finding no ID3 comment
          parseID3(m_madisResource);
        } 
        catch (EOFException e2) {
            
          throw new ParserException("Parsing ID3 tag failed: EOF encounterd", e2);
        } 
        catch (IOException e2) {
            
          throw new ParserException("Parsing ID3 tag failed", e2);
        }
      } 
      catch (LYRICSException e) {

        // A lyrics block lies before the tag, so the last 128 bytes are copied and read from their
        // own stream, starting with the 4-byte word parseID3 expects in m_iHeader.
        byte[] bFooterInput = readUntilEOF();
        MADataInputStream madis = new MADataInputStream(
                                                        new ByteArrayInputStream(bFooterInput),
                                                        m_madisResource.getCharEncoding());
        try {
          m_iHeader = madis.readInt(); // ID3
          parseID3(madis);
          try {
            madis.close();
          } catch (Exception ex) {
          }
        }
        catch (EOFException e2) {
            
          try {
            madis.close();
          } catch (Exception ex) {
          }
          throw new ParserException("Parsing ID3 tag failed: EOF encounterd", e2);
        } 
        catch (IOException e2) {
            
          try {
            madis.close();
          } catch (Exception ex) {
          }
          throw new ParserException("Parsing ID3 tag failed: ", e2);
        }
        try {
          madis.close();
        } catch (Exception ex) {
        }
      }
      catch (EOFException e) {
      }
      catch (IOException e) {
          
        throw new ParserException("Parsing Header failed: ", e);
      }
      
      // Reached after a tag was read or after end of stream, which the EOFException catch treats
      // as a normal finish keeping the counts gathered so far.
      Status.Trace("Number of Frames: " + m_iFrames);
      printHeader();

      m_annTaskMan.done();
      // Attributes are written from the fields left by the last header and any tag.
      saveToAnnotation();
    }

    public void saveToAnnotation() {
        
      String szTemp = null;

      // Uses the ID bit of the last parsed header: 1 gives the MPEG-1 label, 0 the MPEG-2 label.
      if (m_iID == 1)
        szTemp = "MPEG1 Audio (ISO/IEC 11172-3)";
      else
        szTemp = "MPEG2 Audio (ISO/IEC 13818-3)";

      m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", szTemp);
      m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "MPGA");
      m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szFormat);
      m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szFormatCode);
      // Converts kbit/s to bit/s, so 128 becomes 128000.
      m_annInst.setAttribute("MEDIA_BITRATE", new Long(m_iBitRate * 1000));
      m_annInst.setAttribute("AUDIO_SAMPLE_RATE", new Integer(m_iSampleRate));
      m_annInst.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_iChannelCount));
      
      // Time scale in milliseconds
      float fTimeScale = 1000.0f;
      m_annInst.setAttribute("MEDIA_TIMESCALE", new Float(fTimeScale));
      
      // m_lDuration is in milliseconds, matching the scale of 1000.
      m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(m_lDuration, fTimeScale));
      
      // The header gives no sample width, so the attribute is cleared rather than set.
      m_annInst.removeAttribute("AUDIO_BITS_PER_SAMPLE");                                       
                             
     // The album must be non-blank after trimming, while the other tag strings are written
     // whenever parseID3 set them, even if they hold only spaces.
     if (m_szAlbum != null && m_szAlbum.trim().length() != 0)
        m_annInst.setAttribute("AUDIO_CD_TRACK_ALBUM", m_szAlbum);
      // A track number exists only when the tag's marker byte was 0.
      if (m_iTrackNum != -1)
        m_annInst.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackNum));
      if (m_szSongTitle != null)
        m_annInst.setAttribute("MEDIA_TITLE", m_szSongTitle);

      if (m_szArtist != null)
        m_annInst.setAttribute("AUDIO_ARTIST", m_szArtist);

      if (m_szYear != null)
        m_annInst.setAttribute("MEDIA_CONTENT_DATE", m_szYear);

      if (m_szComments != null)
        m_annInst.setAttribute("MEDIA_USER_DATA", m_szComments);
    }

    public void extractSamples() 
       throws ParserException
    {
      // Only reports that extraction is unsupported and closes the task.
      m_sStatus.Report((short) 0,
                     "Mpg1AudioParser currently does not support any sample" +
                     " extraction.");
                    
      m_annTaskMan.done();
    }
    
    /**
     * Returns how far the header must shift left to put its first run of 12 set bits at the top,
     * e.g. 0 for 0xFFF01234 and 4 for 0x0FFF1234. With no full run, it returns the start of the
     * set-bit run still open at bit 0, or 32 when bit 0 is clear.
     */
    private int searchSyncword(int iHeader) {
        
      int iPos = 1;
      int iMSBMask = 0x7FFFFFFF;
      int iMask = 0x40000000;
      int iCount = 0;
      int iResult = 0;

      // The sign bit is counted and cleared here, because the loop mask starts at bit 30, which
      // iPos 1 stands for.
      if (iHeader < 0) {                         
        iHeader = iHeader & iMSBMask;
        iCount++;
      }

      while (iMask > 0) {
          
        if ((iHeader & iMask) != 0)
          iCount++;
        else {
            
                 
          iResult = iPos + 1; // Sync word can only start after this bit
          iCount = 0;
        }

        // Hit on the twelfth set bit in a row, so the run starts at iResult.
        if (iCount == 12)
          return iResult;

        iMask = iMask >> 1;
        iPos++;
      }

      return iResult;
    }

    /**
     * Rebuilds an off-sync header from the current word and the next, reading more words
     * recursively until a 12-bit run is found within a word or across a word boundary. m_iBitIndex
     * then keeps the shift for later reads in parseHeader.
     */
    private void resynchronize()
       throws IOException
    {
      int iSyncLoc = searchSyncword(m_iHeader);
      Status.Trace("Found bit index at " + iSyncLoc);
      int iNext = m_madisResource.readInt();
      m_iNumNexts++;

      Status.Trace("iNext is " + Integer.toHexString(iNext));

      // A result of 20 or less means a full run lies in the word, since a run open at bit 0 from
      // offset 20 or less would already have 12 bits. The run is shifted to the top and the low
      // bits filled from iNext.
      if (iSyncLoc <= 20) {
        // Combine the two headers, for reconstruction
        m_iBitIndex = iSyncLoc;

        Status.Trace("old m_iHeader is " + Integer.toHexString(m_iHeader));
        m_iHeader = ((m_iHeader << m_iBitIndex) |
                     (iNext >> 32 - m_iBitIndex));
        Status.Trace("new m_iHeader is " + Integer.toHexString(m_iHeader));
      }
      else if (iNext >= 0) {
        // The trailing run is shorter than 12 bits and iNext's top bit is clear, so the run cannot
        // continue; iNext becomes the header and the search restarts, reading another word.
        m_iHeader = iNext;
        resynchronize();
      }
      else if ((iNext >> 32 - (12 - (32 - iSyncLoc))) != -1) {
        // The trailing run has 32 - iSyncLoc bits and needs the rest from the top of iNext; the
        // arithmetic shift leaves -1 only if all of them are set. Example: iSyncLoc 26 leaves 6
        // bits, so iNext >> 26 must be -1.
        m_iHeader = iNext;
        resynchronize();
      }
      else {
        // Combine the two headers, for reconstruction
        m_iBitIndex = iSyncLoc;
        // The run continues into iNext, so the header is rebuilt across the boundary as in the
        // first branch.
        m_iHeader = ((m_iHeader << m_iBitIndex) |
                     (iNext >> 32 - m_iBitIndex));
      }

      return;
    }

    /**
     * Traces searchSyncword on sample words; the first two print 0 and 4.
     */
    private void testSearchSyncword() {
        
      Status.Trace("searchSyncword(0xFFF01234) = " + searchSyncword(0xFFF01234));
      Status.Trace("searchSyncword(0x0FFF1234) = " + searchSyncword(0x0FFF1234));
      Status.Trace("searchSyncword(0x00F01234) = " + searchSyncword(0x00F01234));
      Status.Trace("searchSyncword(0x03FFC234) = " + searchSyncword(0x03FFC234));
      Status.Trace("searchSyncword(0x01FFE234) = " + searchSyncword(0x01FFE234));
      Status.Trace("searchSyncword(0x01FFD234) = " + searchSyncword(0x01FFD234));
   }

    /**
     * Reads 128-byte blocks, keeping the previous one. Once getLeft reports a nonzero remainder,
     * 128 - lLeft is taken as the bytes of the final read and joined after the tail of the
     * previous block. Example: lLeft 100 gives previous[28..127] then current[0..27]. An
     * IOException ends the loop and returns the array as filled.
     */
    private byte[] readUntilEOF() {
        
            byte bRead[] = null;
            byte bPrevious[] = null;
            byte bFooter[] = new byte[128];
            try {
                while (true) {
                    m_madisResource.startBlock(128);
                    bRead = m_madisResource.readByteArray(128);
                    long lLeft = m_madisResource.getLeft();
                    if (lLeft == 0) {
                        bPrevious = bRead;
                    }
                    else  
                    {
                        int iPreFooter = 128 - (int)lLeft;
                        int iPreviousEquivalentIndex = 128 - iPreFooter;

                        for (int i = 0; i < iPreviousEquivalentIndex; i++)
                            bFooter[i] = bPrevious[i + iPreFooter];

                        for (int i = 0; i < iPreFooter; i++)
                            bFooter[i + iPreviousEquivalentIndex] = bRead[i];
                        
                        break;
                    }
                }
            }
            catch (IOException e) {}

        return bFooter;
    }

    /**
     * Reads the next header into m_iHeader and decodes its fields into shared state, or signals by
     * exception that the audio ended at a lyrics block or tag; any other off-sync word is a
     * ParserException.
     */
    private void parseHeader() 
       throws IOException,
	          TAGException,
	          LYRICSException,
              ParserException
    {
        
      m_iHeader = m_madisResource.readInt();
      
      // A nonzero m_iBitIndex means headers are not aligned with word reads, so bits from the
      // following word are shifted in.
      if (m_iBitIndex != 0) {
          
        int iNext = m_madisResource.readInt();
        m_iHeader = ((m_iHeader << m_iBitIndex) | 
                     (iNext >> (32 - m_iBitIndex)));
      }

      if ((m_iHeader & MPEG_1_AUDIO_SYNCCODE_MASK) != MPEG_1_AUDIO_SYNCCODE) {
        // Without seeking, only the word at the current position can be checked for a lyrics or
        // tag marker.
        if (!m_madisResource.seekSupported()) {
          int iTag = 0x4C595249; // LYRI
          int iLyrics1 = 0x43534245; // CSBE
          int iLyrics2 = 0x47494E00; // GIN

          if (m_iHeader == iTag) {
            // The two lookahead words are read under a mark and then reset, so the marker bytes
            // stay unread for the lyrics handling.
            m_madisResource.mark(8);
            int iTest1 = m_madisResource.readInt();
            int iTest2 = m_madisResource.readInt();

            m_madisResource.reset();
            
            if ((iTest1 == iLyrics1) && ((iTest2 & iLyrics2) == iLyrics2))
              throw new LYRICSException();
          }
          
          if ((m_iHeader & MPEG_1_AUDIO_TAG_MASK) == MPEG_1_AUDIO_TAG) {
            Status.Trace("ID3 TAG mark encountered.");
            throw new TAGException();
          }
          Status.Verbose("Stream off sync at 0x" + Long.toHexString(m_madisResource.getBytesRead()) + " with header = 0x" + Integer.toHexString(m_iHeader));          
          throw new ParserException("Invalid word read as Syncword: 0x" + Integer.toHexString(m_iHeader));
        }
        else {
            
          // With seeking, the tag is found from the file end. 143 bytes back are a 6-byte size and
          // a 9-byte label, so the word after them starts 128 bytes before the end.
          long lPositionAfterAudio = m_madisResource.getPos();

          m_madisResource.seek(m_madisResource.length() - 143);

          String szSize = m_madisResource.readString(6, "ASCII");
          String szTitle = m_madisResource.readString(9, "ASCII");
        
          m_iHeader = m_madisResource.readInt();
        
          if ((m_iHeader & MPEG_1_AUDIO_TAG_MASK) != MPEG_1_AUDIO_TAG)
             throw new ParserException("Invalid word read as Syncword: 0x" + Integer.toHexString(m_iHeader));
          
          Status.Trace("ID3 TAG mark encountered.");
                  
          long lEndOfAudio = m_madisResource.length() - 128;    // 128 is length of ID3v1 tag
          
          // A lyrics block lies before the tag, so its size, checked to be from 0 to lEndOfAudio,
          // is taken off the audio end.
          if (szTitle.equalsIgnoreCase("LYRICS200")) {
            int iLyricsSize;
            try {
              iLyricsSize = Integer.parseInt(szSize.trim());
            } catch (NumberFormatException e) {
              throw new ParserException("Invalid LYRICS200 tag size: " + szSize);
            }
            if (iLyricsSize < 0 || iLyricsSize > lEndOfAudio)
              throw new ParserException("Invalid LYRICS200 tag size: " + szSize);
            lEndOfAudio -= iLyricsSize;  // skip LYRICS 200 tag
          }
          
          // Now keep track of duration of Footer

          if (m_iBitRate > 0 && lEndOfAudio - lPositionAfterAudio > m_iBitRate * 125) {
              
            // Only change duration calculation if the remaining audio
            // lasts longer than one second
                                                                               
            m_lDuration += (lEndOfAudio - lPositionAfterAudio) * 8 / m_iBitRate; 
          }                                                                  

          // Bytes from the off-sync point to the audio end counted as audio at the last bit rate
          // if over one second: 32000 bytes at 128 kbit/s pass the 16000-byte check and add 2000
          // ms. The stream is left 124 bytes from the end, where parse reads the tag.
          throw new TAGException();
        }
      }
      
      // Check to see if it is MPEG version 1
      m_iID = (m_iHeader & MPEG_1_AUDIO_ID_MASK) >> 19;
      // ID 1 selects row 0 of the tables, ID 0 selects row 1.
      int iVersion = 1 - m_iID;

      // Find out the layer for this mpeg audio frame
      m_iLayer = (m_iHeader & MPEG_1_AUDIO_LAYER_MASK) >> 17;
      
      // Layer code 0 is reserved; codes 1 to 3 remain.
      if (m_iLayer <= 0)
        throw new ParserException("Reserved layer encountered, layer=" + m_iLayer);
        
      int iLayer = 3 - m_iLayer;

      m_szFormat = new String("Layer ");
      for (int i = 0; i <= iLayer; i++)
        m_szFormat = m_szFormat + "I";

      m_szFormatCode = new String("LAYER" + (iLayer + 1));

      // Find bit rate
      int iBitRateIndex = (m_iHeader & MPEG_1_AUDIO_BITRATE_MASK) >> 12;
      
      // Index 15 would be past the 15-entry rows; index 0 is refused unless m_bFree is set.
      if (iBitRateIndex >= 15)
        throw new ParserException("Forbidden bitrate index encountered, index=" + iBitRateIndex);
      else if (iBitRateIndex <= 0 && !m_bFree) 
        throw new ParserException("Free bitrate index encountered, index=" + iBitRateIndex);
      
      m_bFree = false;

      m_iBitRate = ms_arrBitRate[iVersion][iLayer][iBitRateIndex];

      int iFreqIndex = (m_iHeader & MPEG_1_AUDIO_SAMP_FREQ_MASK) >> 10;
      
      // Index 3 would be past the three-entry rows.
      if (iFreqIndex == 3)
        throw new ParserException("Reserved sample index encountered, index=" + iFreqIndex);
        
      m_iSampleRate = ms_arrSampFreq[iVersion][iFreqIndex];

      int iMPEGChanMode = (m_iHeader & MPEG_1_AUDIO_MODE_MASK) >> 6;

      // All four two-bit values are handled, so the channel count is always set.
      switch (iMPEGChanMode) {
    	// Need to handle chanSingle, chanDual, and chanJoint intelligently
        case MPEG_1_AUDIO_CHAN_JOINT:
        case MPEG_1_AUDIO_CHAN_DUAL:
        case MPEG_1_AUDIO_CHAN_STEREO:
            m_iChannelCount = 2;
            break;
        case MPEG_1_AUDIO_CHAN_SINGLE:
            m_iChannelCount = 1;
            break;
      }

      m_bPadding = ((m_iHeader & MPEG_1_AUDIO_PADDING_MASK) >> 9) != 0;
    }

    /**
     * Frame length in bytes. Layer III (code 1) with ID 1 at 128 kbit/s and 44100 Hz gives 144 ×
     * 128000 / 44100 = 417, or 418 with padding. Layer I (code 3) gives 12 × 128000 / 44100 = 34
     * slots, which × 4 = 136 bytes.
     */
    private int getFrameSize() {
        
      int iSlots = 0;
      int iSlotsPerFrame = 0;

      // m_iLayer holds the raw code, which parseHeader limits to 1-3, so one case applies.
      switch (m_iLayer) {
          
        case MPEG_1_AUDIO_LAYER_3:
      
          if (m_iID == 1) // MPEG1
            iSlotsPerFrame = 144;
          else // MPEG2, 2.5 
            iSlotsPerFrame = 72;

          iSlots = 1;
          break;
        
        case MPEG_1_AUDIO_LAYER_2:
      
          iSlotsPerFrame = 144;
          iSlots = 1;
          break;
        
        case MPEG_1_AUDIO_LAYER_1:
      
          iSlotsPerFrame = 12;
          iSlots = 4;
          break;
      }

      int iSize = iSlotsPerFrame * m_iBitRate * 1000 / m_iSampleRate;
    
      // Padding adds one slot before the slot width is applied: 1 byte for Layers II and III, 4
      // for Layer I, where 34 slots become 35 and 140 bytes.
      if (m_bPadding)
        iSize++;

      iSize *= iSlots;

      return iSize;
    }

    /**
     * Fills the tag fields from a fixed layout. The title is 30 bytes, its first taken from
     * m_iHeader's low byte; then come artist 30, album 30, year 4, comment 28, a marker byte, one
     * more byte and a genre byte, 124 bytes from madis in all.
     */
    private void parseID3(MADataInputStream madis)
       throws IOException
    {
      String szEncoding = "ASCII";
        
      byte[] bFirstChar = new byte[1];
      bFirstChar[0] = (byte)(m_iHeader & 0xFF);

      m_szSongTitle = MADataInputStream.createString(bFirstChar, szEncoding);
      m_szSongTitle += madis.readString(29, szEncoding);
      m_szArtist = madis.readString(30, szEncoding);
      m_szAlbum = madis.readString(30, szEncoding);
      m_szYear = madis.readString(4, szEncoding);
      m_szComments = madis.readString(28, szEncoding);

      // A zero marker ends a 28-byte comment, and the next byte is the track number. Otherwise the
      // marker and next byte are the last two comment characters, giving 30, and no track is set.
      byte bMarker = madis.readByte();

      // Version 1.1
      if (bMarker == 0) {
        // Null terminator
        m_iTrackNum = madis.readUnsignedByte();
      }
      else {
          
        byte[] bLastChars = {bMarker, madis.readByte()};
        m_szComments += MADataInputStream.createString(bLastChars, szEncoding);
        m_iTrackNum = -1;
      }

      m_bGenre = madis.readByte();
    }

    /**
     * Trace output only, called per frame and once after the loop.
     */
    private void printHeader() {
        
      Status.Trace("Frame: Header: 0x" + Integer.toHexString(m_iHeader) + " " +
                 "Layer: " + m_szFormat + " " +
                 "Bit Rate: " + m_iBitRate + " " +
                 "Sample Rate: " + m_iSampleRate + " " +
                 "Padding: " + m_bPadding);
    }

    /**
     * Thrown by parseHeader at a trailing tag; parse catches it and reads the tag from the current
     * stream.
     */
    static public class TAGException extends Exception {
    
      public TAGException() {
          super();
      }
      
      public TAGException(String szMessage) {
          
        super("TAG Exception: " + szMessage);
      }
    }

    /**
     * Thrown when a lyrics block precedes the tag; parse then reads the tag from a copy of the
     * last 128 bytes.
     */
    static public class LYRICSException extends Exception {
    
      public LYRICSException() {
          super();
      }
      
      public LYRICSException(String szMessage) {
          
        super("LYRICS Exception: " + szMessage);
      }
    }
}
