/*
 * Reads the video variant of a sample description and records its image properties. Parse reads
 * fixed-layout video fields in order between startBlock and endBlock. It folds a depth above 32
 * into a grayscale flag plus the real depth. SaveIntoAnnotation then adds size, resolution,
 * encoding, frame size, grayscale and depth attributes after the superclass's common ones. Print
 * echoes the parsed fields.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class VideoSampDesc extends SampDesc
{
    short m_sVersion;
    FourCC m_fccVendor;
    int m_iTempQual;
    int m_iSpatQual;
    short m_sWidth;
    short m_sHeight;
    FixedPoint32 m_fpHorizRes;
    FixedPoint32 m_fpVertRes;
    /**
     * Frame count is read as a short and widened to int.
     */
    int m_sFrameCount;
    String m_sCompressorName;
    short m_sDepth;
    short m_sColorTableID;
    boolean m_bGrayScale; // no initializer: Parse runs from the super constructor

    public VideoSampDesc(MADataInputStream mistr)
        throws IOException
    {
        super(mistr);
    }

    public void Parse(MADataInputStream mistr)
        throws IOException
    {
        // Fields are read in the fixed order of the layout; changing any read or skip width shifts
        // every field after it.
        mistr.startBlock(m_iSizeLeft);
        m_sVersion = mistr.readShort();
        mistr.skipBytes(2); //skip Revision Level
        m_fccVendor = mistr.readFourCC();
        m_iTempQual = mistr.readInt();
        m_iSpatQual = mistr.readInt();
        m_sWidth = mistr.readShort();
        m_sHeight = mistr.readShort();
        m_fpHorizRes = mistr.readFixedPoint32();
        m_fpVertRes = mistr. readFixedPoint32();
        mistr.skipBytes(4); //skip data size
        m_sFrameCount = mistr.readShort();
        // The compressor name is read with a length argument of 32, ahead of the depth field.
        m_sCompressorName = mistr.readPascalString(32);
        m_sDepth = mistr.readShort();
        m_sColorTableID = mistr.readShort();
        // depths above 32 mark grayscale images
        if(m_sDepth > 32)
        {
            // For example, a stored depth of 40 becomes grayscale with depth 8.
            m_bGrayScale = true;
            m_sDepth -= 32;
        }
        mistr.endBlock(new FourCC(CONST.MEDIATYPE_vide));
    }

    
    
    public void SaveIntoAnnotation(Annotation annot)
    {
        // A null annotation is only reported; nothing is saved.
        if (annot == null)
        {
            Print("Annotation is null");
            return;
        }
        else
        {
            // save the sample description attributes
            super.SaveIntoAnnotation(annot);

            // save the specific video elements
            
            long lFrameSize = m_sWidth*m_sHeight*(m_sDepth/8);
            
            annot.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_sHeight));
            annot.setAttribute("VIDEO_SRC_WIDTH", new Long(m_sWidth));
            annot.setAttribute("MEDIA_FORMAT_ENCODING", m_sCompressorName);
            annot.setAttribute("VIDEO_HORIZONTAL_RES", new Integer(
                            m_fpHorizRes.intValue()));
            annot.setAttribute("VIDEO_VERTICAL_RES", new Integer(
                            m_fpVertRes.intValue()));
            // Frame size is width times height times whole bytes per pixel, in int arithmetic. 320
            // by 240 at depth 24 gives 320*240*3 = 230400, while a depth below 8 makes the
            // division yield 0.
            annot.setAttribute("VIDEO_FRAME_SIZE", new Long(lFrameSize));
            // Grayscale stays false unless Parse saw a depth above 32.
            annot.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean(m_bGrayScale));
            annot.setAttribute("VIDEO_DEPTH",new Integer(m_sDepth));
        }
    }
    public void Print()
    {
        super.Print();
        Print("\t Version: \t\t" + m_sVersion);
        Print("\t Vendor: \t\t" + m_fccVendor);
        Print("\t Temporal Quality: \t" + m_iTempQual);
        Print("\t Spatial Quality: \t" + m_iSpatQual);
        Print("\t Width: \t\t" + m_sWidth);
        Print("\t Height: \t\t" + m_sHeight);
        Print("\t Horiz. Resolution: \t" + m_fpHorizRes);
        Print("\t Vert. Resolution: \t" + m_fpVertRes);
        Print("\t Compressor Name: \t" + m_sCompressorName);
        Print("\t Depth: \t\t" + m_sDepth);
        Print("\t Color Table ID: \t" + m_sColorTableID);
    }
}
