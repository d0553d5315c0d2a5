package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Holds the decoder specific info of an MPEG-4 visual (0x20) or audio (0x40) stream and keeps the
 * decoded attributes for saveIntoAnnotation.
 */
public class Mp4DecoderSpecInfoDescriptor extends Mp4Descriptor{
   
   private static final int INTEGER_BIT_LEN = 32;   
   
   private static final byte OBJECT_TYPE_ISO_IEC_14496_2 = 0x20;
   private static final byte OBJECT_TYPE_ISO_IEC_14496_3 = 0x40;
   
   //Visual Start Codes
   private static final int VISUAL_OBJECT_SEQUENCE_START_CODE = 0x1B0;
   private static final int VISUAL_OBJECT_SEQUENCE_END_CODE   = 0x1B1;
   private static final int USER_DATA_START_CODE              = 0x1B2;
   private static final int VISUAL_OBJECT_START_CODE          = 0x1B5;
   /**
    * 0xFFFFFFE0 clears the low 5 bits, so every code from 0x100 to 0x11F matches
    * VIDEO_OBJECT_START_CODE.
    */
   private static final int VIDEO_OBJECT_START_CODE_MASK      = 0xFFFFFFE0;
   private static final int VIDEO_OBJECT_START_CODE           = 0x100;
   /**
    * 0xFFFFFFF0 clears the low 4 bits, so every code from 0x120 to 0x12F matches
    * VIDEO_OBJECT_LAYER_START_CODE.
    */
   private static final int VIDEO_OBJECT_LAYER_START_CODE_MASK= 0xFFFFFFF0;
   private static final int VIDEO_OBJECT_LAYER_START_CODE     = 0x120;
   
   //Visual Object Types
   private static final int VISUAL_OBJECT_TYPE_VIDEO_ID       = 1;
   private int m_iObjTypeIndication; 
   
   // media type
   private int m_iMediaType = -1;  // 0 = audio, 1 = visual, 2 = video
   /**
    * Set only when parsing returned without an exception; while false, saveIntoAnnotation writes
    * nothing.
    */
   private boolean m_bAttributesSet = false;
  
   //audio
   private String m_sAudioObjType;
   private int m_iSamplingFrequency;
   private int m_iChannels;
   
   //visual
   private String m_sVisualProfile;
   private String m_sVisualObjType;
   private String m_sVideoFormat;
   private String m_sVideoObjType;   
   private String m_sAspectRatio = null;
   private int   m_iParWidth, m_iParHeight;  //either ratio or pixel width & height
   
   // arrays meant to store string constants extracted fron the spec.
   
   private static String[] ms_arrAudioObjType = {
      "Null",                     // 0
      "AAC main",	              // 1
      "AAC LC",                   // 2
      "AAC SSR",                  // 3
      "AAC LTP",                  // 4
      null,                       // 5 SBR can't be determined alone
      "AAC Scalable",             // 6
      "TwinVQ",                   // 7
      "CELP",                     // 8 
      "HVXC",                     // 9
      null,                       // 10 reserved
      null,                       // 11 reserved
      "TTSI",                     // 12
      "Main synthetic",           // 13
      "Wavetable synthesis",      // 14
      "General MIDI",             // 15
      "Algorithm Synthesis and Audio FX",// 16
      "ER AAC LC",                // 17
      null,                       // 18 reserved
      "ER AAC LTP",               // 19
      "ER AAC scalable",          // 20      
      "ER TwinVQ",                // 21
      "ER BSAC",                  // 22
      "ER AAC LD",                // 23
      "ER CELP",                  // 24
      "ER HVXC",                  // 25
      "ER HILN",                  // 26
      "ER Parametric",            // 27
      null,                       // 28 reserved
      null,                       // 29 reserved
      null,                       // 30 reserved
      null,                       // 31 reserved  
   };
   
