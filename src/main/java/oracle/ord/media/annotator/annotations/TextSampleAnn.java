package oracle.ord.media.annotator.annotations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  The Text Sample Ann Helper class
 */

public class TextSampleAnn 
       extends Annotation  
       implements ViewableSampleInterface 
{
  private final static int
    ms_iDefNumRows = 5,
    ms_iDefNumCols = 35;
  /**
   * getWidth and getHeight measure with this font, not with the JTextArea's font used in
   * getSample.
   */
  private Font
    m_fontDefault = new Font("Monospaced", Font.ITALIC, 12);

  /**
   * Default Constructor
   */
  public TextSampleAnn()
  {
    super();
  }

  public int getWidth(Graphics g) 
  {
    String   sTextVal;

    // TEXTSAMPLE_VALUE must hold a String. The whole text is measured as one line, ignoring breaks
    // and wrapping.
    sTextVal = (String)getAttribute("TEXTSAMPLE_VALUE");
    return g.getFontMetrics(m_fontDefault).stringWidth(sTextVal);
  }

  public int getHeight(Graphics g) 
  {
    String   sTextVal;
    int      ih, iNumNewLines;
    sTextVal = (String)getAttribute("TEXTSAMPLE_VALUE");
    // "\r\n" becomes "\n\n", so CRLF text counts two breaks per line.
    sTextVal = sTextVal.replace('\r', '\n');
    iNumNewLines = getNumNewLines(sTextVal);
    ih = g.getFontMetrics(m_fontDefault).getHeight() * (iNumNewLines + 1); // the final line
    return ih;
  }

  /**
   * Returns the number of wrapped lines that might be inside a given text
   * based on the ms_iDefNumCols value.
   * NOTE: the returned value does NOT include the the newline from the last
   * wrapped text. For eg. a text:
   * <pre>
   *       aaa bbb ccc ddd eee fff ggg hhh iii jjj kkk lll mmm nnn
   * </pre>
   * will produce 3 lines (size of col is say 15) of the form:
   * <pre>
   *       aaa bbb ccc ddd eee 
   *       fff ggg hhh iii jjj
   *       kkk lll mmm nnn (newline)
   * </pre>
   * So the final newline at the end is not counted.
   */
  private int getNumNewLines(String sText) 
  {
    int    iNumNewLines, iIndex, sz;
    String sTempText;
    iIndex = 0;
    iNumNewLines = 0;
    sTempText = sText;
    while ((iIndex = sTempText.indexOf("\n")) != -1) 
    {
      iNumNewLines++;
      // Each break counts 1, and a segment longer than 35 adds length/35 + 1. A 70-char segment
      // gives 1 + 2 + 1 = 4. A segment of exactly 35 adds nothing.
      sz = (int)((double)iIndex/(double)ms_iDefNumCols);
      if (iIndex > ms_iDefNumCols) 
        iNumNewLines += sz+1;
      sTempText = sTempText.substring(iIndex+1);
    }
    sz = (int)((double)sTempText.length()/ms_iDefNumCols);
    if (sTempText.length() > ms_iDefNumCols)
      iNumNewLines += sz + 1;
    return iNumNewLines;
  }

  /**
   * Used to display sample.
   */
  public JPanel getSample(int iWidth, int iHeight)
  {
    String      sTextVal;
    JPanel      pnlText;
    JTextArea   txaText;
    Dimension   dimVis;
    int         iNumNewLines, iRows;

    sTextVal = (String)getAttribute("TEXTSAMPLE_VALUE");
    sTextVal = sTextVal.replace('\r', '\n');
    // Unlike getHeight, trailing breaks are trimmed before counting here.
    sTextVal = sTextVal.trim();

    iNumNewLines = getNumNewLines(sTextVal);
    iRows = iNumNewLines+1; // the final line to wrap
    // Rows are capped at 5; the scroll pane handles longer text.
    if (iRows > ms_iDefNumRows) iRows = ms_iDefNumRows;
    txaText = new JTextArea(sTextVal, iRows, ms_iDefNumCols);
    txaText.setLineWrap(true);
    txaText.setWrapStyleWord(true);
    dimVis = txaText.getPreferredSize();
    // The requested height is only ever lowered to the preferred height, never raised.
    if (dimVis.height < iHeight) 
      iHeight = dimVis.height;
    txaText.setSize(new Dimension(iWidth, iHeight));
    txaText.setEditable(false);
    txaText.setForeground(Color.blue);
    txaText.setBackground(new Color(220, 220, 220));
    pnlText = new JPanel();
    JScrollPane scr = new JScrollPane(txaText,
                                      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pnlText.add(scr);
    return pnlText;
  }


}
