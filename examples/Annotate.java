import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

/**
 * Parses a media file, extracts its samples where it can, and prints the
 * annotation as XML.
 * Usage: java -cp JAR examples/Annotate.java FILE
 */
public class Annotate implements AnnListener
{
  private final AnnotationHandler m_handler;

  Annotate(AnnotationHandler handler)
  {
    m_handler = handler;
  }

  public static void main(String[] args) throws Exception
  {
    Status.initStatus(msg -> System.err.println(msg));
    AnnotationHandler handler = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
    handler.parseMedia(new File(args[0]).toURI().toURL().toString(), new Annotate(handler));
  }

  public void parsePerformed(Annotation ann)
  {
    if (m_handler.isExtractable(ann))
      m_handler.extractMedia(ann, this);
    PrintWriter out = new PrintWriter(System.out);
    m_handler.exportToXML(out, ann);
    out.flush();
  }

  public void extractionPerformed(Annotation ann) { }

  public void insertionPerformed(Annotation ann, Connection conn) { }

  public void errorOccured(Annotation ann, Exception e)
  {
    System.err.println(e.getMessage());
    System.exit(1);
  }

  public void warningOccured(Annotation ann, Exception e)
  {
    System.err.println("Warning: " + e.getMessage());
  }
}