   /**
    * Indexed by the 4-bit sampling frequency index. Index 15 means a 24-bit explicit rate follows,
    * and 13 and 14 are rejected before lookup.
    */
   private static int[] ms_arrSampFreq = {
      96000,    // 0x0
      88200,    // 0x1
      64000,    // 0x2
      48000,    // 0x3
      44100,    // 0x4
      32000,    // 0x5
      24000,    // 0x6
      22050,    // 0x7
      16000,    // 0x8
      12000,    // 0x9
      11025,    // 0xa
      8000,     // 0xb
      7350,     // 0xc     
      -1,       // 0xd
      -1,       // 0xe
      -1,       // frequency is written explictly
   };
   
   // the value of the channel is the entry number in this array
   private static int[] ms_arrChannels = {
      0,          // 0x0 defined in AOT Specifc Config
      1,          // 0x1 front-center
      2,          // 0x2 front-left, front-right
      3,          // 0x3 front-center, front-left, front-rigth
      4,          // 0x4 front-center, front-left, front-right, back-center      
      5,          // 0x5 front-center, front-left, front-right, back-left, back-right
      6,          // 0x6 front-center, front-left, front-right, back-left, back-right, LFE-channel
      8,          // 0x7 front-center, front-left, front-right, side-left, side-right, back-left, back-right, LFE-channel
      // 0x8-0xf reserved;
   };
   
   /**
    * Indexes 0 and 6 and above are rejected before lookup.
    */
   private static String[] ms_arrVisualObjType = {
      null,  // 0 -> undefined
      "video ID",         // 1
      "still texture ID", // 2
      "mesh ID",          // 3
      "FBA ID",           // 4
      "3D mesh ID",       // 5
   };
   
   /**
    * Indexes 6 and 7 are rejected before lookup.
    */
   private static String[] ms_arrVideoFormat ={
      "Component",   // 0
      "PAL",         // 1
      "NTSC",        // 2
      "SECAM",       // 3
      "MAC",         // 4
      "Unspecified video format", // 5
      null,          // 6 reserved;
      null           // 7 reserved;
   };
   
   /**
    * Indexes 0 and 15 and above are rejected before lookup.
    */
   private static String[] ms_arrVideoObjType = {
      null,                      // 0  reserved
      "Simple Object Type",      // 1
      "Simple Scalable Object Type",//2
      "Core Object Type",        // 3
      "Main Object Type",        // 4
      "N-bit Object Type",       // 5
      "Basic Anim. 2D Texture",  // 6
      "Anim, 2D Mesh",           // 7
      "Simple Face",             // 8
      "Still Scalable Texture",  // 9
      "Advanced Real Tiem Simple", // 10
      "Core Scalable",           // 11
      "Advanced Coding Efficiency",// 12
      "Advanced Scalable Texture", // 13
      "Simple FBA",                // 14
   };
   
   /**
    * Index 15 means an explicit width and height follow; 0 and 6 to 14 are rejected.
    */
   private static String[] ms_arrAspectRatio = {
      null, // 0 undefined or reserved
      "1:1 (square)", // 1
      "12:11 (625-type for 4:3 picture)", // 2
      "10:11 (525-type for 4:3 picture)", // 3      
      "16:11 (625-type strtched for 16:9 picture)", // 4 
      "40:33 (525-type stretched for 16:9 picture)", // 5
   };
   
   // MPEG-4 Visual Profile@Levels
   // the beggining string of thte visua profile is the same for all levels; 
   // the decription neds a numebr appeded to this string
   
   private static String[] ms_arrProfile = {
      "Simple Profile/Level ",
      "Simple Scalable Profile/Level ",
      "Core Profile/Level ",
      "Main Profile/Level ",
      "N-bit Profile/Level ",
      "Scalable Texture Profile/Level ",
      "Simple Face Animation Profile/Level ",
      "Basic Animated Texture Profile/Level ",
      "Hybrid Profile/Level ",      
      "Advanced Real Time Simple Profile/Level ",         
      "Core Scalable Profile/Level ",         
      "Advanced Coding Efficiency Profile/Level ",
      "Advanced Core Profile/Level ",
      "Advanced Scalable Texture/Level ",         
   };         
   
