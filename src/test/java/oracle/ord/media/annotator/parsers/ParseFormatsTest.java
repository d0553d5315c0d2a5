/*
 * Parses one sample file per media format and compares chosen attributes of the resulting
 * annotation tree with the values each sample holds. Each test calls parse on a sample name, may
 * step down with child to a sub-annotation such as VideoAnn or AudioAnn, and passes the result to
 * check with alternating attribute names and expected values. Expected values are written with the
 * exact boxed type the parser must store, because check compares with equals.
 */
package oracle.ord.media.annotator.parsers;

import static oracle.ord.media.annotator.Samples.child;
import static oracle.ord.media.annotator.Samples.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.ord.media.annotator.annotations.Annotation;

import org.junit.jupiter.api.Test;

/** One parse per format of the mime map, checked against the samples' facts. */
public class ParseFormatsTest
{
  /**
   * Takes names at even positions and expected values at the following odd positions. The failure
   * message joins the annotation name and the attribute, e.g. VideoAnn.VIDEO_SRC_WIDTH, so a
   * failing pair is easy to find.
   */
  private static void check(Annotation ann, Object... namesAndValues)
  {
    // Steps by two. With an odd-length list the last name has no value, so reading i + 1 throws
    // ArrayIndexOutOfBoundsException rather than skipping the name.
    for (int i = 0; i < namesAndValues.length; i += 2)
      assertEquals(namesAndValues[i + 1], ann.getAttribute((String)namesAndValues[i]),
                   ann.getName() + "." + namesAndValues[i]);
  }

  @Test
  public void au() throws Exception
  {
    check(parse("pcm16_hdr28.au"), "MEDIA_SOURCE_FILE_FORMAT_CODE", "AUFF", "AUDIO_SAMPLE_RATE", 8000,
          "AUDIO_NUM_CHANNELS", 1, "AUDIO_BITS_PER_SAMPLE", 16, "MEDIA_USER_DATA", "hi");
  }

  @Test
  public void wave() throws Exception
  {
    check(parse("pcm_stereo_info.wav"), "MEDIA_SOURCE_FILE_FORMAT_CODE", "WAVE", "MEDIA_FORMAT_ENCODING_CODE", "MS_PCM",
          "AUDIO_SAMPLE_RATE", 44100, "AUDIO_NUM_CHANNELS", 2, "AUDIO_BITS_PER_SAMPLE", 16, "MEDIA_TITLE", "Title");
  }

  @Test
  public void aiff() throws Exception
  {
    check(parse("pcm_stereo.aiff"), "MEDIA_SOURCE_FILE_FORMAT_CODE", "AIFF", "AUDIO_SAMPLE_RATE", 44100,
          "AUDIO_NUM_CHANNELS", 2, "AUDIO_BITS_PER_SAMPLE", 16, "MEDIA_TITLE", "Nm", "AUDIO_ARTIST", "Auth",
          "MEDIA_COPYRIGHT", "C1");
  }

  @Test
  public void avi() throws Exception
  {
    Annotation ann = parse("video_audio.avi");
    check(ann, "MEDIA_SOURCE_FILE_FORMAT_CODE", "AVI", "MEDIA_AUTHORING_TOOL", "gen");
    // Dimensions are written as 320L because assertEquals on Objects uses equals, and Long 320
    // never equals Integer 320. Channel counts and bit depths below are plain Integer literals.
    check(child(ann, "VideoAnn"), "VIDEO_SRC_WIDTH", 320L, "VIDEO_SRC_HEIGHT", 240L,
          "MEDIA_FORMAT_ENCODING_CODE", "cvid", "MEDIA_TITLE", "video");
    check(child(ann, "AudioAnn"), "AUDIO_NUM_CHANNELS", 1, "AUDIO_BITS_PER_SAMPLE", 16, "MEDIA_TITLE", "audio");
  }

  @Test
  public void realMedia() throws Exception
  {
    Annotation ann = parse("video_audio.rm");
    check(ann, "MEDIA_SOURCE_FILE_FORMAT_CODE", "RMFF", "MEDIA_TITLE", "T", "MEDIA_CREDITS", "Au",
          "MEDIA_COPYRIGHT", "(c)", "MEDIA_USER_DATA", "cmt", "MEDIA_BITRATE", 1500L);
    check(child(ann, "VideoAnn"), "VIDEO_SRC_WIDTH", 176L, "VIDEO_SRC_HEIGHT", 144L, "MEDIA_TITLE", "Video Stream");
    check(child(ann, "AudioAnn"), "MEDIA_TITLE", "Audio Stream");
  }

  @Test
  public void quickTime() throws Exception
  {
    Annotation ann = parse("one_sample_per_chunk.mov");
    // 600f boxes to Float, so a timescale stored as Double or Long would fail even though the
    // number is the same.
    check(ann, "MEDIA_SOURCE_FILE_FORMAT_CODE", "MOOV", "MEDIA_TITLE", "My Title", "MEDIA_TIMESCALE", 600f);
    check(child(ann, "VideoAnn"), "VIDEO_SRC_WIDTH", 160L, "VIDEO_SRC_HEIGHT", 120L, "VIDEO_DEPTH", 24,
          "MEDIA_FORMAT_ENCODING", "Test codec", "MEDIA_LANGUAGE", "English");
    check(child(ann, "AudioAnn"), "AUDIO_NUM_CHANNELS", 2, "AUDIO_SAMPLE_RATE", 44100, "MEDIA_LANGUAGE", "eng");
    check(child(ann, "TextAnn"), "TEXT_FONTNAME", "Helvetica", "TEXT_ALIGN", "Centered");
    // The text box is compared through its toString form, so only its rendering as four
    // comma-separated numbers is fixed, not its type.
    assertEquals("10,20,220,110", child(ann, "TextAnn").getAttribute("TEXT_DEF_BOX").toString());
  }

