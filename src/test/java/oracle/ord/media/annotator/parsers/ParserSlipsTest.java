/*
 * Parses sample files, and files built on the fly, whose layout once led to wrong values or
 * failures, and pins the correct results. Some tests read samples through parse. Others derive
 * variants from a sample's bytes, or write images with ImageIO into a JUnit temporary directory,
 * and then read them with parseFile, which also fails the test if the handler reports an error.
 * QuickTime and JPEG variants are made by splicing bytes with concat and patching length fields,
 * so the surrounding structure still adds up.
 */
package oracle.ord.media.annotator.parsers;

import static oracle.ord.media.annotator.Samples.child;
import static oracle.ord.media.annotator.Samples.file;
import static oracle.ord.media.annotator.Samples.handler;
import static oracle.ord.media.annotator.Samples.parse;
import static oracle.ord.media.annotator.Samples.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import oracle.ord.media.annotator.Samples;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Values of valid files that the parsers once got wrong or failed on. */
public class ParserSlipsTest
{
  @Test
  public void audio() throws Exception
  {
    Annotation au = parse("pcm16_hdr24.au");   // no annotation bytes after the 24-byte header
    assertEquals(8000, au.getAttribute("AUDIO_SAMPLE_RATE"));
    // Nothing follows the header, so the attribute must be absent altogether; even an empty string
    // fails assertNull.
    assertNull(au.getAttribute("MEDIA_USER_DATA"));
    Annotation avi = parse("video_audio.avi");
    assertEquals(25L, child(avi, "VideoAnn").getAttribute("VIDEO_FRAME_RATE"));
    assertEquals(230400L, child(avi, "VideoAnn").getAttribute("MEDIA_SIZE"));   // 320x240x24 bits, not the header's 40
    assertEquals(22050, child(avi, "AudioAnn").getAttribute("AUDIO_SAMPLE_RATE"));
  }

  @Test
  public void quickTime(@TempDir Path dir) throws Exception
  {
    assertEquals(30L, child(parse("audio_track_first.mov"), "VideoAnn").getAttribute("VIDEO_FRAME_RATE"));

    // The same Samples object is passed to parseMedia and then to extractMedia, and its parsed and
    // error fields are read afterwards. The text samples checked below are therefore expected only
    // after the extract step.
    AnnotationHandler h = handler();
    Samples s = new Samples();
    h.parseMedia(url("video_audio_text.mov"), s);   // two samples in the first chunk
    h.extractMedia(s.parsed, s);
    // Checked after both calls, so an error recorded by either one fails here.
    assertNull(s.error);
    List<Object> texts = new ArrayList<Object>();
    // getSubAnnotations gives an Enumeration; Collections.list copies it in order, so the List
    // comparison below also checks sample order.
    for (Object sample : Collections.list(child(s.parsed, "TextAnn").getSubAnnotations()))
      texts.add(((Annotation)sample).getAttribute("TEXTSAMPLE_VALUE"));
    assertEquals(List.of("Hello", "World!", "Third"), texts);

    // a font table after the text sample description's two colours, as QuickTime writers add one
    ByteBuffer mov = ByteBuffer.wrap(Files.readAllBytes(file("video_audio_text.mov").toPath()));
    // Begins with its own size as a big-endian int, 22, equal to ftab.length, so the inserted
    // atom's declared size matches its bytes.
    byte[] ftab = { 0, 0, 0, 22, 'f', 't', 'a', 'b', 0, 1, 0, 1, 9, 'H', 'e', 'l', 'v', 'e', 't', 'i', 'c', 'a' };
    // Each offset holds a 32-bit atom size, read and written big-endian, which is ByteBuffer's
    // default order. Adding 22 to each one lets every enclosing atom cover the inserted bytes.
    for (int atom : new int[] { 20, 1151, 1251, 1324, 1433, 1441, 1457 })   // moov to the text sample description
      mov.putInt(atom, mov.getInt(atom) + ftab.length);
    Path withFtab = dir.resolve("ftab.mov");
    // mov.array() is the same array the putInt calls patched. ftab goes in at byte 1525, and every
    // later byte shifts by 22.
    Files.write(withFtab, concat(Arrays.copyOf(mov.array(), 1525), ftab, Arrays.copyOfRange(mov.array(), 1525, mov.capacity())));
    // Only a successful parse and the movie title are checked, not the font table's contents.
    assertEquals("My Title", parseFile(withFtab).getAttribute("MEDIA_TITLE"));
  }