   // how many levels are defined for a given profile, from MPEG-4 Visual Profile@Level table
   private static int []ms_arrLevelLimit = {3,2,2,4,2,1,4,2,2,4,3,4,2,3};
   //--------------------------------------------------------------
   
   // bit reader state: byte being consumed and the index of its next unread bit
   private byte m_bCurrentByte;
   /**
    * Stays within 0..7 between calls, because a byte is replaced as soon as its last bit is used.
    */
   private int m_iBytePos;

   // masks keeping the bits of a byte from a given bit position on
   private static final int[] MASK_ARRAY = {0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01};

   // 
   // Constructor  
   //
   public Mp4DecoderSpecInfoDescriptor(
      int iTag, int iSize, int objTypeIndication, Mp4Parser mp4Parser)
   {
      super (iTag, iSize, mp4Parser);
      m_iObjTypeIndication = objTypeIndication;
   }

   //
   // START: Accessor methods
   //

   public int getMediaType()
   {
      return m_iMediaType;
   }
   //
   // END: Accessor methods
   //

   /**
    * Parses the decoder specific info according to the object type indication.
    *
    * @param in Stream to read the descriptor from
    *
    * @return Size of the descriptor
    *
    * @throws IOException On read errors or reserved values
    */
   public long parseDescriptor(MADataInputStream in)
         throws IOException
   {
      Status.Trace("Descriptor.ParseDescriptor",
            "Descriptor type = " + m_iDescTag + ", " +
            "Descriptor size = " + m_iDescSize);
      
      // A descriptor with no payload reads nothing and still reports its declared size.
      if (m_iSizeLeft <= 0)
        return m_iDescSize;
      
      // The object type indication comes from the enclosing decoder config descriptor; unknown
      // types are skipped whole.
      switch (m_iObjTypeIndication){
         case OBJECT_TYPE_ISO_IEC_14496_2:
         {
            long lSizeRead = parseVisualObjectSequence(in);
            // If the sequence start code was missing, m_iMediaType is still -1, so nothing is
            // saved despite this flag.
            m_bAttributesSet = true;
            // Leaves the stream at the end of this descriptor; lSizeRead counts everything read
            // from the start code on.
            in.skip(m_iSizeLeft - lSizeRead);   // skip data we don't understand
            break;
         }
         case OBJECT_TYPE_ISO_IEC_14496_3:
         {
            m_iMediaType = 0; // audio
            long lSizeRead = parseAudioSpecificConfig(in);
            m_bAttributesSet = true;
            in.skip(m_iSizeLeft - lSizeRead);   // skip data we don't understand
            break;
         }
         default:
         {
            // skip everuthing else
            in.skip(m_iSizeLeft);
            break;
         }
      }

      return m_iDescSize;
   }
   
   
   /* parse VisualObject Sequence, as per ISO/IEC 14496-2 */
   // caled when OBJECT_TYPE_ISO_IEC_14496_2 objectTypeIndication
   private long parseVisualObjectSequence(MADataInputStream in) throws IOException {

      // Kept so the return value is the number of bytes consumed here.
      long lOldOffset = in.getBytesRead();
      // Object Sequence start code - this marks the beginning of visual data
      int iStartCode = in.readInt();
      // A different first word ends parsing with only its 4 bytes counted; the caller skips the
      // rest.
      if(iStartCode != VISUAL_OBJECT_SEQUENCE_START_CODE){
         // only the start code was consumed
         return 4L; 
      }

      // Profile/Level indication
      byte cProfileLevel =  in.readByte();
      int iProfile  = (cProfileLevel & 0xF0)>>4;
      int iLevel    =  cProfileLevel & 0x0F;
      
      // The profile test comes first so the index stays within ms_arrLevelLimit. Levels start at 1
      // and must not exceed the profile's count, e.g. profile 3 allows levels 1 to 4.
      if ((iProfile > 13) || (iLevel == 0) || (iLevel > ms_arrLevelLimit[iProfile]))
         throw new IOException("Reserved value for Profile/Level indication: " + cProfileLevel);
      
      // levels above 2 of profile 6 denote the Simple FBA profile, numbered from 1
      if ((iProfile == 6) && (iLevel > 2))
         m_sVisualProfile = "Simple FBA Profile/Level " + (iLevel-2);
      else
         m_sVisualProfile = ms_arrProfile[iProfile] + iLevel;
      
      // Visual Object may be preceded by User Data
      iStartCode = in.readInt();
      // Each skipUserData call returns the code that ends the user data, so consecutive user data
      // blocks are all skipped.
      while (iStartCode == USER_DATA_START_CODE)
         iStartCode = skipUserData(in);
      
      if (iStartCode != VISUAL_OBJECT_START_CODE)
         throw new IOException("Invalid Visual object start code");

      parseVisualObject(in);
      // The count includes any user data that was skipped.
      return in.getBytesRead() - lOldOffset;
   }