  @Test
  public void mp4Audio() throws Exception
  {
    Annotation ann = parse("aac_audio.mp4");
    check(ann, "MEDIA_SOURCE_FILE_FORMAT_CODE", "MP4", "MEDIA_TIMESCALE", 1000f);
    check(child(ann, "Mp4AudioAnn"), "AUDIO_NUM_CHANNELS", 2, "AUDIO_SAMPLE_RATE", 44100, "MP4_ES_ID", 1,
          "MEDIA_MAX_BITRATE", 128000, "MEDIA_AVG_BITRATE", 96000, "MP4_AUDIO_OBJECT_TYPE", "AAC LC",
          "MEDIA_SAMPLE_COUNT", 441, "MEDIA_LANGUAGE", "eng");
  }

  @Test
  public void mp4Visual() throws Exception
  {
    // Only the Mp4VideoAnn child is checked; no top-level attribute of this sample is asserted.
    check(child(parse("mpeg4_visual.mp4"), "Mp4VideoAnn"), "VIDEO_SRC_WIDTH", 176L, "VIDEO_SRC_HEIGHT", 144L,
          "VIDEO_FRAME_RATE", 30L, "MEDIA_SAMPLE_COUNT", 300, "MP4_VIDEO_OBJECT_TYPE", "Simple Object Type");
  }

  @Test
  public void threeGpp() throws Exception
  {
    Annotation ann = parse("h263_amr.3gp");
    check(ann, "MEDIA_SOURCE_FILE_FORMAT_CODE", "3GP");
    // Frame rate is a Long while sample count is an Integer, and both types must match for the
    // check to pass.
    check(child(ann, "Mp4VideoAnn"), "MEDIA_FORMAT_ENCODING_CODE", "H263", "VIDEO_FRAME_RATE", 15L,
          "MEDIA_SAMPLE_COUNT", 150);
    check(child(ann, "Mp4AudioAnn"), "MEDIA_FORMAT_ENCODING_CODE", "SAMR", "MEDIA_SAMPLE_COUNT", 500,
          "MEDIA_TIMESCALE", 8000f);
  }

  @Test
  public void mpegVideo() throws Exception
  {
    check(child(parse("mpeg1_video.m1v"), "VideoAnn"), "VIDEO_HORIZONTAL_RES", 352, "VIDEO_VERTICAL_RES", 240,
          "VIDEO_FRAME_RATE", 25L, "MEDIA_BITRATE", 1000000L);
  }

  @Test
  public void mpegSystemStream() throws Exception
  {
    Annotation ann = parse("program_stream.mpg");
    // Duration is compared as text; 0:00:02.0 is two seconds.
    assertEquals("0:00:02.0", ann.getAttribute("MEDIA_DURATION").toString());
    check(child(ann, "VideoAnn"), "VIDEO_HORIZONTAL_RES", 352, "VIDEO_FRAME_RATE", 25L);
    check(child(ann, "AudioAnn"), "MEDIA_FORMAT_ENCODING_CODE", "LAYER2", "AUDIO_SAMPLE_RATE", 44100,
          "AUDIO_NUM_CHANNELS", 2, "MEDIA_BITRATE", 128000L);
  }

  @Test
  public void mpegAudio() throws Exception
  {
    check(parse("layer3_id3v1.mp3"), "MEDIA_FORMAT_ENCODING_CODE", "LAYER3", "AUDIO_SAMPLE_RATE", 44100,
          "MEDIA_BITRATE", 128000L, "MEDIA_TITLE", "Song", "AUDIO_ARTIST", "Artist",
          "AUDIO_CD_TRACK_ALBUM", "Album", "MEDIA_TRACK_ID", 7);
  }

  @Test
  public void bmp() throws Exception
  {
    check(parse("indexed8.bmp"), "IMAGE_WIDTH", 7L, "IMAGE_HEIGHT", 5L, "IMAGE_BITS_PER_PIXEL", 8,
          "MEDIA_FORMAT_ENCODING_CODE", "BCA_UNCOMP");
  }

  @Test
  public void gif() throws Exception
  {
    check(parse("comment.gif"), "MEDIA_SOURCE_FILE_FORMAT_CODE", "GIF89a", "IMAGE_WIDTH", 7L, "IMAGE_HEIGHT", 5L,
          "IMAGE_COUNT", 1, "MEDIA_USER_DATA", "hello gif");
  }

  @Test
  public void jpegWithIptc() throws Exception
  {
    Annotation ann = parse("iptc.jpg");
    // Resolutions are Double values such as 300.0, while width and height are Long, so each
    // attribute keeps its own boxed type.
    check(ann, "IMAGE_WIDTH", 17L, "IMAGE_HEIGHT", 9L, "IMAGE_HORIZONTAL_RES", 300.0,
          "IMAGE_VERTICAL_RES", 150.0, "MEDIA_USER_DATA", "a jpeg comment");
    check(child(ann, "IptcIimAnn"), "IIM_RECORD_VERSION", 4L, "IIM_OBJECT_NAME", "Object Name",
          "IIM_CITY", "City", "IIM_CAPTION", "A caption", "IIM_WRITER", "Writer");
  }

  @Test
  public void tiff() throws Exception
  {
    // The expected format code names the byte order, so this sample must be little-endian for the
    // test to pass.
    check(parse("rgb_le.tif"), "MEDIA_SOURCE_FILE_FORMAT_CODE", "TIFF/Intel(in little-endian)", "IMAGE_WIDTH", 7L,
          "IMAGE_HEIGHT", 5L, "IMAGE_BITS_PER_PIXEL", 24, "IMAGE_HORIZONTAL_RES", 300.0);
  }
}
