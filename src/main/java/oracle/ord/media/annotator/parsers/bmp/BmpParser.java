/*
 * Reads the header of a BMP-family image from the resource stream and records its format,
 * dimensions, bit depth, color space, compression and resolution as attributes of the annotation.
 * parse drives the work: it switches the stream to little-endian, opens a ten-step task, and lets
 * bmpClassify pick a handler from the two signature bytes. It then calls saveToAnnotation and
 * marks the task done. The handlers read fields strictly in file order from the shared stream
 * position, so each skip and each discarded read keeps the later fields aligned. All results pass
 * from the reading steps to the saving step through the instance fields.
 */
package oracle.ord.media.annotator.parsers.bmp;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

public class BmpParser extends Parser {

  /**
   * Both signature bytes are compared against this one constant, so the V1 path is taken only when
   * the file starts with two '0' characters.
   */
  private static final byte ms_yBmpWinVer1    = '0';
  private static final byte ms_yBmpWinIden0   = 'B';
  private static final byte ms_yBmpWinIden1   = 'M';

  private static final byte ms_yBmpOsBitmap0  = 'B';
  private static final byte ms_yBmpOsBitmap1  = 'A';

  private static final byte ms_yBmpOsColorIcon0   = 'C';
  private static final byte ms_yBmpOsColorIcon1   = 'I';

  private static final byte ms_yBmpOsColorPnt0    = 'C';
  private static final byte ms_yBmpOsColorPnt1    = 'P';

  private static final byte ms_yBmpOsIcon0    = 'I';
  private static final byte ms_yBmpOsIcon1    = 'C';

  private static final byte ms_yBmpOsPnt0   = 'P';
  private static final byte ms_yBmpOsPnt1   = 'T';

  /**
   * Only the first two slots are filled, with the signature bytes that bmpClassify reads.
   */
  private byte  m_yaImageHeader[];
  private String  m_szImageFormat;
  private String  m_szImageVersion;

  private String  m_szImageCompressor;
  private String  m_szImageCompressorFullName;

  private String  m_szImageColorSpace;
  private int     m_iImageBitsPerPixel;
  private long    m_lImageHeight;
  private long    m_lImageWidth;
  private double  m_dImageHDensity;
  private double  m_dImageVDensity;
  private int     m_iImageCount;
  private long    m_lResourceLength;
  private int     m_iHeaderSize;
  /**
   * Starts at 1, so assignColorSpace gives RGB unless bmpV4Handling overwrites this with the type
   * read from the file.
   */
  private int   m_iCSType=1;

  /**
   * A bit depth of 1 wins over any color space type. Otherwise types 0 and 1 map to RGB, 2 maps to
   * CMYK, and every other value maps to Unknown; for example, 24 bits per pixel with type 2 gives
   * CMYK.
   */
  private void assignColorSpace()
  {
    if (m_iImageBitsPerPixel == 1) {
      m_szImageColorSpace = "Monchorome";
    }
    else
    {
      switch (m_iCSType)
      {
      case 0:
      case 1:
        m_szImageColorSpace = "RGB";
        break;
      case 2:
        m_szImageColorSpace = "CMYK";
        break;
      default:
        m_szImageColorSpace = "Unknown";
      }

    }

  }

  /**
   * Reads the 12-byte core layout that follows the header size field.
   */
  private void bmpV2Handling() throws ParserException
  {
    try
    {
      // Width and height are read as signed 16-bit values and widened to long.
      m_lImageWidth = (new Integer(m_madisResource.readShort())).longValue();
      m_lImageHeight = (new Integer(m_madisResource.readShort())).longValue();
      m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");

      // Skips the two-byte plane count so the next read lands on the bit depth.
      m_madisResource.skipBytes(2);

      m_iImageBitsPerPixel = m_madisResource.readUnsignedShort();
      if (m_iImageBitsPerPixel == 1) {
        m_szImageColorSpace = "Monchorome";
      } else {
        m_szImageColorSpace = "RGB";
      }
      m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");
    } catch (IOException lIoE) {
      throw new ParserException("IOException raised while reading the BMP/BM (microsoft format) header information.", 
        lIoE);
    }
  }

