package oracle.ord.media.annotator.parsers.jpg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.parsers.iptc.IptcIimParser;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.Status;

/**
 * Reads format, size, colour space, resolution, comment and optional IPTC-IIM data from the JPEG
 * header markers, stopping at the first SOS or EOI.
 */
public class JpgParser extends Parser
{

  private String m_szImageFormat = null;	// Image format
  private String m_szImageVersion = null;	// Image format code
  private String m_szImageCompressor = null;	// Compression code
  private String m_szImageCompressorFullName = null;
                                                // Full name of the
						// compression code
  private String m_szImageColorSpace = null;	// Color space
  private int m_iImageBitsPerPixel = M_I_UNDEFINED;	// Bits per pixel

  private long m_lImageHeight = M_I_UNDEFINED; // Height in pixels

  private long m_lImageWidth = M_I_UNDEFINED;	// Width in pixels
  // Image horizontal resolution (dpi)
  private double m_dImageHDensity = M_I_UNDEFINED;
  // Image vertical resolution (dpi)
  private double m_dImageVDensity = M_I_UNDEFINED;
  private boolean m_bResolutionOnOff;		// Resolution on / off flag
  private int m_iImageCount = M_I_UNDEFINED;	// Number of images in the
						// file
  private String m_szImageComment = null;	// Image comment
  private String m_szImageCaption = null;	// Image caption
  private int m_iProgress;

  // IPTC-IIM parser for handling iptc metadata
  private IptcIimParser m_myIptcIimParser=null;

  // Temp data buffer of type byte array
  private byte[] m_yaTmpDataBuff;

  // Internal Constants
  private static final byte MS_Y_JPEG_ID0         = (byte) 0xFF;
  private static final byte MS_Y_JPEG_ID1         = (byte) 0xD8;
  private static final byte MS_Y_JPEG_APP0        = (byte) 0xE0;
  private static final byte MS_Y_JPEG_SOF0        = (byte) 0xC0;
  private static final byte MS_Y_JPEG_COM         = (byte) 0xFE;
  private static final byte MS_Y_JPEG_CAP         = (byte) 0xED;
  private static final byte MS_Y_JPEG_EOI         = (byte) 0xD9;
  private static final byte MS_Y_JPEG_SOS         = (byte) 0xDA;

  // Undefined value
  private static final int M_I_UNDEFINED        = -1;

 /**
  * assertedReadBytes: an assumed-to-success byte array read. If error, an
  *   ParserException will be thrown.
  * @param buffer The byte array receiving the bytes read from the input stream
  * @param offset The start position in the buffer at which data is written
  * @param length The number of bytes to read
  * @return The number of bytes read, which equals length.
  */    
private int assertedReadBytes(byte[] buffer, int offset, int length)
  throws ParserException
{ int thisRead=0;
  int totalRead=0;
  int reads = 0;
  try
  {
    if (length < 0)
    {//negative length is rejected.
      throw new ParserException
        ("In assertedReadBytes: faultly intended to skip negative number of bytes.");
    }
    // A read may return fewer bytes than asked, so it loops until length bytes are in. A return of
    // -1 means end of stream and throws. A length of 0 returns 0 at once.
    while (totalRead<length)
    {
      thisRead = this.m_madisResource.read(buffer, offset+totalRead, length-totalRead);
      //-- This portrays that EOF encoundted. 
      if (thisRead<0)
      { throw new ParserException
          ("Encounter the enf of file beyond expectation in assertedReadBytes. ");
      }
      totalRead+=thisRead;      
      reads++;
    }
  }catch (IOException ioe)
    {throw new ParserException("IOException raised while reading an array of bytes.",ioe);}
  return totalRead;
}//End of assertedReadBytes(...)
      
