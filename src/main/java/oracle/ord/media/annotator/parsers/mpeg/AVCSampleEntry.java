/*
 * Identifies H.264 video sample entries: construction passes unchanged to VideoSampleEntry, and
 * only the codec description and the short encoding code returned here are specific to this
 * subclass.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import oracle.ord.media.annotator.types.FourCC;

public class AVCSampleEntry extends VideoSampleEntry {

  public AVCSampleEntry(FourCC fourCCfourCCType,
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
    return "H.264/MPEG-4 AVC (ISO/IEC 14496-10)";
  }

  public String getEncodingCode() {
    return "H264";
  }
}
