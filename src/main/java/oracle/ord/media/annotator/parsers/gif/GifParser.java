package oracle.ord.media.annotator.parsers.gif;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

/**
 * Reads a GIF stream from m_madisResource in file order: signature, version, logical screen
 * descriptor, then blocks until the trailer or end of stream. It records format, size, bit depth,
 * image count and comments for the annotation.
 */
public class GifParser extends Parser
{
    private static final byte ms_yGifIden0      = 0x47; //Byte 'G'
    private static final byte ms_yGifIden1      = 0x49; //Byte 'I'
    private static final byte ms_yGifIden2      = 0x46; //Byte 'F'

    private static final byte ms_yGifImage      = 0x2c;
    private static final byte ms_yGifExt        = 0x21;
    /**
     * Labels above 0x7f need the byte cast so they equal the signed bytes read into
     * m_yaDataTmpBuff.
     */
    private static final byte ms_yGifCom        = (byte) 0xfe;
    private static final byte ms_yGifControl    = (byte) 0xf9;
    private static final byte ms_yGifText       = 0x01;
    private static final byte ms_yGifApp        = (byte) 0xff;
    private static final byte ms_yGifTrailer    = 0x3b;

    private static final int   ms_iGifEOImage    = -2;
    private static final int   ms_iGifEOF        = -1;


    private byte[] m_yaImageHeader   = new byte[10];
    private byte[] m_yaDataTmpBuff   = new byte[1000];

    private int    m_iProgress;

    private String  m_szImageFormat;
    private String  m_szImageVersion;
    private String  m_szImageCompressor;
    private String  m_szImageCompressorFullName;
    private String  m_szImageColorSpace;

    private int   m_iImageBitsPerPixel;
    private long  m_lImageHeight;
    private long  m_lImageWidth;


    private int   m_iImageNumber;
    private String m_szImageComment;