 /**
  * assertedSkipBytes: an asserted-to-success byte array skip. If error, an
  *   ParserException will be thrown.
  * @param length The number of bytes to skip
  * @return The number of bytes skipped, which equals length.
  */    
private int assertedSkipBytes(int length)
  throws ParserException
{ int totalSkip=0;  
  int skips = 0;
  try
  {
    if (length < 0)
    {//negative length is rejected.
      throw new ParserException
        ("In assertedSkipBytes: faultly intended to skip negative number of bytes.");
    }
    // skipBytes may skip fewer bytes than asked, so it repeats until length bytes are skipped. An
    // EOFException from it becomes a ParserException.
    while (totalSkip<length)
    {
       
      totalSkip+=  this.m_madisResource.skipBytes(length-totalSkip);      
      skips++;
    }
  }catch (EOFException eof)
  {throw new ParserException("Encounter the enf of file beyond expectation in assertedSkipBytes. ",eof);}    
  catch (IOException ioe)
    {throw new ParserException("IOException raised while reading an array of bytes.",ioe);}
  return totalSkip;
}//End of assertedSkipBytes

  /** Method to handle JPG App0 segments */
private int jpgAPP0Handling() throws ParserException
  { int marker_length=0;

    byte na=0;
    byte nb=0;
    byte xd=0;
    try
    {
      marker_length =  
        new Integer(m_madisResource.readUnsignedShort()-2).intValue();
      
      String Identifier = m_madisResource.readString(5);
      // An extension APP0 (JFXX) holds no JFIF fields and is skipped.
      if (!"JFIF".equals(Identifier))
      {
        assertedSkipBytes(marker_length-5);
        return marker_length;
      }

        // FF E0 len JFIF\0 vl vu un xd xh xv xu xl

/*
version:
The version of the JFIF format to which the file conforms, in the
format major (1 byte).minor (1 byte).
 
 Units:
 The units for the Xdensity and Ydensity fields is specified as:
 0 - No units, Xdensity and Ydensity specify the pixel aspect ratio .
 1 - Xdensity and Ydensity are dots per inch
 2 - Xdensity and Ydensity are dots per cm.              
 
 Xdensity (2 bytes) and Ydensity (2 bytes)
 Xthumbnail: 
 The thumbnail horizontal pixel count . This may be zero in which case
 no thumbnail is stored. 
 Ythumbnail: 
 The thumbnail vertical pixel count . This may be zero . 
*/

      na=m_madisResource.readByte();
      nb=m_madisResource.readByte();
      // Each version byte is printed as a signed decimal, so 1 and 2 give "1.2". The format name
      // is followed directly by it, with no space.
      m_szImageVersion=new String(na+"."+nb);
      m_szImageFormat = "JPEG File Interchange Format" + m_szImageVersion;
      m_szImageVersion = Identifier + m_szImageVersion;

      // Unit byte: 0 means the densities are only an aspect ratio. 1 means dots per inch. 2 means
      // dots per cm, which are multiplied by 2.54 to get dpi, so 118 per cm becomes about 299.7
      // dpi. Any other value aborts the parse.
      xd = m_madisResource.readByte();
      Integer tempInt=new Integer(m_madisResource.readUnsignedShort());
      m_dImageHDensity=tempInt.doubleValue();
      tempInt=new Integer(m_madisResource.readUnsignedShort());      
      m_dImageVDensity=tempInt.doubleValue();
      if(xd==(byte)0)
      {//if the density unit is 0, then it indeed stads for aspect ratio.
        Status.Verbose("\nThe horizontal and vertical densities don't have unit, "+
          "which means only the ratio HD/VD matters. \nIn this case, "+
          "HDensity = "+m_dImageHDensity+" VDensity = "+m_dImageVDensity+
          ", hence HD/VD = "+
          ((m_dImageVDensity==0.0)? Double.NaN :m_dImageHDensity/m_dImageVDensity)+
          "\n");
        // Negative values fail the "> 0" test in saveToAnnotation, so no resolution attribute is
        // written for a plain ratio.
        m_dImageHDensity=-1.0;//The resolution is set to be not available to 
        m_dImageVDensity=-1.0;// avoid showing zero resolution. 
      }
      else if(xd==(byte)1)
      {
      }
      else if(xd==(byte)2)
      {m_dImageHDensity=m_dImageHDensity*2.54;
        m_dImageVDensity=m_dImageVDensity*2.54;
      }
      else 
      { throw new ParserException
          ("Encounter unrecognizable in JPEG's x/y density unit.");
      }

      //ignore the thumb
      na = m_madisResource.readByte();
      nb = m_madisResource.readByte();
      // The fixed APP0 fields read above (5-byte identifier, 2 version bytes, unit byte, two
      // 2-byte densities, 2 thumbnail-size bytes) total 14 bytes, so this skips any thumbnail data
      // and leaves the stream at the next marker. For example, a length field of 16 gives
      // marker_length 14 and nothing to skip. A block shorter than 16 bytes makes the count
      // negative, and assertedSkipBytes throws.
      assertedSkipBytes(marker_length-14);      
    } catch (EOFException eof)
    {throw new ParserException("Unexpected end of file in jpgAPP0Handling.", eof);}
    catch(IOException ioe)
    {throw new ParserException("IOException raised while classify the image category.", ioe);}
    return marker_length; 
  } //End of jpgAPP0Handling()

 

