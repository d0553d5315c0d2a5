/*
 * Test support shared by the handler tests: static helpers turn sample names into files and URLs,
 * build a synchronous handler with Status silenced, parse and assert success, and find
 * sub-annotations by name. As a listener it stores each callback's argument in public fields and
 * counts done down on parse, extraction, insertion or error, never on a warning, so asynchronous
 * tests can wait on it.
 */
package oracle.ord.media.annotator;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

/** Sample files of src/test/resources/media and a listener that keeps what it is told. */
public class Samples implements AnnListener
{
  public Annotation parsed;
  public Connection connection;
  public Exception error, warning;
  /**
   * A count of one means the first finishing callback releases any waiter; later count-downs
   * change nothing.
   */
  public final CountDownLatch done = new CountDownLatch(1);

  public static File file(String name)
  {
    // Relative to the working directory, so tests must run from the project root.
    return new File("src/test/resources/media", name);
  }

  public static String url(String name) throws Exception
  {
    return file(name).toURI().toURL().toString();
  }

  public static AnnotationHandler handler() throws Exception
  {
    Status.initStatus(msg -> { });
    return new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
  }

  /** Parses the sample synchronously and fails on any error. */
  public static Annotation parse(String name) throws Exception
  {
    Samples s = new Samples();
    handler().parseMedia(url(name), s);
    // The supplier runs only when the assertion fails, that is when error is non-null.
    assertNull(s.error, () -> s.error.getMessage());
    assertNotNull(s.parsed);
    return s.parsed;
  }

  /** The first sub-annotation of that name. */
  public static Annotation child(Annotation ann, String name)
  {
    for (Enumeration e = ann.getSubAnnotations(); e.hasMoreElements(); )
    {
      Annotation sub = (Annotation)e.nextElement();
      if (sub.getName().equals(name))
        return sub;
    }
    throw new AssertionError("no " + name + " in " + ann.getName());
  }

  public void parsePerformed(Annotation ann) { parsed = ann; done.countDown(); }
  public void extractionPerformed(Annotation ann) { done.countDown(); }
  public void insertionPerformed(Annotation ann, Connection conn) { connection = conn; done.countDown(); }
  public void errorOccured(Annotation ann, Exception e) { error = e; done.countDown(); }
  public void warningOccured(Annotation ann, Exception e) { warning = e; }
}