  /**
   * Codes 0 to 3 get a short code and a full name, and every other code gets Unknown. Only
   * bmpV3Handling calls this, directly or through bmpV4Handling, so on the V1 and V2 paths both
   * compressor fields are still null when they are saved.
   */
  private void assignCompressor(int iCompressor) {
    switch (iCompressor) {
    case 0:
      m_szImageCompressor = "BCA_UNCOMP";
      m_szImageCompressorFullName = "Uncompressed";
      break;
    case 1:
      m_szImageCompressor = "BCA_RLE8";
      m_szImageCompressorFullName = "Run-length encoded, 8 bit/pixel";
      break;
    case 2:
      m_szImageCompressor = "BCA_RLE4";
      m_szImageCompressorFullName = "Run-length encoded, 4bits/pixel";
      break;
    case 3:
      m_szImageCompressor = "BCA_BITFIELDS";
      m_szImageCompressorFullName = "Uncompressed, with color masks";
      break;
    case 4:
    case 5:
    default:
      m_szImageCompressor = "Unknown";
      m_szImageCompressorFullName = "Unknown";
    }
  }

  private void bmpV3Handling()
    throws ParserException
  {
    try {
      // The width is read as an unsigned 32-bit value.
      m_lImageWidth = this.m_madisResource.readUnsignedInt();
      // A negative height marks a top-down bitmap; the row count is its magnitude.
      m_lImageHeight = Math.abs((long) this.m_madisResource.readInt());
      this.m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");

      // Skips the plane count so the next read is the bit depth.
      this.m_madisResource.skipBytes(2);

      this.m_iImageBitsPerPixel = this.m_madisResource.readUnsignedShort();
      if (this.m_iImageBitsPerPixel == 1)
        this.m_szImageColorSpace = "Monchorome";
      else {
        this.m_szImageColorSpace = "RGB";
      }
      this.m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");

      // The four-byte compression code is narrowed to int before it is mapped.
      assignCompressor((new Long(this.m_madisResource.readUnsignedInt())).intValue());

      (new Long(this.m_madisResource.readUnsignedInt())).intValue();

      // The image size field has just been read and dropped only to advance the stream. Both
      // densities are stored in the file as pixels per meter.
      this.m_dImageHDensity = (new Long(this.m_madisResource.readUnsignedInt())).doubleValue();
      this.m_dImageVDensity = (new Long(this.m_madisResource.readUnsignedInt())).doubleValue();

      // pixels per meter to pixels per inch
      this.m_dImageHDensity /= 39.37D;
      // For example, a stored 2835 pixels per meter becomes about 72.0 per inch.
      this.m_dImageVDensity /= 39.37D;
      this.m_annTaskMan.setTaskCurrent(7, "Read in the densities.");
      // The two reads after this trace only move the stream past the last two 32-bit fields. This
      // ends the 40-byte layout, counting the header size field that bmpBmHandling read.
      this.m_sStatus.Trace("Image H-Density=" + this.m_dImageHDensity + 
        "," + "  V-Density=" + this.m_dImageVDensity);

      (new Long(this.m_madisResource.readUnsignedInt())).intValue();

      (new Long(this.m_madisResource.readUnsignedInt())).intValue();
    }
    catch (IOException lIOE) {
      throw new ParserException("IOException raised while reading the BMP/BM (microsoft format) header information.", 
        lIOE);
    }
  }

  /**
   * Reads the V3 fields, skips the 16 bytes of the four 32-bit color masks that follow them in the
   * V4 layout, then reads the color space type. With a header size of 124, the extra bytes beyond
   * this point are not read.
   */
  private void bmpV4Handling()
    throws ParserException
  {
    try
    {
      // A ParserException from here passes through unchanged; only the skip and the type read
      // below are wrapped.
      bmpV3Handling();

      m_madisResource.skipBytes(16);

      this.m_iCSType = (new Long(this.m_madisResource.readUnsignedInt())).intValue();

      assignColorSpace();
    } catch (IOException lIOE) {
      throw new ParserException("IOException raised while reading the BMP/BM (microsoft format) header information.", 
        lIOE);
    }
  }