  /** 
   * jpgSOF0Handling: Reads the image dimensions and the number of components
   * from a SOF0 block and skips the rest of the block.
   */    
private void jpgSOF0Handling() throws ParserException
  {           
    int marker_length=0;
    int nd = 0;
    try
    {
    marker_length   =
    new Integer(this.m_madisResource.readUnsignedShort() - 2).intValue();
    //not interested in the sample precision
    this.m_madisResource.readByte();
    this.m_lImageHeight=new Long(this.m_madisResource.readUnsignedShort()).longValue();
    this.m_lImageWidth=new Long(this.m_madisResource.readUnsignedShort()).longValue();
    
    nd= this.m_madisResource.readByte();
    // This takes 8 bits per component whatever the precision byte says. For example, 3 components
    // give 24.
    this.m_iImageBitsPerPixel=nd*8;
    if (nd == 1)
     m_szImageColorSpace="GREYSCALE";
     else if(nd == 3)
    m_szImageColorSpace="YCbCr/YIQ";
    else if (nd==4)
      m_szImageColorSpace="CMYK";
    else
      m_szImageColorSpace="UNKNOWN";
    // Precision (1), height (2), width (2) and component count (1) make 6 bytes. The rest is 3
    // bytes per component. For example, 3 components give length 17, so marker_length is 15 and 9
    // bytes are skipped.
    marker_length-=6;
    assertedSkipBytes(marker_length);
    } catch (EOFException eof)
    {throw new ParserException("Unexpected eof in jpgSOF0.", eof);}
    catch (IOException ioe)
    {throw new ParserException("IOException raised while classify the image category.", ioe);}
  }    

  /** 
   * Method to handle JPG Comment segments 
   * Precondition: current stream pointer is at the beginning of length of a JPG com block
   * Postcondition:Current stream pointer is right after the comment, i.e. the beginning of the next block, perhaps.  
   */
private int jpgCOMHandling() throws ParserException
  {
    int marker_length=0;
    try {
        marker_length   =
        new Integer(

         this.m_madisResource.readUnsignedShort() - 2).intValue();

      // The whole payload becomes the comment. A later COM block replaces an earlier one.
      byte[] ByteB=new byte[marker_length];
      assertedReadBytes(ByteB,0,marker_length);		
      this.m_szImageComment = this.m_madisResource.createStringWithStreamEncoding(ByteB);

     	}catch (EOFException eof)
    {throw new ParserException("Unexpected eof in jpgCOMHandling.", eof);}
		catch (IOException ioe)
    {	throw new ParserException
          ("IOException raised while classify the image category.",ioe);} 
    return marker_length; 
  } //End of jpgCOMHandling()
  
  
 /**
  * lookforByteArray:searching for a subarray in a byte array
  * @param subArray :the subarray
  * @param array:the byte array to be searched
  * @param beginFrom :the position to start the searching
  * @return the position where the subarray is found. If no subarray is 
  *   found, -1 would be returned
  */  
private int lookforByteArray(byte[] subarray, byte[] array, int beginFrom)
{ //the row vector is refered to as "array"
  int i; 
  // The upper bound keeps i+j inside array. If subarray is longer than array, the loop never runs
  // and -1 is returned.
  for ( i=beginFrom; i<array.length-subarray.length+1; i++)
  { int j=0;
    while (j<subarray.length && array[i+j]==subarray[j])
    {j++;}
    // An empty subarray matches at once, returning beginFrom when beginFrom is within the bounds.
    if (j==subarray.length) return i;
  }
  return -1;
} //End of lookforByteArray
  
