/*
 * Drives one parse with itself as listener: main sends Status messages to standard error, builds a
 * synchronous handler and parses the file's URL, which leads to parsePerformed. That callback
 * extracts samples if the handler allows it, writes XML to standard output and, given a mapping
 * path, starts the insert that insertionPerformed commits and closes. Every error prints its
 * message and ends the process.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.db.OrdFileMapping;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

/**
 * Parses a media file, extracts its samples where it can, and prints the
 * annotation as XML; with a mapping file, also uploads the annotation and
 * its media into the database and commits.
 * Usage: java -cp JAR examples/Annotate.java FILE [MAPPING]
 */
public class Annotate implements AnnListener
{
  private final AnnotationHandler m_handler;
  private final String m_mapping;

  Annotate(AnnotationHandler handler, String mapping)
  {
    m_handler = handler;
    m_mapping = mapping;
  }

  public static void main(String[] args) throws Exception
  {
    Status.initStatus(msg -> System.err.println(msg));
    AnnotationHandler handler = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
    // Only the first argument is required; without a second, m_mapping is null and nothing is
    // uploaded.
    handler.parseMedia(new File(args[0]).toURI().toURL().toString(), new Annotate(handler, args.length > 1 ? args[1] : null));
  }

  public void parsePerformed(Annotation ann)
  {
    if (m_handler.isExtractable(ann))
      m_handler.extractMedia(ann, this);
    PrintWriter out = new PrintWriter(System.out);
    try
    {
      m_handler.exportToXML(out, ann);
    }
    catch (IOException e)
    {
      // errorOccured exits the JVM here, so a failed export never reaches the flush or the insert.
      errorOccured(ann, e);
    }
    // Flushed, not closed, so System.out itself is left open.
    out.flush();
    if (m_mapping != null)
      m_handler.insertMedia(ann, new OrdFileMapping(m_mapping), this);
  }

  public void extractionPerformed(Annotation ann) { }

  public void insertionPerformed(Annotation ann, Connection conn)
  {
    try
    {
      conn.commit();
      conn.close();
      System.err.println("Inserted and committed.");
    }
    catch (Exception e)
    {
      errorOccured(ann, e);
    }
  }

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