  /**
   * Handles the 'BM' signature and the OS/2 signatures. It reads the 32-bit file length and skips
   * 8 bytes, the two reserved words and the pixel data offset, so that the header size can be read
   * next.
   */
  private void bmpBmHandling()
    throws ParserException
  {
    try
    {
      this.m_lResourceLength = this.m_madisResource.readUnsignedInt();
      this.m_annTaskMan.setTaskCurrent(3, "Read in the Logical Screen Description block.");

      this.m_madisResource.skipBytes(8);
      this.m_annTaskMan.setTaskCurrent(4, "Skip three Dwords.");

      // The size is read unsigned and narrowed to int; a value that does not match a case goes to
      // the default branch.
      this.m_iHeaderSize = (new Long(this.m_madisResource.readUnsignedInt())).intValue();
      // The header size selects the layout: 12 is read as V2, 40 and the OS/2 64 as V3, 108 and
      // 124 (V5) as V4. Any other size is read with the V2 layout, and the format and version stay
      // as the caller set them.
      switch (this.m_iHeaderSize)
      {
      case 12:
        this.m_szImageFormat = "Bitmap BitmapArray Version 2";
        this.m_szImageVersion = "BMP/BM/V2";
        this.m_sStatus.Trace("This is a BMP file version 2.");
        bmpV2Handling();
        break;
      case 40:
      case 64:
        this.m_szImageFormat = "Bitmap BitmapArray Version 3";
        this.m_szImageVersion = "BMP/BM/V3";
        this.m_sStatus.Trace("This is a BMP file version 3.");
        bmpV3Handling();
        break;
      case 108:
      case 124:
        this.m_szImageFormat = "Bitmap BitmapArray Version 4";
        this.m_szImageVersion = "BMP/BM/V4";
        this.m_sStatus.Trace("This is a BMP file version 4.");
        bmpV4Handling();
        break;
      default:
        this.m_sStatus.Trace("This is a BMP file, with unknown version.");
        bmpV2Handling();
      }
    } catch (IOException lIOE) {
      throw new ParserException("IOException raised while reading the BMP/BM (microsoft format) header information.", 
        lIOE);
    }
  }

  /**
   * Reads a 16-bit length, width and height, skips 3 bytes, then reads the bit depth as a single
   * byte. The format and version set here replace the generic ones that bmpClassify set.
   */
  private void bmpV1Handling()
    throws ParserException
  {
    try
    {
      this.m_szImageFormat = "Bitmap BitmapArray Version 1";
      this.m_szImageVersion = "BMP/BM/V1";
      // Only 16 bits are read here, where the 'BM' path reads 32.
      this.m_lResourceLength = this.m_madisResource.readUnsignedShort();
      this.m_annTaskMan.setTaskCurrent(3, "Read in the Logical Screen Description block.");

      this.m_lImageWidth = this.m_madisResource.readUnsignedShort();
      this.m_lImageHeight = this.m_madisResource.readUnsignedShort();
      this.m_sStatus.Verbose("\nImageHeight is in number of scan line, instead of number of pixels like that of ImageWidth. Anyway, the ImageHeight is " + 
        this.m_lImageHeight + " number of scan.");

      this.m_annTaskMan.setTaskCurrent(5, "Read in the dimensions of the image.");

      // Skips three bytes so the next single byte is the bits per pixel.
      this.m_madisResource.skipBytes(3);

      this.m_iImageBitsPerPixel = this.m_madisResource.readUnsignedByte();
      if (this.m_iImageBitsPerPixel == 1)
        this.m_szImageColorSpace = "Monchorome";
      else {
        this.m_szImageColorSpace = "RGB";
      }
      this.m_annTaskMan.setTaskCurrent(6, "Read in the color space with resolution.");
    } catch (IOException lIOE) {
      throw new ParserException("IOException raised while reading the BMP/BM (microsoft format) header information.", 
        lIOE);
    }
  }

