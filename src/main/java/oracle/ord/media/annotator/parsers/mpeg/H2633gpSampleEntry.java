/*
 * Identifies H.263 video sample entries for 3GP files: construction passes unchanged to
 * VideoSampleEntry, and both the codec description and the encoding code are the same string,
 * H263.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import oracle.ord.media.annotator.types.FourCC;

public class H2633gpSampleEntry extends VideoSampleEntry {

  public H2633gpSampleEntry(FourCC fourCCfourCCType,
                            long lSize,
                            int iHdrSize,
                            int iResvdLength,
                            Mp4Parser mp4p) {
    super(fourCCfourCCType,
          lSize,
          iHdrSize,
          iResvdLength,
          mp4p);
  }

  public String getCodec() {
    return "H263";
  }

  public String getEncodingCode() {
    return "H263";
  }
}