  @Test
  public void mpegAudioWithoutTag() throws Exception
  {
    Annotation mp3 = parse("layer3.mp3");
    assertEquals("LAYER3", mp3.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
    assertEquals(128000L, mp3.getAttribute("MEDIA_BITRATE"));
    assertEquals(41700L, mp3.getAttribute("MEDIA_SIZE"));
  }

  @Test
  public void bmpRunLength8() throws Exception
  {
    assertEquals("BCA_RLE8", parse("rle8.bmp").getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
  }

  @Test
  public void imagesWrittenOtherwise(@TempDir Path dir) throws Exception
  {
    // Writes a 7 by 5 RGB image in two ways. The first is a top-down BMP, whose header stores a
    // negative height, so the parser must still report 5 and not -5.
    BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
    ImageWriter bmp = ImageIO.getImageWritersByFormatName("bmp").next();
    BMPImageWriteParam topDown = (BMPImageWriteParam)bmp.getDefaultWriteParam();
    topDown.setTopDown(true);
    assertEquals(5L, parseFile(write(dir.resolve("top_down.bmp"), bmp, topDown, image)).getAttribute("IMAGE_HEIGHT"));
    ImageWriter jpeg = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam progressive = jpeg.getDefaultWriteParam();
    // MODE_DEFAULT asks the writer for its default progression, which makes the JPEG progressive
    // (SOF2) instead of baseline.
    progressive.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
    Annotation sof2 = parseFile(write(dir.resolve("progressive.jpg"), jpeg, progressive, image));
    assertEquals(7L, sof2.getAttribute("IMAGE_WIDTH"));
    assertEquals(5L, sof2.getAttribute("IMAGE_HEIGHT"));

    byte[] jfif = Files.readAllBytes(file("iptc.jpg").toPath());
    // Bytes 4 and 5 hold the big-endian length of the segment after SOI. That length counts its
    // own two bytes, so 4 + length is where the next segment starts; a length of 16 gives 20.
    int app0End = 4 + ((jfif[4] & 0xFF) << 8 | jfif[5] & 0xFF);
    // The length 10 covers its own two bytes plus the eight after them, so with the two-byte
    // marker the segment is 12 bytes, exactly jfxx.length.
    byte[] jfxx = { (byte)0xFF, (byte)0xE0, 0, 10, 'J', 'F', 'X', 'X', 0, 0x13, 0, 0 };   // empty thumbnail
    Path withJfxx = dir.resolve("jfxx.jpg");
    // Inserts the extension segment right after the first APP0 segment, leaving all later segments
    // unchanged behind it.
    Files.write(withJfxx, concat(Arrays.copyOf(jfif, app0End), jfxx, Arrays.copyOfRange(jfif, app0End, jfif.length)));
    Annotation ext = parseFile(withJfxx);
    assertEquals(17L, ext.getAttribute("IMAGE_WIDTH"));
    assertEquals(300.0, ext.getAttribute("IMAGE_HORIZONTAL_RES"));

    // IPTC date (2:55) and time (2:60) datasets of six bytes: CCYYMM, and HHMMSS without a zone
    for (byte[] dataset : new byte[][] { { 0x1C, 2, 55, 0, 8 }, { 0x1C, 2, 60, 0, 11 } })
    {
      // Re-read on each pass, so each written file has exactly one dataset changed.
      byte[] iptc = Files.readAllBytes(file("iptc.jpg").toPath());
      int at = indexOf(iptc, dataset);
      // Byte at + 4 is the low byte of the dataset's two-byte length, so 8 or 11 becomes 6. The
      // file keeps its size, and the test only checks that parsing still yields the object name.
      iptc[at + 4] = 6;
      Path shortened = dir.resolve("iptc" + dataset[2] + ".jpg");
      Files.write(shortened, iptc);
      assertEquals("Object Name", child(parseFile(shortened), "IptcIimAnn").getAttribute("IIM_OBJECT_NAME"));
    }
  }

  /**
   * The try-with-resources block closes the output stream before the path is returned, so the file
   * is complete when it is parsed. The image is written with no stream metadata, thumbnails or
   * image metadata.
   */
  private static Path write(Path path, ImageWriter writer, ImageWriteParam param, BufferedImage image) throws Exception
  {
    try (ImageOutputStream out = ImageIO.createImageOutputStream(path.toFile()))
    {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
    }
    return path;
  }

  /**
   * Passes the file as a URL string, as the handler's parseMedia takes for samples. The message
   * supplier runs only when the assertion fails, so s.error.toString() is never called on null.
   */
  private static Annotation parseFile(Path path) throws Exception
  {
    Samples s = new Samples();
    handler().parseMedia(path.toUri().toURL().toString(), s);
    assertNull(s.error, () -> s.error.toString());
    return s.parsed;
  }

  private static byte[] concat(byte[]... parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts)
      out.writeBytes(part);
    return out.toByteArray();
  }

  /**
   * Returns the first offset where part matches. The bound i + part.length <= data.length keeps
   * each range inside data. An AssertionError fails the test if the sample lacks the dataset.
   */
  private static int indexOf(byte[] data, byte[] part)
  {
    for (int i = 0; i + part.length <= data.length; i++)
      if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
        return i;
    throw new AssertionError("not found");
  }
}