 /**
  * handlingJpgIptcIim: arrangement to handle the byte array Iptc information.
  * @param ByteB: the byte array containing the iptc info
  * @param beginFrom :the index of the first important byte in the array
  * @param byteLength: number of bytes counting after the first important byte.
  * @return a stream over the given part of the byte array
  */
private MADataInputStream handlingJpgIptcIim(
  byte[] ByteB, int beginFrom, int byteLength) 
{
  // The stream covers only ByteB[beginFrom, beginFrom+byteLength).
  ByteArrayInputStream BAIS=new ByteArrayInputStream(ByteB, beginFrom, byteLength);
  return new MADataInputStream(BAIS,this.getCharEncoding());
} //End of handlingJpgIptcIim 
  
  /*------------------------------------------------
   * parseCaptionBlock: read a block and interpret it as a
   * caption block. This method decodes the length, read the caption block
   * filling it into a byte array, and then set it into a MADataInputStream
   * of the IptcIimParser
   *---------------------------------------------
   * pre-condition: The input stream's pointer is right after a caption-marker byte 
   * post-condition: The input stream's pointer is at the beginning of the next byte 
   *                after the caption block to be parsed.  
  */
private void parseCaptionBlock()
  throws ParserException
{
  byte[] ByteB;       // header of the iptc block
  int marker_length      = 0;// length of the block to be parsed
  try{      
  //fetch the number of bytes of the whole block, excluding the two
  //length bytes.
    marker_length=this.m_madisResource.readUnsignedShort() - 2;
    
    // The whole block is read into memory before the IPTC parser sees it. The main stream
    // therefore ends after the block however much the IPTC parser consumes.
    ByteB = new byte[marker_length];
    
    assertedReadBytes(ByteB,0,marker_length);
    
    this.m_myIptcIimParser.setDataInputStream(handlingJpgIptcIim(ByteB, 0, marker_length));
  }
  catch(EOFException eof)
  { throw new ParserException("EOF exception raised while getCaptionBlock()",eof);    
  }
  catch (IOException ioe)
  { throw new ParserException("IOException raised while getCaptionBlock(),",ioe);
  }
} //End of parseCaptionBlock 
  
  /*****************************************
   *jpgIptcIimHandling, namely JPEG-IPTC-IIM setion handling; currently an IIM4 parser
   * is used.
   *******************************************
   * Precondition: the input stream's pointer is right after the caption marker 0xed
   * Post condition: the input stream's pointer is right before the next marker byte 
  */
private void jpgIptcIimHandling() throws ParserException
{ this.m_sStatus.Report((short) 0, "Starting iptc-iim4 parsing...");

  this.m_myIptcIimParser=new IptcIimParser();
  this.m_myIptcIimParser.setCharEncoding(this.getCharEncoding());
  
  // The sub-annotation is added only if m_bIsFailed ends up false. It starts true, so any path
  // that does not reach a successful parse leaves the sub-annotation out.
  this.m_myIptcIimParser.m_bIsFailed=true;
 
  //-- Setup IptcIimParser's annotator; 
  Annotation ann;
  try{
    ann=this.m_annFactory.createAnnotationByName("IptcIimAnn");
    this.m_myIptcIimParser.setAnnotation(ann);
  }catch(AnnotationFactoryException afe)
  { throw new ParserException("Cannot create the annotator for IPTC.",afe);
  }
  //--
  this.parseCaptionBlock(); // the file pointer is now right before the next 
                            // marker byte "0xFF".

  if (this.m_myIptcIimParser.getDataInputStream()!=null)
  {
  // A ParserException from the IPTC parser is only traced, so an APP13 block without IPTC-IIM data
  // does not abort the JPEG parse. Other exceptions still propagate.
  try  
  { this.m_myIptcIimParser.parse();
  }
  catch (ParserException pe)
    {
      this.m_sStatus.Trace("IptcIim parsing throws exception, indicating that"+
                           " the caption block does not contain IPTC-IIM data.");
      this.m_sStatus.Trace("The exception message is "+pe.getMessage());
      this.m_myIptcIimParser.m_bIsFailed=true;
    }
  } 
  else
  { this.m_myIptcIimParser.m_bIsFailed=true;
  }
  
  if (this.m_myIptcIimParser.m_bIsFailed==false)
  { this.m_annInst.addSubAnnotation(ann);
  }
  this.m_myIptcIimParser.close();
}//End of ipctIim stuff. 