   /**
    * Parses the visual object header bit by bit after its start code. It sets m_iMediaType to 1,
    * or to 2 for video, and continues into the video object and layer.
    */
   private void parseVisualObject(MADataInputStream in) throws IOException {
      // we read first byte and consume as much bits as necessary 
      // to parse Visual Object info
      startBitReading(in.readByte(), 0);
      
      if (getNextNBits(in, 1) != 0) // is_visual_object_identifier
    	  skipNextNBits(in, 7);  // 4 bits visual_object_verid + 3 bits visual_object_priority

      int iVisualObjType = getNextNBits(in, 4); //type of object next in the stream
      
      // Types 0 and 6 to 15 are reserved; the check also keeps the lookup within
      // ms_arrVisualObjType.
      if ((iVisualObjType ==0) || (iVisualObjType >=6))
         throw new IOException("Reserved Visual Object Type");
      
      m_sVisualObjType = ms_arrVisualObjType[iVisualObjType];
      
      // if not VIDEO_OBJECT parsing is over
      if (iVisualObjType != VISUAL_OBJECT_TYPE_VIDEO_ID){
         m_iMediaType = 1; // visual
         return;
      }
      
      // otherwise "extract" more video attribs
      m_iMediaType = 2; // video
      int iTemp = getNextNBits(in, 1);  // video signal type
      if (iTemp != 0){
         // The variable is reused for the 3-bit video format; 6 and 7 are reserved.
         iVisualObjType = getNextNBits(in, 3); // visual object format
         
         if (iVisualObjType >= 6)
            throw new IOException("Reserved Video Format");
         m_sVideoFormat = ms_arrVideoFormat[iVisualObjType];
         // The range flag is read only to advance past it.
         getNextNBits(in, 1);  // video range specified or default
         if (getNextNBits(in, 1) != 0) //video color descriptio info boolean (color_description_flag
            skipNextNBits(in, 24); // 8 bits for colour prim + 8 bits for transfer charcteristics + 8 bits for matrix coeff.
      }
      // Unread bits of the current byte are dropped; the next start code is read from the
      // following byte.
      stopBitReading();
      // the next start code follows the bytes consumed by the bit reader
      int iStartCode = in.readInt();
      while (iStartCode == USER_DATA_START_CODE)
         iStartCode = skipUserData(in);
      // Any of the 32 video object start codes is accepted, because the mask ignores the object id
      // bits.
      if ((iStartCode & VIDEO_OBJECT_START_CODE_MASK) == VIDEO_OBJECT_START_CODE)
         parseVideoObjectLayer(in);
      else
         throw new IOException("invalid video object start code");
   }
  
