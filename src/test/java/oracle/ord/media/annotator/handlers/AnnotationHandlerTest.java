/*
 * Exercises AnnotationHandler end to end on the sample media: asynchronous parsing tracked by its
 * task monitor, parsing a stream of a given MIME type, QuickTime text sample extraction and its
 * Swing rendering, an XML export and import round trip, the annotation and parser catalogs, and
 * failures reported through errorOccured. Each test gets the media and a fresh handler through
 * Samples, which records what the listener hears.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.Samples.child;
import static oracle.ord.media.annotator.Samples.file;
import static oracle.ord.media.annotator.Samples.handler;
import static oracle.ord.media.annotator.Samples.parse;
import static oracle.ord.media.annotator.Samples.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.ord.media.annotator.Samples;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.TextSampleAnn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AnnotationHandlerTest
{
  @Test
  public void parsesAsynchronouslyUntilTheMonitorIsDone() throws Exception
  {
    // Called only so Status is initialized before the asynchronous handler is built; the
    // synchronous handler it returns is dropped.
    handler();
    AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_ASYNCH);
    Samples s = new Samples();
    AnnTaskMonitor monitor = h.parseMedia(url("pcm_stereo_info.wav"), s);
    assertNotNull(monitor);
    assertTrue(s.done.await(20, TimeUnit.SECONDS));
    // The latch can release before the monitor reports done, so this polls up to 200 × 50 ms, ten
    // seconds.
    for (int i = 0; i < 200 && !monitor.isDone(); i++)
      Thread.sleep(50);
    assertTrue(monitor.isDone());
    assertNull(s.error);
    assertEquals(2, s.parsed.getAttribute("AUDIO_NUM_CHANNELS"));
  }

  @Test
  public void parsesAStreamOfAGivenMimeType() throws Exception
  {
    Samples s = new Samples();
    try (InputStream in = new FileInputStream(file("layer2.mp2")))
    {
      // The handler from handler() is synchronous, so parsing finishes before try-with-resources
      // closes the stream.
      handler().parseMedia(in, "audio/mpeg", s);
    }
    assertNull(s.error);
    assertEquals("LAYER2", s.parsed.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
    assertEquals(44100, s.parsed.getAttribute("AUDIO_SAMPLE_RATE"));
    assertEquals("audio/mpeg", s.parsed.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
  }

  @Test
  public void extractsQuickTimeTextSamples() throws Exception
  {
    AnnotationHandler h = handler();
    Samples s = new Samples();
    h.parseMedia(url("one_sample_per_chunk.mov"), s);
    assertTrue(h.isExtractable(s.parsed));
    h.extractMedia(s.parsed, s);
    assertNull(s.error);
    Annotation text = child(s.parsed, "TextAnn");
    List subs = Collections.list(text.getSubAnnotations());
    assertEquals(3, subs.size());
    String[] values = { "Hello", "World!", "Third" };
    for (int i = 0; i < 3; i++)
    {
      TextSampleAnn sample = (TextSampleAnn)subs.get(i);
      assertEquals(values[i], sample.getAttribute("TEXTSAMPLE_VALUE"));
      // Samples are 200 ms apart: i of 0, 1 and 2 give "0:00:00.0", "0:00:00.200" and
      // "0:00:00.400".
      assertEquals("0:00:00." + i * 200, sample.getAttribute("SAMPLE_TIMESTAMP").toString());
      // The sample's component holds a scroll pane whose view is a text area showing the sample
      // text.
      JScrollPane scroll = (JScrollPane)sample.getSample(200, 50).getComponent(0);
      assertEquals(values[i], ((JTextArea)scroll.getViewport().getView()).getText());
      // A 1×1 image supplies a Graphics for font measuring without any window.
      assertTrue(sample.getHeight(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()) > 0);
    }
  }

  @Test
  public void exportedXmlImportsBackToTheSameTree(@TempDir Path dir) throws Exception
  {
    AnnotationHandler h = handler();
    Annotation ann = parse("one_sample_per_chunk.mov");
    // Adds a Date attribute so the round trip also covers date values.
    ann.setAttribute("MEDIA_CREATION_TIME", new GregorianCalendar(2020, 5, 1, 12, 30).getTime());
    StringWriter xml = new StringWriter();
    h.exportToXML(xml, ann);
    Annotation back = h.importFromXML(new StringReader(xml.toString()));
    assertSameTree(ann, back);
    StringWriter again = new StringWriter();
    h.exportToXML(again, back);
    // Re-exporting the imported tree must give identical text, which the string comparison in
    // assertSameTree alone would not prove.
    assertEquals(xml.toString(), again.toString());

    Writer closed = new FileWriter(dir.resolve("closed.xml").toFile());
    closed.close();
    // A closed FileWriter throws on write, and exportToXML must pass that IOException to the
    // caller.
    assertThrows(IOException.class, () -> h.exportToXML(closed, ann));
  }

  /**
   * Compares names, then each attribute of a by string form, then sub-annotations in order,
   * recursing; attributes that only b has are not checked.
   */
  private static void assertSameTree(Annotation a, Annotation b)
  {
    assertEquals(a.getName(), b.getName());
    for (Enumeration e = a.getAttributes(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      Object value = a.getAttribute(name);
      // String.valueOf turns a value missing from b into "null", so the comparison fails instead
      // of throwing.
      if (value != null)
        assertEquals(value.toString(), String.valueOf(b.getAttribute(name)), a.getName() + "." + name);
    }
    List as = Collections.list(a.getSubAnnotations()), bs = Collections.list(b.getSubAnnotations());
    assertEquals(as.size(), bs.size());
    for (int i = 0; i < as.size(); i++)
      assertSameTree((Annotation)as.get(i), (Annotation)bs.get(i));
  }

  @Test
  public void listsNamesAndCreatesAnnotationsByName() throws Exception
  {
    AnnotationHandler h = handler();
    List annotations = Collections.list(h.getAnnotationNames());
    // containsAll tests a subset, so further names in the catalogs do not fail the test.
    assertTrue(annotations.containsAll(List.of("MediaAnn", "MovieAnn", "AudioAnn", "TextSampleAnn", "IptcIimAnn")));
    List parsers = Collections.list(h.getParserNames());
    assertTrue(parsers.containsAll(List.of("au", "iff", "mov", "mp4", "jpg")));
    Annotation ann = h.createAnnotationByName("TextSampleAnn");
    assertInstanceOf(TextSampleAnn.class, ann);
    assertTrue(ann.isDescendentOf("MediaAnn"));
  }

  @Test
  public void cdUrlsReportTheirTrackAsContentType() throws Exception
  {
    Samples s = new Samples();
    // Track 3 of the cd URL shows in the error message as the content type "audio/x-cd-3".
    handler().parseMedia("cd:/dev/cdrom#3", s);
    assertInstanceOf(AnnotationHandlerException.class, s.error);
    assertTrue(s.error.getMessage().contains("audio/x-cd-3"), s.error.getMessage());
  }

  @Test
  public void inputsThatCannotBeHandledEndInErrorOccured(@TempDir Path dir) throws Exception
  {
    // A zero-byte file with a .wav name, beside a sample whose content is not media.
    Path empty = Files.createFile(dir.resolve("empty.wav"));
    String[] urls = { url("notmedia.wav"), empty.toUri().toURL().toString() };
    for (String u : urls)
    {
      Samples s = new Samples();
      handler().parseMedia(u, s);
      assertInstanceOf(AnnotationHandlerException.class, s.error, u);
      assertNull(s.parsed);
    }
    Samples s = new Samples();
    // Sixteen zero bytes under an unknown MIME type also end in errorOccured with nothing parsed.
    handler().parseMedia(new ByteArrayInputStream(new byte[16]), "application/x-unknown", s);
    assertInstanceOf(AnnotationHandlerException.class, s.error);
    assertNull(s.parsed);
  }
}