  /** 
  * Test if this project that uses ImageParser is equiped with the ability to 
  * handle IPTC-IIM.
  */
private boolean checkForIptcIim() throws ParserException
{     
  boolean bRtn=false;
  // Missing configuration throws instead of returning false. Only a "ParameterValue" equal to
  // "true", in any case, turns IPTC-IIM handling on. A null value turns it off.
  OperationDesc IptcIimOpDesc=this.m_pd.getOperationDesc("IPTC-IIM");
  if (IptcIimOpDesc==null)
    throw new ParserException("Cannot get Use IptcIim parser operation");
  Parameters params = IptcIimOpDesc.getParameters();
  if (params==null)
    throw new ParserException("Cannot get parameters for the IptcIim parser operation");
  PropertiesGroup IptcIimParams = params.getParameter("Use IPTC-IIM");
  if (IptcIimParams==null)
  throw new ParserException("Cannot get parameters value for the IptcIim parser operation");
 
  String iptciimValue=IptcIimParams.getProperty("ParameterValue");
  //-- check if the value is "true"
  if (iptciimValue!=null&&iptciimValue.equalsIgnoreCase("true"))
    bRtn=true;
  //--
  return bRtn;
}//End of checkForIptcIim

  /***************************
   * jpgCaptionHandling, namely JPEG-IPTC section handling
   *******************************/
 private void jpgCaptionHandling() throws ParserException
 {
   this.m_sStatus.Trace("A caption marker is encountered in the jpg file.");
   
   //-- check if the value is "true"
   if (this.checkForIptcIim())
   { this.jpgIptcIimHandling();
   }//End ":If the iptc-iim switch is on".
   else // else if none-iptc-iim, just skip.
   {
   // With IPTC-IIM off, the APP13 block is skipped by its length and only the skipped count is
   // reported.
   this.m_sStatus.Report((short) 0, " "+this.skipBlock());   
   }
   //--
  } // End of jpgCaptionHandling()
  
 /**
  * method findNextBlock():find the next marker.  
  * @return the second byte of the marker that is just encountered. 
  * Post condition: the current stream pointer is right after the marker,
  * i.e. at the beginning of the block's length. 
  */
private byte findNextBlock()
  throws ParserException
{
  // byteAfterFF
  byte[] byteAfterFF=new byte[2];
  assertedReadBytes(byteAfterFF,0,1);
  // The stream must sit exactly on a 0xFF byte. No resynchronisation is attempted, so any other
  // byte aborts the parse.
  if(byteAfterFF[0]!=MS_Y_JPEG_ID0)
  {//shouldn't go here 
    throw new ParserException(
    "While searching for the next marker, encounter unexpected bytes: "+byteAfterFF[0]);

  }//End of the corruption alert

  // skip fill bytes 0xFF preceding the marker code
  while(true)
  {
    // Repeated 0xFF fill bytes are consumed until the first non-0xFF byte, which is the marker
    // code.
    assertedReadBytes(byteAfterFF,1,1);
    if ( byteAfterFF[1]!=MS_Y_JPEG_ID0)
      break;
  }//end of while
  
    // Bytes are sign-extended before formatting, so 0xFF is traced as ffffffff.
    this.m_sStatus.Trace("findNextBlock() finds a block starting with "+
    Integer.toHexString(byteAfterFF[0])+ " "+Integer.toHexString(byteAfterFF[1]));
  return byteAfterFF[1];
}//End of findNextBlock