   /* video object layer instance */
   private void parseVideoObjectLayer(MADataInputStream in) throws IOException {
      // Any other code returns without error, leaving m_sVideoObjType and the aspect ratio unset.
      int iStartCode = in.readInt();
      if (((iStartCode) & VIDEO_OBJECT_LAYER_START_CODE_MASK) == VIDEO_OBJECT_LAYER_START_CODE){
         startBitReading(in.readByte(), 0);
         skipNextNBits(in, 1); // video object layer random accessible
         int iVideoObjectType = getNextNBits(in, 8);
         // The 8-bit type must be 1 to 14 to index ms_arrVideoObjType.
         if (iVideoObjectType ==0 || iVideoObjectType >=15)
            throw new IOException("Reserved video object type");
        
         // extract more video stuff
         m_sVideoObjType = ms_arrVideoObjType[iVideoObjectType];
         int iIsObjectLayerIdentifier = getNextNBits(in, 1);
         if (iIsObjectLayerIdentifier != 0)
            skipNextNBits(in, 7);  // 4-bits for video_object_layer_verid + 3-bits for video_object-layer_priority
        
         // acpect ratio
         int iPel = getNextNBits(in, 4);
         // With code 15, both PAR values are stored and m_sAspectRatio stays null, which
         // saveIntoAnnotation uses to choose the w:h form.
         if (iPel ==  0xf){
            // extended par width and height, 8 bits each
            m_iParWidth = getNextNBits(in, 8);
            m_iParHeight = getNextNBits(in, 8);
         }
         else if ((iPel ==0) || (iPel >= 6))
            throw new IOException("Forbidden or reserved aspect ratio info");  
         else 
            m_sAspectRatio = ms_arrAspectRatio[iPel];
            
         stopBitReading();
      }
   }

   /**
    * Bit 0 is the most significant bit of bByte.
    */
   private void startBitReading(byte bByte, int iBit){
       m_bCurrentByte = bByte;
       m_iBytePos = iBit;
   }
   
   private int stopBitReading(){
	   return m_bCurrentByte;
   }
   
 
  /**
   * Advances the bit reader by iSkipLen bits. If the skip ends exactly on a byte boundary, the
   * next byte is already read. For example, at bit 5, skipping 7 bits uses the 3 left, reads a
   * byte and ends at bit 4.
   */
  private void skipNextNBits(MADataInputStream in, int iSkipLen) throws IOException {
   	  // consume whole bytes while the remaining bits of the current one are not enough
   	  for (int iBitsLeft = 8 - m_iBytePos; iBitsLeft <= iSkipLen; iBitsLeft = 8) {
   		  iSkipLen -= iBitsLeft;
   		  m_bCurrentByte = in.readByte();
   		  m_iBytePos = 0;
   	  }
   	  m_iBytePos += iSkipLen;
   }
   
   /**
    * Returns the next iNextBitSize bits, most significant first, as a non-negative int; up to 24
    * bits are requested here. For example, at bit 6 with the bits 10 left and a next byte of
    * 101xxxxx, 5 bits give 10101 = 21.
    */
   private int getNextNBits(MADataInputStream in, int iNextBitSize) throws IOException {
	   int iValue = 0;
	   int iBitsLeft = 8 - m_iBytePos;   // unread bits in the current byte
	   int iRemaining = iNextBitSize;
	   
	   // take all remaining bits of the current byte and move to the next one
	   for (; iBitsLeft <= iRemaining; iBitsLeft = 8) {
		   // Shift binds tighter than &, and & tighter than |, so this is (iValue << iBitsLeft) |
		   // (byte & mask); the mask also removes the sign extension of the byte.
		   iValue = iValue << iBitsLeft | m_bCurrentByte & MASK_ARRAY[m_iBytePos];
		   iRemaining -= iBitsLeft;
		   m_bCurrentByte = in.readByte();
		   m_iBytePos = 0;
	   }
	   
	   // take the leading bits still needed from the current byte
	   if (iRemaining > 0)
		   iValue = (iValue << iBitsLeft | m_bCurrentByte & MASK_ARRAY[m_iBytePos]) >> iBitsLeft - iRemaining;
	   m_iBytePos += iRemaining;
	   
      return iValue;
   }
   
