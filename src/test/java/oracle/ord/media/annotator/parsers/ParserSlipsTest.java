package oracle.ord.media.annotator.parsers;

import static oracle.ord.media.annotator.Samples.child;
import static oracle.ord.media.annotator.Samples.handler;
import static oracle.ord.media.annotator.Samples.parse;
import static oracle.ord.media.annotator.Samples.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.ord.media.annotator.Samples;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.jupiter.api.Test;

/** Values of valid files that the parsers once got wrong or failed on. */
public class ParserSlipsTest
{
  @Test
  public void audio() throws Exception
  {
    Annotation au = parse("pcm16_hdr24.au");   // no annotation bytes after the 24-byte header
    assertEquals(8000, au.getAttribute("AUDIO_SAMPLE_RATE"));
    assertNull(au.getAttribute("MEDIA_USER_DATA"));
    Annotation avi = parse("video_audio.avi");
    assertEquals(25L, child(avi, "VideoAnn").getAttribute("VIDEO_FRAME_RATE"));
    assertEquals(230400L, child(avi, "VideoAnn").getAttribute("MEDIA_SIZE"));   // 320x240x24 bits, not the header's 40
    assertEquals(22050, child(avi, "AudioAnn").getAttribute("AUDIO_SAMPLE_RATE"));
  }

  @Test
  public void quickTime() throws Exception
  {
    assertEquals(30L, child(parse("audio_track_first.mov"), "VideoAnn").getAttribute("VIDEO_FRAME_RATE"));

    AnnotationHandler h = handler();
    Samples s = new Samples();
    h.parseMedia(url("video_audio_text.mov"), s);   // two samples in the first chunk
    h.extractMedia(s.parsed, s);
    assertNull(s.error);
    List<Object> texts = new ArrayList<Object>();
    for (Object sample : Collections.list(child(s.parsed, "TextAnn").getSubAnnotations()))
      texts.add(((Annotation)sample).getAttribute("TEXTSAMPLE_VALUE"));
    assertEquals(List.of("Hello", "World!", "Third"), texts);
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
}