 /**
  * jpgHandling: checks the JPEG signature and walks through the marker
  * blocks until the end of image or the start of scan is reached.
  */
private void jpgHandling()
  throws ParserException
{
  byte[] signature      = new byte[2];
  this.m_yaTmpDataBuff       = new byte[200];
  boolean bMetMarker0xd9=false;//flag signifying when to stop 
  this.m_szImageComment  = null;
  this.m_szImageCaption  = null;
  try
  {
    int dat = this.m_madisResource.read(signature,0,2);
    // A single read call can return fewer than 2 bytes. That case is treated as failure rather
    // than retried.
    if (2 != dat)
      throw new ParserException(" The first two bytes of the image file cannot be read.");

    if (
      signature[0] != MS_Y_JPEG_ID0 ||
      signature[1] != MS_Y_JPEG_ID1
      )
    {//this is not a jpg file
      throw new ParserException("This image file is not a JPEG.");
    }
    this.m_szImageCompressor = "JPEG";
    this.m_szImageCompressorFullName = "Joint Photographic Experts Group";
    this.m_iImageCount = 1;
 
    this.m_annTaskMan.setTaskCurrent(m_iProgress=1);
 
 
    this.m_sStatus.Trace("This is a JPEG file.");
    // The only normal exits from this loop are EOI and SOS; every other marker is parsed or
    // skipped. The switch works because the byte returned by findNextBlock and the byte case
    // constants are both sign-extended to the same int. For example, 0xE0 becomes -32 on both
    // sides.
    while (!bMetMarker0xd9)
    { switch( (int)this.findNextBlock())
      {
        case MS_Y_JPEG_APP0:
          this.jpgAPP0Handling();
          // Progress goes 1, 3, 5, 7, 9 and then stays at 9, within the 0..10 range set in
          // parse().
          if (m_iProgress <8)
            m_iProgress=m_iProgress+2;
          this.m_annTaskMan.setTaskCurrent(m_iProgress);
          this.m_sStatus.Trace("Completed handling of App0 marker.");
          break;

        case MS_Y_JPEG_SOF0:
        // The other frame headers (progressive, extended, lossless, arithmetic) have its layout.
        case (byte) 0xC1: case (byte) 0xC2: case (byte) 0xC3:
        case (byte) 0xC5: case (byte) 0xC6: case (byte) 0xC7:
        case (byte) 0xC9: case (byte) 0xCA: case (byte) 0xCB:
        case (byte) 0xCD: case (byte) 0xCE: case (byte) 0xCF:
          this.jpgSOF0Handling();
          if (m_iProgress <8)
            m_iProgress=m_iProgress+2;
            this.m_annTaskMan.setTaskCurrent(m_iProgress);  
            this.m_sStatus.Trace("Completed handling of SOF0 marker.");
          break;
        
        case MS_Y_JPEG_COM:
          this.jpgCOMHandling();
          if (m_iProgress <8)
            m_iProgress=m_iProgress+2;
            this.m_annTaskMan.setTaskCurrent(m_iProgress);
          this.m_sStatus.Trace("Completed handling of comment marker.");
          break;
        
        case MS_Y_JPEG_CAP:
          this.jpgCaptionHandling();
          if (m_iProgress <8)
            m_iProgress=m_iProgress+2;
            this.m_annTaskMan.setTaskCurrent(m_iProgress);          
          this.m_sStatus.Trace("Completed handling of caption marker.");
          break;
        case MS_Y_JPEG_EOI:
          bMetMarker0xd9=true;
          this.m_annTaskMan.setTaskCurrent(m_iProgress=9);                
          this.m_sStatus.Trace("This is a JPEG file.");
          break;
        case MS_Y_JPEG_SOS:
        //if encountering a start of scan block, treat jpg handling done, 
        //and therefore stop parsing.
          bMetMarker0xd9=true;
          // Entropy-coded scan data follows SOS and is not marker-framed, so parsing stops here.
          // Progress is left at 9 for parse() to set 10 after saving.
          this.m_annTaskMan.setTaskCurrent(m_iProgress=9);                
          this.m_sStatus.Trace("This is a JPEG file.");
          break;
        default:
          this.skipBlock();
          this.m_annTaskMan.setTaskCurrent(m_iProgress);
          this.m_sStatus.Trace("Skipping  a unknown marker.");
          break;
      } // switch
    } //end while(!bMetMarker0xd9)
  } // try-clause
  catch (IOException io_err)
  {throw new ParserException("IOException raised while reading the first two bytes from input stream", io_err);}
} //End of JpgHandling()
   
  public JpgParser()
  {
   super();
  }