   // Called after a USER_DATA_START_CODE;
   // it keeps consuming bytes until next start code is reached i.e. reading
   // two 0 bytes followed by 0x01, then read the next byte and return the start code
   private int skipUserData(MADataInputStream in) throws IOException {
     // Keeps a 24-bit window of the last three bytes, in which the value 1 means the 00 00 01
     // start code prefix.
     int iTag = 0, i;
         
     // fill the look-ahead with the first three bytes
     for ( i=0; i<3; i++){
    	iTag = (iTag << 8) | (in.readByte() & 0xff);   
     }
     
     while (iTag != 1)
    	 iTag =(iTag & 0xffff) << 8 | (in.readByte() & 0xff);
  
     // The byte after the prefix completes the 32-bit start code, e.g. prefix 1 and byte 0xB5 give
     // 0x1B5.
     return (iTag << 8) | (in.readByte() & 0xff);    
   }
   
   
   /**
    * Reads the audio object type, the sampling rate and the channel configuration from the first
    * bits of the AudioSpecificConfig.
    */
   private long parseAudioSpecificConfig(MADataInputStream in)
   		throws IOException {
	   long lOldOffset = in.getBytesRead(); // saves initial postion of file pointer

	   startBitReading(in.readByte(), 0);
	   int iAOT = getNextNBits(in, 5); // Audio objtype texts
	  
	   // reserved or unsupported audio object types
	   if (iAOT == 5 || iAOT == 11 || iAOT == 12 || iAOT == 18 || iAOT >= 28)
		   throw new IOException("Reserved audio object type");
	   
	   // The check above keeps the index below 28, within the 32-entry table.
	   m_sAudioObjType =ms_arrAudioObjType[iAOT];
	   int iSamplindFreq = getNextNBits(in, 4);
	   // Index 15 takes a 24-bit rate from the stream; 13 and 14 are reserved.
	   if (iSamplindFreq == 15)
		   m_iSamplingFrequency = getNextNBits(in, 24);  //next 3 bytes
	   else if (iSamplindFreq > 12)
		   throw new IOException("sampling frequency reserved");
	   else m_iSamplingFrequency = ms_arrSampFreq[iSamplindFreq];
	   
	   // The variable is reused for the 4-bit channel configuration.
	   iSamplindFreq = getNextNBits(in, 4); // this is the channel
	   // configuration 0 (defined in AOT Specific Config) is not supported
	   if (iSamplindFreq <1 || iSamplindFreq >7)
		   throw new IOException("reserved channel configuration");
	   
	   // Only configurations 1 to 7 reach here; 7 maps to 8 channels.
	   m_iChannels = ms_arrChannels[iSamplindFreq];
	   
	   stopBitReading();
	   return (int)(in.getBytesRead() - lOldOffset);	   
   }
   
   //
   // Save attributes to annotation associated with parser.
   //
   public void saveIntoAnnotation(Annotation ann)
   {
      if(!m_bAttributesSet)
       return;
      // Media type 0 saves the audio attributes, 2 the video details, and 1 the visual object
      // type; -1 saves nothing.
      if (m_iMediaType == 0){
    	 ann.setAttribute("MP4_AUDIO_OBJECT_TYPE", m_sAudioObjType);
         ann.setAttribute ("AUDIO_SAMPLE_RATE", new Integer(m_iSamplingFrequency));
         ann.setAttribute ("AUDIO_NUM_CHANNELS", new Integer(m_iChannels));
	  }
	  else if (m_iMediaType == 2){
         ann.setAttribute ("MP4_VISUAL_PROFILE_LEVEL", m_sVisualProfile);
         ann.setAttribute("MP4_VIDEO_OBJECT_TYPE", m_sVideoObjType);
         ann.setAttribute ("VIDEO_FORMAT", m_sVideoFormat);
         // If the layer was not parsed, both PAR fields are still 0, which gives "0:0".
         if (m_sAspectRatio != null)
            ann.setAttribute("VIDEO_PEL_ASPECT_RATIO", m_sAspectRatio);
         else  // in this case we have w, h specification
           ann.setAttribute("VIDEO_PEL_ASPECT_RATIO", m_iParWidth + ":" +m_iParHeight);
       }
	   else if (m_iMediaType == 1){
            ann.setAttribute ("MP4_VISUAL_PROFILE_LEVEL", m_sVisualProfile);
            // an MP4 object type makes sense in this case
            ann.setAttribute ("MP4_VISUAL_OBJECT_TYPE", m_sVisualObjType);
         }
   }
}
