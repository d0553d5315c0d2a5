/*
 * Reads the text-track variant of a sample description and turns its fields into annotation
 * attributes and printed output. The superclass constructor is handed the stream. Parse reads the
 * text-specific fields in a fixed order, between startBlock with the remaining size and endBlock
 * with the text media type. Three private helpers turn the stored display-flag bits, font-face
 * bits and justification code into readable labels. SaveIntoAnnotation and Print use those labels
 * after the common sample-description data from the superclass.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class TextSampDesc extends SampDesc
{
    /**
     * Bit masks tested against m_iDisplayFlags by DisplayFlags2String; each set bit adds one
     * label.
     */
    private final static int DISP_FLAG_DONT_AUTOSCALE = 0x02;
    private final static int DISP_FLAG_USE_MOVIE_BG = 0x08;
    private final static int DISP_FLAG_SCROLL_IN = 0x20;
    private final static int DISP_FLAG_SCROLL_OUT = 0x40;
    private final static int DISP_FLAG_HORIZ_SCROLL = 0x80;
    private final static int DISP_FLAG_REVERSE_SCROLL = 0x100;
    private final static int DISP_FLAG_CONT_SCROLL = 0x200;
    private final static int DISP_FLAG_DROP_SHADOW = 0x1000;
    private final static int DISP_FLAG_ANTI_ALIAS = 0x2000;
    private final static int DISP_FLAG_KEY_TEXT = 0x4000;

    /**
     * Bit masks tested against m_sFontFace by FontFace2String.
     */
    private final static int FONTFACE_FLAG_BOLD = 0x01;
    private final static int FONTFACE_FLAG_ITALIC = 0x02;
    private final static int FONTFACE_FLAG_UNDERLINE = 0x04;
    private final static int FONTFACE_FLAG_OUTLINE = 0x08;
    private final static int FONTFACE_FLAG_SHADOW = 0x10;
    private final static int FONTFACE_FLAG_CONDENSE = 0x20;
    private final static int FONTFACE_FLAG_EXTEND = 0x40;

    /**
     * Raw display-flag word, read as four bytes through readFourCC and kept as its int value.
     */
    int m_iDisplayFlags;
    /**
     * Justification code as read; TextJust2String maps 1 to centred, -1 to right and anything else
     * to left.
     */
    int m_iTextJust;
    long m_lBGColor;
    Rectangle m_rcDefTextBox;
    /**
     * Font face byte widened to short; the flag tests use only its low seven bits, which widening
     * keeps.
     */
    short m_sFontFace;
    long m_lFGColor;
    String m_sTextName;
   

    public TextSampDesc(MADataInputStream mistr)
        throws IOException
    {
        super(mistr);
    }

    public void Parse(MADataInputStream mistr)
        throws IOException
    {
        mistr.startBlock(m_iSizeLeft);
        m_iDisplayFlags = mistr.readFourCC().intValue();
        m_iTextJust = mistr.readInt();
        m_lBGColor = mistr.readColor48();
        m_rcDefTextBox = mistr.readRectangle();
        // Eight bytes after the text box are skipped unread, then the two-byte font number.
        mistr.skipBytes(8);
        mistr.skipBytes(2); //skip font number
        // Only the font face byte is kept; the byte after it is skipped, then two reserved bytes.
        this.m_sFontFace = (short)mistr.readByte();
        mistr.skipBytes(1); 
        mistr.skipBytes(2); //skip reserved
        m_lFGColor = mistr.readColor48();
        // The text name comes last; SaveIntoAnnotation stores it only when it is not blank.
        m_sTextName = mistr.readPascalString();
        mistr.endBlock(new FourCC(CONST.MEDIATYPE_text));
    }

   

    private String FontFace2String()
    {
        String sFontFace = new String("");
        // Zero means no style bit is set, so a fixed label is returned instead of an empty string.
        if(m_sFontFace==0)
            return sFontFace + "Normal Text";
        else{
            // Labels are appended in bit order, each with a trailing space, so 0x05 gives "* Bold
            // Face * Underline ". A value whose set bits all lie outside these seven masks yields
            // an empty string.
            if((m_sFontFace&FONTFACE_FLAG_BOLD) != 0)
                sFontFace += "* Bold Face ";
            if((m_sFontFace&FONTFACE_FLAG_ITALIC) != 0)
                sFontFace += "* Italic Face ";
            if((m_sFontFace&FONTFACE_FLAG_UNDERLINE) != 0)
                sFontFace += "* Underline ";
            if((m_sFontFace&FONTFACE_FLAG_OUTLINE) != 0)
                sFontFace += "* Outline ";
            if((m_sFontFace&FONTFACE_FLAG_SHADOW) != 0)
                sFontFace += "* Shadow ";
            if((m_sFontFace&FONTFACE_FLAG_CONDENSE) != 0)
                sFontFace += "* Condensed ";
            if((m_sFontFace&FONTFACE_FLAG_EXTEND) != 0)
                sFontFace += "* Extended ";
            return sFontFace;
        }
    }

    private String DisplayFlags2String()
    {
        String sDispFlags = new String("");
        // Unlike the font face, zero flags give null, which Print shows as the text null.
        if(m_iDisplayFlags==0)
            return null;
        else{
            // Each matching mask appends one label, so 0x28 yields "* Use movie background *
            // Scroll In ". Bits outside the ten masks are ignored.
            if((m_iDisplayFlags&DISP_FLAG_DONT_AUTOSCALE) != 0)
                sDispFlags += "* Don't auto scale ";
            if((m_iDisplayFlags&DISP_FLAG_USE_MOVIE_BG)!= 0)
                sDispFlags += "* Use movie background ";
            if((m_iDisplayFlags&DISP_FLAG_SCROLL_IN) != 0)
                sDispFlags += "* Scroll In ";
            if((m_iDisplayFlags&DISP_FLAG_SCROLL_OUT) != 0)
                sDispFlags += "* Scroll Out ";
            if((m_iDisplayFlags&DISP_FLAG_HORIZ_SCROLL) != 0)
                sDispFlags += "* Horizontal Scroll ";
            if((m_iDisplayFlags&DISP_FLAG_REVERSE_SCROLL) != 0)
                sDispFlags += "* Reverse Scroll ";
            if((m_iDisplayFlags&DISP_FLAG_CONT_SCROLL) != 0)
                sDispFlags += "* Continuous scroll ";
            if((m_iDisplayFlags&DISP_FLAG_DROP_SHADOW) != 0)
                sDispFlags += "* Use drop shadow ";
            if((m_iDisplayFlags&DISP_FLAG_ANTI_ALIAS) != 0)
                sDispFlags += "* Use anti-aliasing ";
            if((m_iDisplayFlags&DISP_FLAG_KEY_TEXT) != 0)
                sDispFlags += "* Text overlay background tracks ";
            return sDispFlags;
        }
    }

    private String TextJust2String()
    {
        // Only 1 and -1 are recognised; 0 and every other code fall through to Left.
        switch(m_iTextJust){
            case 1:  return new String("Centered");
            case -1: return new String("Right");
            default: return new String("Left");
        }
    }
    public void SaveIntoAnnotation(Annotation annot)
    {
        
        // A null annotation is only reported through Print; nothing is saved and no exception is
        // thrown.
        if (annot == null)
        {
            Print("Annotation is null");
            return;
        }
        else
        {
            // save the sample description attributes
            super.SaveIntoAnnotation(annot);
            
            String sFontFace = FontFace2String();
            DisplayFlags2String();
            String sTextJust = TextJust2String();
            // The encoding attribute is the data-format FourCC as upper-case text.
            annot.setAttribute("MEDIA_FORMAT_ENCODING",m_fccDataFormat.toString().toUpperCase());
            // save the specific text elements
            annot.setAttribute("TEXT_ALIGN", sTextJust);
            annot.setAttribute("TEXT_FONTFACE", sFontFace);
            annot.setAttribute("TEXT_DEF_BOX", m_rcDefTextBox);
            // Colours are stored as hex text without leading zeros, so a colour value of 255
            // becomes "0xff".
            annot.setAttribute("TEXT_BG_COLOR", "0x"+Long.toHexString(m_lBGColor));
            annot.setAttribute("TEXT_FG_COLOR", "0x"+Long.toHexString(m_lFGColor));
            
			// A name that is null, empty or only whitespace leaves TEXT_FONTNAME unset.
			if (m_sTextName != null && m_sTextName.trim().length() != 0)
				annot.setAttribute("TEXT_FONTNAME", m_sTextName);
         
        }
    }
    
    /**
     * Prints the common description first, then each text field on its own tab-indented line.
     */
    public void Print()
    {
        super.Print();
        Print("\t Display Flags: \t" + DisplayFlags2String());
        Print("\t Text Justification: \t" + TextJust2String());
        Print("\t Font Face: \t\t" + FontFace2String());
        Print("\t Background Color: \t0x"+Long.toHexString(m_lBGColor));
        Print("\t Foreground Color: \t0x"+ Long.toHexString(m_lFGColor));
        Print("\t Text Name: \t\t" + m_sTextName);
    }
}