  private void bmpClassify() throws ParserException {
    try {
      m_yaImageHeader = new byte[200];
      // A short read, including end of stream, gives a count other than 2 and aborts before any
      // signature is compared.
      if (2 != m_madisResource.read(m_yaImageHeader, 0, 2)) {
        throw new ParserException(" The first two bytes of the image file cannot be read.");
      }

      if ((m_yaImageHeader[0] == ms_yBmpWinVer1) && (m_yaImageHeader[1] == ms_yBmpWinVer1))
      {
        m_szImageFormat = "Bitmap";
        m_szImageVersion = "BMP/BM";

        m_annTaskMan.setTaskCurrent(2, 
          " This is a MicroSoft bmp file.");
        bmpV1Handling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpWinIden0) && (m_yaImageHeader[1] == ms_yBmpWinIden1))
      {
        m_szImageFormat = "Bitmap";
        m_szImageVersion = "BMP/BM";

        m_annTaskMan.setTaskCurrent(2, 
          " This is a MicroSoft bmp file.");
        bmpBmHandling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpOsBitmap0) && (m_yaImageHeader[1] == ms_yBmpOsBitmap1))
      {
        // For header sizes 12, 40, 64, 108 and 124, bmpBmHandling overwrites this format and
        // version. Only an unknown size keeps them.
        m_szImageFormat = "Bitmap Array";
        m_szImageVersion = "BMP/BA";
        m_annTaskMan.setTaskCurrent(2, 
          " This is an OS/2 bitmap array file.");
        bmpBmHandling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpOsColorIcon0) && (m_yaImageHeader[1] == ms_yBmpOsColorIcon1))
      {
        m_szImageFormat = "Bitmap Color Icon";
        m_szImageVersion = "BMP/CI";
        m_annTaskMan.setTaskCurrent(2, 
          " This is an OS/2 color icon file.");
        bmpBmHandling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpOsColorPnt0) && (m_yaImageHeader[1] == ms_yBmpOsColorPnt1))
      {
        m_szImageFormat = "Bitmap Color Pointer";
        m_szImageVersion = "BMP/CP";
        m_annTaskMan.setTaskCurrent(2, 
          " This is an OS/2 color pointer file.");
        bmpBmHandling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpOsIcon0) && (m_yaImageHeader[1] == ms_yBmpOsIcon1))
      {
        m_szImageFormat = "Bitmap Icon";
        m_szImageVersion = "BMP/IC";
        m_annTaskMan.setTaskCurrent(2, 
          " This is an OS/2 icon file.");
        bmpBmHandling();
      }
      else if ((m_yaImageHeader[0] == ms_yBmpOsPnt0) && (m_yaImageHeader[1] == ms_yBmpOsPnt1))
      {
        m_szImageFormat = "Bitmap Pointer";
        m_szImageVersion = "BMP/PT";
        m_annTaskMan.setTaskCurrent(2, " This is an OS/2 pointer file.");
        bmpBmHandling();
      } else {
        throw new ParserException("This image file is not a BMP.");
      }
    }
    catch (IOException lIOE)
    {
      throw new ParserException("IOException raised while reading " + 
        "the first two bytes from input stream", lIOE);
    }
  }

  public void parse()
    throws ParserException
  {
    // This must come before bmpClassify, because every multi-byte read in the handlers depends on
    // the byte order.
    m_madisResource.setLittleEndian(true);

    // Progress runs from step 0 to 10. The handlers report the steps in between, from 2 to 7, as
    // they read each field.
    m_annTaskMan.setTask(0, 10);
    m_annTaskMan.setTaskCurrent(0, "Parsing an BMP file...");

    // If classification throws, nothing is saved and the task is never marked done.
    bmpClassify();

    m_annTaskMan.setTaskCurrent(10, "Now, finally, post the results.");
    saveToAnnotation();

    m_annTaskMan.done();
  }

  /**
   * Meaningful only after parse has filled the fields; every attribute comes straight from a
   * field.
   */
  public void saveToAnnotation()
  {
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", 
      m_szImageFormat);
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", 
      m_szImageVersion);

    m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));
    m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));
    m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
    m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", 
      new Integer(m_iImageBitsPerPixel));

    // The V1 and V2 paths never set the densities, so they stay 0.0 and both resolution attributes
    // are left out. If only one density is positive, for example 72.0 and 0.0, both attributes are
    // still written.
    if ((m_dImageHDensity > 0.0D) || (m_dImageVDensity > 0.0D)) {
      m_annInst.setAttribute("IMAGE_HORIZONTAL_RES", 
        new Double(m_dImageHDensity));
      m_annInst.setAttribute("IMAGE_VERTICAL_RES", 
        new Double(m_dImageVDensity));
    }

    // On the V1 and V2 paths both encoding values passed here are null.
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", 
      m_szImageCompressorFullName);
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", 
      m_szImageCompressor);
  }

  /**
   * Does not touch the stream; it only posts a status report and closes the task.
   */
  public void extractSamples()
    throws ParserException
  {
    m_sStatus.Report((short) 0, "ImageParser will give thumbnails shortly.");

    m_annTaskMan.done();
  }
}
