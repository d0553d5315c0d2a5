/*
 * Checks that edited configuration is written where it is read back: preferences, the MIME maps
 * and annotation descriptors go to files under a temporary ANN_HOME holding a copy of lib/, and a
 * descriptor changed on disk is reloaded by the handler. Because home is static, every test in the
 * class works on the same copy, so edits from one test stay visible to the next. The last test
 * launches a shell script as the player and reads back the arguments it received.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.Samples.handler;
import static oracle.ord.media.annotator.Samples.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import oracle.ord.media.annotator.Samples;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.MimeTypeMap;
import oracle.ord.media.annotator.utils.Preferences;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving edited configuration where it is read, reloading descriptors, launching players. */
public class ConfigurationTest
{
  @TempDir
  static Path home;

  /** A copy of lib/ as ANN_HOME, set before the storage system is first made. */
  @BeforeAll
  public static void copyLib() throws Exception
  {
    try (Stream<Path> files = Files.walk(Path.of("lib")))
    {
      // Files.walk also yields directories; only regular files are copied, keeping their lib/
      // relative path under home.
      for (Path p : (Iterable<Path>)files::iterator)
        if (Files.isRegularFile(p))
        {
          Files.createDirectories(home.resolve(p).getParent());
          Files.copy(p, home.resolve(p));
        }
    }
    System.setProperty("ANN_HOME", home.toString());
  }

  @Test
  public void preferencesAreSavedWhereTheyAreRead() throws Exception
  {
    handler();
    Preferences.getPrefs().setProperty(Preferences.SZ_CONN_SERVICE, "XE");
    Preferences.getPrefs().setProperty(Preferences.SZ_USE_HTTP_PROXY, "true");
    Preferences.getPrefs().setProperty(Preferences.SZ_HTTP_PROXY_SRVR, "localhost");
    Preferences.getPrefs().setProperty(Preferences.SZ_HTTP_PROXY_PORT, "3128");
    Preferences.getPrefs().saveToFile();
    // Cleared so the check below proves that reloading the preferences sets proxyHost from the
    // saved proxy settings.
    System.getProperties().remove("proxyHost");
    // In memory the password is still ORDMEDIA, but after reloading from the saved file it reads
    // as empty.
    assertEquals("ORDMEDIA", Preferences.getPrefs().getProperty(Preferences.SZ_CONN_PASSWORD));
    Preferences.initPreferences();
    assertEquals("XE", Preferences.getPrefs().getProperty(Preferences.SZ_CONN_SERVICE));
    assertEquals("", Preferences.getPrefs().getProperty(Preferences.SZ_CONN_PASSWORD));
    assertEquals("localhost", System.getProperty("proxyHost"));
  }

  @Test
  public void mimeMapAndMimeTypesAreSavedWhereTheyAreRead() throws Exception
  {
    handler();
    MimeMap map = new MimeMap();
    // Arguments are the MIME type, annotation name, parser name and player command; the getters on
    // back read the parser and player again.
    map.setMimeMap("audio/x-test", "AudioAnn", "au", "play -q");
    map.saveMIMEMappings();
    MimeMap back = new MimeMap();
    assertEquals("au", back.getParserName("audio/x-test"));
    assertEquals("play -q", back.getPlayerName("audio/x-test"));
    // Entries copied from lib/ survive the save, and video/quicktime has no player.
    assertEquals("mov", back.getParserName("video/quicktime"));
    assertNull(back.getPlayerName("video/quicktime"));

    MimeTypeMap types = new MimeTypeMap();
    types.setExtensions("audio/x-test", "tst");
    types.saveMimeTypeMap();
    MimeTypeMap typesBack = new MimeTypeMap();
    assertEquals("audio/x-test", typesBack.getContentTypeFor("clip.tst"));
    assertEquals("video/quicktime", typesBack.getContentTypeFor("clip.mov"));
  }

  @Test
  public void descriptorsAreSavedAndReloadedWhenChangedOnDisk() throws Exception
  {
    AnnotationHandler h = handler();
    File file = home.resolve("lib/descriptors/annotations/SampleAnn.xml").toFile();
    String xml = Files.readString(file.toPath()).replace("</AttributeType>",
      "</AttributeType><AttributeTypePattern>H:mm &lt;é &amp; è></AttributeTypePattern>");
    // Deleting first means saveDescriptor must create the file that the next descriptor is read
    // from.
    assertTrue(file.delete());
    // The bytes are ISO-8859-1, and the entities must read back as "<" and "&" with the accented
    // letters intact.
    new AnnotationDesc(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))).saveDescriptor();
    AnnotationDesc back = new AnnotationDesc(new FileInputStream(file));
    assertEquals("SampleAnn", back.getProperty("Name"));
    assertEquals("H:mm <é & è>", back.getAttributeDesc("SAMPLE_TIMESTAMP").getProperty("AttributeTypePattern"));

    assertNull(h.createAnnotationByName("ImageAnn").getDescriptor().getAttributeDesc("IMAGE_NOTE"));
    File image = home.resolve("lib/descriptors/annotations/ImageAnn.xml").toFile();
    Files.writeString(image.toPath(), Files.readString(image.toPath()).replace("</AttributeDescriptors>",
      "<AttributeDescriptor><AttributeProperties><AttributeName>IMAGE_NOTE</AttributeName>"
      + "<AttributeType>java.lang.String</AttributeType></AttributeProperties></AttributeDescriptor>"
      + "</AttributeDescriptors>"));
    // Moves the modification time 2000 ms later so the edited file reads as newer, which leads the
    // next createAnnotationByName to reload it.
    image.setLastModified(image.lastModified() + 2000);
    assertNotNull(h.createAnnotationByName("ImageAnn").getDescriptor().getAttributeDesc("IMAGE_NOTE"));
  }

  @Test
  public void playsThroughAPlayerCommandWithArguments() throws Exception
  {
    AnnotationHandler h = handler();
    Samples s = new Samples();
    h.parseMedia(url("pcm_mono.wav"), s);
    // With no player for this type, playMedia reports a warning, not an error.
    h.playMedia(s.parsed, s);
    assertInstanceOf(AnnotationHandlerException.class, s.warning);

    Path script = home.resolve("player.sh"), record = home.resolve("played.txt");
    Files.writeString(script, "echo \"$@\" > " + record + "\n");
    // The handler runs the command with the media file's canonical path appended after "-q", as
    // the record shows.
    h.getMimeMap().setMimeMap("audio/x-wav", "AudioAnn", "iff", "sh " + script + " -q");
    Samples played = new Samples();
    h.playMedia(s.parsed, played);
    assertNull(played.error);
    // Polls up to 100 × 50 ms for the script's output, then waits 100 ms more for the write to
    // finish.
    for (int i = 0; i < 100 && !Files.exists(record); i++)
      Thread.sleep(50);
    Thread.sleep(100);
    assertEquals("-q " + new File("src/test/resources/media/pcm_mono.wav").getCanonicalPath(),
                 Files.readString(record).trim());
  }
}
