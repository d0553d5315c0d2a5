/*
 * Calls the static AnnCltInServer procedures with the argument shapes the database uses: media in
 * a BLOB or BFILE, and each OUT value as a one-element array whose slot 0 the procedure fills.
 * Tests either set a mime type first, or leave it null and read back the mime type the procedure
 * writes. Results come from slot 0, the XML from the CLOB in xmlClob, and failures from errorCode
 * and stackTrace. JUnit creates a fresh instance for each test method by default, so the arrays
 * start empty in each test.
 */
package oracle.ord.media.annotator.servclt;

import static oracle.ord.media.annotator.Samples.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import oracle.ord.media.annotator.io.SeekableBFILE;
import oracle.ord.media.annotator.io.SeekableBLOB;
import oracle.ord.media.annotator.io.SeekableInput;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.junit.jupiter.api.Test;

/** The in-database procedures, called as the database calls them. */
public class AnnCltInServerTest
{
  private final String[] mimeType = new String[1], formatCode = new String[1], encoding = new String[1],
    stackTrace = new String[1], compressionType = new String[1];
  /**
   * xmlClob starts with an empty CLOB for the procedure to write into, while clob starts with a
   * null slot.
   */
  private final CLOB[] clob = new CLOB[1], xmlClob = { new CLOB() };
  private final Integer[] errorCode = new Integer[1], width = new Integer[1], height = new Integer[1],
    reserved = new Integer[1], frameRate = new Integer[1], duration = new Integer[1],
    frameCount = new Integer[1], depth = new Integer[1], bitRate = new Integer[1], channels = new Integer[1],
    sampleRate = new Integer[1], bitsPerSample = new Integer[1];

  private static BLOB blob(String name) throws Exception
  {
    return new BLOB(Files.readAllBytes(file(name).toPath()));
  }

  private String xml() throws Exception
  {
    // CLOB positions start at 1. The length is cast to int, which limits this read to 2^31 - 1
    // characters.
    return xmlClob[0].getSubString(1, (int)xmlClob[0].length());
  }

  @Test
  public void videoFromBlobWithMimeType() throws Exception
  {
    mimeType[0] = "video/quicktime";
    AnnCltInServer.getOrdVideoAttributes(blob("one_sample_per_chunk.mov"), mimeType, formatCode, clob, width,
      height, reserved, frameRate, duration, frameCount, encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
    // The stack trace is the failure message, so an unexpected error shows its cause.
    assertNull(errorCode[0], stackTrace[0]);
    assertEquals("MOOV", formatCode[0]);
    assertEquals(160, width[0]);
    assertEquals(120, height[0]);
    // These values agree: 30 frames at 30 frames per second give a duration of 1 second.
    assertEquals(30, frameRate[0]);
    assertEquals(1, duration[0]);
    assertEquals(30, frameCount[0]);
    assertEquals(24, depth[0]);
    assertTrue(xml().contains("<TEXT_FONTNAME dt=\"java.lang.String\"><![CDATA[Helvetica]]>"), xml());
  }

  @Test
  public void videoFromBfileFindsItsParser() throws Exception
  {
    AnnCltInServer.getOrdVideoAttributes(new BFILE(file("video_audio.avi")), mimeType, formatCode, clob, width,
      height, reserved, frameRate, duration, frameCount, encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
    assertNull(errorCode[0], stackTrace[0]);
    assertEquals("video/x-msvideo", mimeType[0]);
    assertEquals("AVI", formatCode[0]);
    assertEquals(320, width[0]);
    assertEquals(240, height[0]);
    assertEquals(25, frameRate[0]);
    // 250 frames at 25 frames per second give 10 seconds.
    assertEquals(10, duration[0]);
    assertEquals(250, frameCount[0]);
    assertEquals("cvid", encoding[0]);
    assertTrue(xml().startsWith("<?xml"));
  }

  @Test
  public void audioFromBlob() throws Exception
  {
    mimeType[0] = "audio/x-wav";
    AnnCltInServer.getOrdAudioAttributes(blob("pcm_stereo_info.wav"), mimeType, formatCode, clob, encoding,
      channels, sampleRate, bitsPerSample, compressionType, duration, xmlClob, errorCode, stackTrace);
    assertNull(errorCode[0], stackTrace[0]);
    assertEquals("WAVE", formatCode[0]);
    assertEquals("MS_PCM", encoding[0]);
    assertEquals(2, channels[0]);
    assertEquals(44100, sampleRate[0]);
    assertEquals(16, bitsPerSample[0]);
  }

  @Test
  public void audioFromBfileFindsItsParser() throws Exception
  {
    AnnCltInServer.getOrdAudioAttributes(new BFILE(file("layer2.mp2")), mimeType, formatCode, clob, encoding,
      channels, sampleRate, bitsPerSample, compressionType, duration, xmlClob, errorCode, stackTrace);
    assertNull(errorCode[0], stackTrace[0]);
    assertEquals("audio/mpeg", mimeType[0]);
    assertEquals("MPGA", formatCode[0]);
    assertEquals("LAYER2", compressionType[0]);
    assertEquals(2, channels[0]);
    assertEquals(44100, sampleRate[0]);
    assertEquals(2, duration[0]);
  }

  @Test
  public void lobReadsEndWithMinusOne() throws Exception
  {
    byte[] buf = new byte[2048];
    for (SeekableInput in : new SeekableInput[] { new SeekableBLOB(blob("pcm_mono.wav")),
                                                  new SeekableBFILE(new BFILE(file("pcm_mono.wav"))) })
    {
      // The 2048-byte buffer is larger than the 1644 bytes the first read returns, so the second
      // read starts at the end and must return -1, not 0.
      assertEquals(1644, in.read(buf, 0, buf.length));
      assertEquals(-1, in.read(buf, 0, buf.length));
    }
  }

  @Test
  public void notMediaReturnsTheErrorCode() throws Exception
  {
    AnnCltInServer.getOrdVideoAttributes(blob("notmedia.wav"), mimeType, formatCode, clob, width, height,
      reserved, frameRate, duration, frameCount, encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
    // With no mime type given, no parser accepts the bytes, which maps to the
    // unsupported-or-corrupted code.
    assertEquals(AnnCltInServer.I_ERROR_UNSUP_CORRUPTED_INPUT_FORMAT, errorCode[0]);
    assertTrue(stackTrace[0].contains("NoValidParserFoundException"), stackTrace[0]);

    // The arrays are reused here. Naming a wave mime type turns the failure into a mismatch
    // between the declared type and the content, which maps to the invalid-format code.
    mimeType[0] = "audio/x-wav";
    AnnCltInServer.getOrdAudioAttributes(new BFILE(file("notmedia.wav")), mimeType, formatCode, clob, encoding,
      channels, sampleRate, bitsPerSample, compressionType, duration, xmlClob, errorCode, stackTrace);
    assertEquals(AnnCltInServer.I_ERROR_INVAL_INPUT_FORMAT, errorCode[0]);
    assertTrue(stackTrace[0].contains("InconsistentMimeTypeException"), stackTrace[0]);
    // A failed call must leave the channel count unset.
    assertNull(channels[0]);
  }
}
