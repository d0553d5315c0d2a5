package oracle.ord.media.annotator.annotations;

import java.io.IOException;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.utils.URLHelper;

/**
 *  Data structure to maintain the annotation information of the annotation
 *  ContainerAnn
 *  This class extends Annotation.
 */
public class ContainerAnn extends Annotation
{

  /**
   * Default Contructor calls the base class constructor.
   */
  public ContainerAnn()
  {
    super();
  }
  
  /**
   * addSubAnnotation
   *
   * Add the sub annotation
   *
   * @param annSub Annotation
   */
  public void addSubAnnotation(Annotation annSub)
  {
		super.addSubAnnotation(annSub);
    // The child gets the source, formats and parser as they are at insertion. Later changes to the
    // container are not passed on.
    initChild(annSub);
  }

  /**
   * Passes the source (URL or MIME type), MEDIA_SOURCE_FILE_FORMAT,
   * MEDIA_SOURCE_FILE_FORMAT_CODE and the parser on to the child.
   */
  protected void initChild(Annotation annSub) {
    if (m_url==null) { // refer to the mime type, if there is one.
      Object o = this.getAttribute("MEDIA_SOURCE_MIME_TYPE");
      if (o != null)
        try {
          // setSource(String) only clears the child's URL; the MIME type itself is not stored on
          // the child.
          annSub.setSource(o.toString());
        } catch (IOException ioex) {
          m_statCurr.ReportError((short) 0, ioex);
        }
    } else {
      URLHelper uh =null;
      try {
        uh = new URLHelper(m_url);
      } catch (AnnotatorException ex) {
        m_statCurr.ReportError((short) 0, ex);
      }
      try {
        annSub.setSource(uh);
      } catch (IOException ioex) {
        m_statCurr.ReportError((short) 0, ioex);
      }
    }
    Object oSrcFmt = getAttribute("MEDIA_SOURCE_FILE_FORMAT");
    Object oSrcFmtCde = getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE");
    // the newly created sub Annotation has its source def pointed to the
    // same as the container.
    if (oSrcFmt != null) annSub.setAttribute("MEDIA_SOURCE_FILE_FORMAT", oSrcFmt);
    if (oSrcFmtCde != null) annSub.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", oSrcFmtCde);
    // Children share this parser instance, which is why Annotation.extractSamples saves and
    // restores the parser's annotation.
    annSub.setParser(this.m_prsrInst);
  }
}