  /**
   * Parse the JPEG image.
   */
  @Override
  public void parse() throws ParserException
  {
    // JPEG lengths and fields are big-endian, so this must be set before the first read.
    this.m_madisResource.setLittleEndian(false);
    this.m_annTaskMan.setTask(0, 10);

    this.m_annTaskMan.setTaskCurrent(this.m_iProgress =0);

    this.m_sStatus.Trace("Parsing an image file...");
    this.jpgHandling();

    this.m_annTaskMan.setTaskCurrent(this.m_iProgress = 10);
    this.m_sStatus.Trace("Saving to annotation...");
    this.saveToAnnotation();

    this.m_annTaskMan.done();
  } //End of parse()
  
  @Override
  public void saveToAnnotation()
  {
    // Null values are traced as "null". The caption is never set in this class, so it always
    // traces as null.
    this.m_sStatus.Trace(" Comment: " + this.m_szImageComment);
    this.m_sStatus.Trace(" Caption: " + this.m_szImageCaption);

    // Set all the image attributes
 
    if (this.m_szImageFormat != null)
      this.m_annInst.setAttribute(
          "MEDIA_SOURCE_FILE_FORMAT",
          this.m_szImageFormat);

    if (this.m_szImageVersion != null)
      this.m_annInst.setAttribute(
          "MEDIA_SOURCE_FILE_FORMAT_CODE",
          this.m_szImageVersion);

    // -1 marks a value never read from the file, and such attributes are not written.
    if (this.m_lImageHeight != M_I_UNDEFINED)
      this.m_annInst.setAttribute(
          "IMAGE_HEIGHT",
          new Long(this.m_lImageHeight));

    if (this.m_lImageWidth != M_I_UNDEFINED)

      this.m_annInst.setAttribute(
          "IMAGE_WIDTH",
          new Long(this.m_lImageWidth));

    if (this.m_iImageCount != M_I_UNDEFINED)
      this.m_annInst.setAttribute(
          "IMAGE_COUNT",
          new Integer(this.m_iImageCount));

    if (this.m_szImageColorSpace != null)
      this.m_annInst.setAttribute(
          "IMAGE_PIXEL_FORMAT",
          this.m_szImageColorSpace);

    if (this.m_iImageBitsPerPixel != M_I_UNDEFINED)
      this.m_annInst.setAttribute(
          "IMAGE_BITS_PER_PIXEL",
          new Integer(this.m_iImageBitsPerPixel));

    // If either density is positive, both are written, even when the other is -1 or 0.
    if (this.m_dImageHDensity>0||this.m_dImageVDensity>0)
    {this.m_annInst.setAttribute(
          "IMAGE_HORIZONTAL_RES",
          new Double(this.m_dImageHDensity));
      this.m_annInst.setAttribute(
          "IMAGE_VERTICAL_RES",
          new Double(this.m_dImageVDensity));
    }
    if (this.m_szImageCompressorFullName != null)
      this.m_annInst.setAttribute(
        "MEDIA_FORMAT_ENCODING",
        this.m_szImageCompressorFullName);

    if (this.m_szImageCompressor != null)
      this.m_annInst.setAttribute(
        "MEDIA_FORMAT_ENCODING_CODE",
        this.m_szImageCompressor);

    // Set the image comment

    if (this.m_szImageComment != null)
      this.m_annInst.setAttribute(
          "MEDIA_USER_DATA",
          this.m_szImageComment);
  } //End of saveToAnnotation()

  @Override
  public void extractSamples() throws ParserException
  {
    this.m_sStatus.Report((short) 0, "ImageParser will have support thumbnails shortly.");
    // No samples are extracted; the task is only marked done.
    this.m_annTaskMan.done();
  } //End of extractSamples()
  
 /**
  * method skipBlock(): skips a block whose length follows the marker.
  * @return the number of bytes skipped after the length bytes
  */
private int skipBlock()
  throws ParserException
{
  int marker_length =0;
  int skippedActually=0;
  
  try 
  {    
    // The length field counts its own two bytes. For example, 0x0010 gives 14 bytes to skip.
    marker_length = 
      new Integer(this.m_madisResource.readUnsignedShort() - 2).intValue(); //it's rather length, because the skipping is from the next byte of the length of this block.  
    
    skippedActually=  this.assertedSkipBytes(marker_length);
  
  } //End of try-clause 
  catch (IOException ioe)
    {   throw new ParserException("IOException raised while classify the image category.",ioe);} 
  return skippedActually;
}
} //End of class definition