    /**
     * Fills exactly iBuffLen bytes from iOffset, looping over short reads. End of stream before
     * that count throws rather than returning a partial count. A length of zero reads nothing and
     * returns 0.
     */
    private int assertedReadBytes(byte[] yaBuffer, int iOffset, int iBuffLen)
        throws ParserException
    {
        try {
            int iBytesRead = 0,
            iReadTimes = 0;

            if(iBuffLen < 0) {
                throw new ParserException(
                    "In assertedReadBytes: faultly intended " +
                    "to skip negative number of bytes."
                );
            }

            while(iBytesRead < iBuffLen) {
                int iRead = m_madisResource.read(
                    yaBuffer, iOffset + iBytesRead, iBuffLen - iBytesRead
                );
                if(iRead < 0) {
                    throw new ParserException(
                    "Encounter the enf of file beyond expectation " +
                    "in assertedReadBytes. "
                    );
                }
                iBytesRead += iRead;
                iReadTimes++;
            }

            return iBytesRead;

        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while reading an array of bytes.", e
            );
        } // end of catch clause.
    } // end of assertedReadBytes.

    /**
     * Skips exactly iBuffLen bytes, looping while skipBytes moves fewer than asked. End of stream
     * becomes a ParserException.
     */
    private int assertedSkipBytes(int iBuffLen)
        throws ParserException
    {
        try {
            int iBytesRead = 0,
            iReadTimes = 0;

            if(iBuffLen < 0) {
                throw new ParserException(
                    "In assertedSkipBytes: faultly intended " +
                    "to skip negative number of bytes."
                );
            }

            while(iBytesRead < iBuffLen) {
                iBytesRead += m_madisResource.skipBytes(iBuffLen - iBytesRead);

                iReadTimes++;
            }

            return iBytesRead;

        } // end of try clause.
        catch(EOFException e) {
            throw new ParserException(
                "Encounter the enf of file beyond expectation " +
                "in assertedSkipBytes. ", e
            );
        } // end of catch clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while reading an array of bytes.", e
            );
        } // end of catch clause.
    } // end of assertedSkipBytes.

    private void gifGlobalHandling()
        throws ParserException
    {
        // The logical screen descriptor holds a 16-bit width and height (little endian, set in
        // parse) and one packed byte. The background color index and pixel aspect ratio follow.
        try {
            // Get header information
            m_lImageWidth           = m_madisResource.readUnsignedShort();
            m_lImageHeight          = m_madisResource.readUnsignedShort();
            int iTemp               = m_madisResource.readUnsignedByte();
            // The low three bits hold N, and bits per pixel is N + 1, so 0x07 gives 8.
            m_iImageBitsPerPixel    = (iTemp & 0x07) + 1;

            // The table has 2^(N+1) RGB triples, so N = 7 gives 3 * 256 = 768 bytes. It is
            // computed even when the table flag is clear, but only skipped when the flag is set.
            int iColorTabLen= 3 * (1 << ((iTemp & 0x07) + 1));

            // The top bit of the packed byte is the global color table flag.
            int iColorTabFlag = (iTemp >> 7) & 0x01;

            m_szImageColorSpace = "RGB";

            // The following steps are to skip two fields which are either
            // not much relevant to the media parser or easily deduced from
            // other informations.
            m_madisResource.skipBytes(2);

            // Now check for the color map.
            if(iColorTabFlag == 1) { // if this Gif has a color table.
                assertedSkipBytes(iColorTabLen);

                m_sStatus.Trace("This Gif has global color table.");
            } else {
                m_sStatus.Trace("This Gif has NO global color table.");
            }

        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while reading the logical screen " +
                "descriptor block.", e
            );
        } // end of catch clause.

    } // end of gifGlobalHandling.

    /**
     * Skips a chain of sub-blocks, each a size byte followed by that many bytes, up to a zero size
     * byte. The returned count includes the size bytes and the terminator, so blocks of 5 and 3
     * give 1+5+1+3+1 = 11.
     */
    private int skipDataStream()
        throws ParserException
    {
        try {
            int iSkipSize = 0;
            do{
                // The previous singed bytes read is not fit
                // for "if" eligibility judgement.
                int iTemp = m_madisResource.readUnsignedByte();
                iSkipSize++;

                if(iTemp == 0) {
                    return iSkipSize;
                }
                else if(iTemp > 255) {
                    throw new ParserException(
                        " Error: a sub-block's size cannot exceed 255."
                    );
                }
                else {
                    assertedSkipBytes(iTemp);
                    iSkipSize += iTemp;
                }
            } while(true);
        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while skipping data stream.", e
            );
        } // end of catch clause.
    } // end of skipDataStream.

    /**
     * Reads a sub-block chain as text, decoding each sub-block with the stream encoding and
     * joining them in order. A zero size byte at once yields an empty string. A sub-block holds at
     * most 255 bytes, so one always fits in the 1000-byte m_yaDataTmpBuff.
     */
    private String getDataStream()
        throws ParserException
    {
        StringBuffer strBuff = new StringBuffer();

        try {
            do{
                int iTemp = m_madisResource.readUnsignedByte();

                if(iTemp == 0) {
                    return strBuff.toString();
                }
                else if(iTemp > 255) {
                    throw new ParserException(
                        " Error: a sub-block's size cannot exceed 255."
                    );
                }
                else {
                    this.assertedReadBytes(m_yaDataTmpBuff, 0, iTemp);
                    // Only the bytes of this sub-block belong to the text.
                    byte[] yaSubBlock = new byte[iTemp];
                    System.arraycopy(m_yaDataTmpBuff, 0, yaSubBlock, 0, iTemp);
                    strBuff.append(
                        m_madisResource.createStringWithStreamEncoding(
                            yaSubBlock
                        )
                    );
                }
            } while(true);
        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while getting data stream.", e
            );
        } // end of catch clause.

    } // end of getDataStream.

    private void gifGetComment()
        throws ParserException
    {
        // m_szImageComment stays null until the first comment extension, so saveToAnnotation can
        // leave MEDIA_USER_DATA out when the file has none. Several comment extensions are joined
        // with no separator.
        if(m_szImageComment == null) {
            m_szImageComment = new String();
        }

        m_szImageComment += getDataStream();


    } // end of gifGetComments.



    /**
     * The 13 skipped bytes are the block size byte (12) plus the twelve bytes it counts. The text
     * follows as a sub-block chain.
     */
    private void gifSkipText()
        throws ParserException
    {
        // the number 13 below is the total length of this text extension
        // block except the plain text data.
        assertedSkipBytes(13);

        skipDataStream();
    } // end of gifSkipText.

    // This method will skip the "Application Extension Block".
    private void gifSkipApp()
        throws ParserException
    {
        // the number 12 below is the total length of this app extension
        // block except the application data.
        assertedSkipBytes(12);

        // The 12 skipped bytes are the block size byte (11) plus the application identifier and
        // authentication code. The application data follows as a sub-block chain.
        skipDataStream();
    } // end of gifSkipApp.

    // This method will skip the "Control Extension Block".
    private void gifSkipControl()
        throws ParserException
    {
        // The whole control extension block after its label is 6 bytes long.
        assertedSkipBytes(6);
    } // end of gifSkipControl.

    // This method will skip the extension block in the GIF file.
    // Comment, plain text, application and control extensions are handled.
    private void gifImageExtension()
        throws ParserException
    {
        // On entry m_yaDataTmpBuff[0] already holds the 0x21 introducer read by gifHandling. The
        // label goes into slot 1 so slot 0 is kept. Any label other than the four handled ones
        // aborts parsing.
        try {
            // The extension block contains two bytes of headers, but the first
            // one 0x21(already in m_yaDataTempBuff[0]) is the same.
            m_madisResource.read(m_yaDataTmpBuff, 1, 1);

            // Now check which extension is it.
            if(m_yaDataTmpBuff[1] == this.ms_yGifCom) { // Get the comments.
                gifGetComment();
            }
            else if(m_yaDataTmpBuff[1] == this.ms_yGifText) {
                // for plain text extention.
                gifSkipText();


            } else if(m_yaDataTmpBuff[1] == this.ms_yGifApp) {
                gifSkipApp();
            } else if(m_yaDataTmpBuff[1] == this.ms_yGifControl) {
                gifSkipControl();
            } else { // Well, it is neither of those.
                throw new ParserException(
                    " Encounter an extension block " +
                    "which is unrecognizable. "
                );
            }
        } // end of try clause.
        catch(IOException e) { // Deal with the exception in "read" method.
            throw new ParserException(
                "IOException raised while reading two bytes in the " +
                "extension block.", e
            );
        } // end of checked exceptions.

    } // end of gifImageExtension

    /**
     * Reads the image descriptor after its 0x2c introducer: 8 bytes of left, top, width and
     * height, then the packed byte. Returns the local color table length in bytes, or 0 when the
     * table flag is clear.
     */
    private int gifLocalImgDesc()
        throws ParserException
    {
        int iColorTabLen = 0;
        try {
            // All the fields in the local image descriptor block are
            // of no interest to our application.
            assertedSkipBytes(8);

            int iTemp = m_madisResource.readUnsignedByte();

            // Caculate the color table length: always
            // 3 * 2 to the power (1 plus the last three bits).
            if(((iTemp >> 7) & 0x01) == 1) {
                iColorTabLen = 3 * (1 << ((iTemp & 0x07) + 1));
            }

        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
                "IOException raised while classify the image category.", e
            );
        } // end of catch clause.

        return iColorTabLen;
    } // end of gifLocalImgDesc().

    /**
     * Skips the LZW data sub-blocks up to the zero terminator. Only the image count is wanted, so
     * nothing is decoded.
     */
    private void gifSkipLocalImage()
        throws ParserException
    {
        try {
            int iReadTimes = 0;
            do {
                int iTemp = m_madisResource.readUnsignedByte();
                if(iTemp == 0x00) {
                    break;
                }
                assertedSkipBytes(iTemp);
                iReadTimes++;
            } while(true);

        } // end of try clause.
        catch(IOException e) {
            throw new ParserException(
              "IOException raised while skip the local image in a GIF file.", e
            );
        } // end of catch clause.
    } // end of gifSkipLocalImage.

    // This method will skip an whole image block.
    private void gifSkipImageBlock()
        throws ParserException
    {
        // The steps follow the file layout: descriptor, optional local color table, the one-byte
        // LZW minimum code size, then the data sub-blocks.
        int iReadTimes = 0;

        // The following steps are to get the length of color table
        // for the further skipping.
        int iColorTabLen = gifLocalImgDesc();


        // Check whether there is a local color table and
        // if there is one, skip it.
        if(iColorTabLen > 0) {
            assertedSkipBytes(iColorTabLen);
        }


        // The LZW minimum bit length.
        assertedSkipBytes(1);


        // Skip all the local image data.
        this.gifSkipLocalImage();

    } // end of gifSkipImageBlock.


    private void gifHandling()
        throws ParserException
    {
        try {
            // The six-byte header is "GIF" plus a three-character version such as "89a". Only the
            // signature passes through m_yaImageHeader.
            assertedReadBytes(m_yaImageHeader, 0, 3);

            if(m_yaImageHeader[0] != this.ms_yGifIden0 ||
               m_yaImageHeader[1] != this.ms_yGifIden1 ||
               m_yaImageHeader[2] != this.ms_yGifIden2) {
                throw new ParserException(
                    "This image file is not a GIF."
                );
            } // end of determine whether it is a Gif file clause.

            // It is a Gif file, let's go on.
            String szIden = m_madisResource.readString(3);

            // Set up some informations based on the header of the GIF file.
            m_szImageFormat = "Graphics Interchange Format, Version: " +
                (szIden);
            m_szImageVersion = "GIF" + (szIden);

            // Reset so only comments from this stream are reported.
            m_szImageComment = null;

            m_annTaskMan.setTaskCurrent(
                m_iProgress =1," This is a " + m_szImageVersion + " file."
            );

            this.gifGlobalHandling();

            m_annTaskMan.setTaskCurrent(
                m_iProgress = 3,"Have finished the global block."
            );

            // We have done the global block, now we can do the physical
            // job of dealing with the local image plus extension.
            m_szImageCompressor             = "LZW";
            m_szImageCompressorFullName     = "Lempel-Ziv-Welch";
            m_iImageNumber                  = 0;

            // A read of -1 means the stream ended without a trailer. That ends the loop like the
            // trailer does, with no error.
            while(
                m_madisResource.read(m_yaDataTmpBuff, 0, 1) != -1 &&
                m_yaDataTmpBuff[0] != this.ms_yGifTrailer
            ) {
                // Two cases for the image or extension.
                if(m_yaDataTmpBuff[0] == ms_yGifExt) { // an extension block skip.
                    gifImageExtension();

                } else if(m_yaDataTmpBuff[0] == this.ms_yGifImage) {
                    // Deal with the Image.
                    this.gifSkipImageBlock();

                    // Increase the image number by 1.
                    m_iImageNumber++;

                } else { // exception cases.
                    // An unknown introducer before any image is an error. After at least one image
                    // it ends parsing, and the images counted so far are kept.
                    if(m_iImageNumber == 0) {
                        throw new ParserException(
                            "Unrecognized identifier '" +
                            m_yaDataTmpBuff[0] + "' encountered."
                        );
                    }
                    else {
                        break;
                    }
                }

                // Now for determining the progress status indicator.
                // Don't forget that three more statues have been
                // used before.
                if(m_iProgress < 8) {
                    // Progress is 3 after the global block and rises by one per block, stopping at
                    // 8 however many blocks follow. This stays below the 10 that parse sets at the
                    // end.
                    m_iProgress++;
                }

                // Show the status.
                m_annTaskMan.setTaskCurrent(
                    m_iProgress, "Have finished one local image " +
                    "contained in the Gif."
                );
            } // end of while loop

        } // end of try clause.

        catch(IOException e) { // Deal with the exception in "read" method.
            throw new ParserException(
                "IOException raised in GifHandling method.", e
            );
        } // end of checked exceptions
    } // end of GifHandling()

    /**
     * Little endian must be set before gifHandling reads the 16-bit width and height. The task has
     * 10 steps: 0 at start, 1 after the header, 3 after the screen descriptor, up to 8 during
     * blocks, and 10 at the end.
     */
    public void parse()
        throws ParserException
    {
        // Set the gif stream in little endian order.
        m_madisResource.setLittleEndian(true);

        // The status indicator count.
        m_annTaskMan.setTask(0, 10);

        // In the beginning.
        m_annTaskMan.setTaskCurrent(
            // add a whole segment for the user.
            m_iProgress = 0,
            "Parsing an image file..."
        );

        // The really parsing job
        gifHandling();

        m_annTaskMan.setTaskCurrent(
            m_iProgress = 10,"Have finished one local image contained in the Gif."
        );

        // Reached only when gifHandling returned without an exception.
        saveToAnnotation();

        // Close the task as a whole.
        m_annTaskMan.done();
    } // end of parse().

    public void saveToAnnotation()
    {
        m_sStatus.Trace(" Comment: " + m_szImageComment);

        m_annInst.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT",
            m_szImageFormat
        );

        m_annInst.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT_CODE",
            m_szImageVersion
        );

        // Width and height are unsigned 16-bit values, 0 to 65535, stored as Long.
        m_annInst.setAttribute(
            "IMAGE_HEIGHT", new Long(m_lImageHeight)
        );

        m_annInst.setAttribute(
            "IMAGE_WIDTH", new Long(m_lImageWidth)
        );

        m_annInst.setAttribute(
            "IMAGE_COUNT", new Integer(m_iImageNumber)
        );

        m_annInst.setAttribute("IMAGE_PIXEL_FORMAT",m_szImageColorSpace);

        m_annInst.setAttribute(
            "IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel)
        );

        m_annInst.setAttribute(
            "MEDIA_FORMAT_ENCODING",m_szImageCompressorFullName
        );

        m_annInst.setAttribute(
            "MEDIA_FORMAT_ENCODING_CODE" ,m_szImageCompressor
        );

        // The comment.
        if(m_szImageComment != null) {
            m_annInst.setAttribute("MEDIA_USER_DATA", m_szImageComment);
        }


    } //end of saveToAnnotation.

    /**
     * Reads nothing from the stream; it only reports and closes the task.
     */
    public void extractSamples()
        throws ParserException {
        m_sStatus.Report(
            (short) 0, "ImageParser will give thumbnails shortly."
        );
        // No sampler is used in this method.
        m_annTaskMan.done();
    }
} // end of Class GifParser
