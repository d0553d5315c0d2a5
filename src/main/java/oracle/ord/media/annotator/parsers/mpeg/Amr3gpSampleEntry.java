/*
 * Parses AMR audio sample entries in 3GP files, keeping only the time scale, and writes it with a
 * narrow-band or wide-band encoding name chosen by the entry's atom type.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class Amr3gpSampleEntry extends Mp4SampleEntry {
  private short m_sTimeScale;

  public Amr3gpSampleEntry(FourCC fourCCfourCCType,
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

  public int getMediaType() {
    // 0 is the audio media type, matching the audio cases of
    // Mp4DecoderConfigDescriptor.getMediaType.
    return 0;
  }

  /**
   * Parses the <code>Amr3gpSampleEntry</code>.
   *
   * @param mdis  The MADataInputStream
   * @return  long Decoded Atom size
   * @exception IOException
   */
  public long parseAtom(MADataInputStream mdis) throws IOException {
    // Reads stay within the bytes left after the header; past 8 fixed bytes and the reserved
    // length given at construction, the next short is the time scale.
    mdis.startBlock(m_lSizeLeft);

    mdis.skipBytes(8); // Fixed leading fields
    mdis.skipBytes(m_iReservedLength);
    m_sTimeScale = mdis.readShort();

    mdis.endBlock(m_fccAtom);

    return m_lAtomSize;
  }

  /**
   * Save values into the Annotation.
   *
   * @param theAnn  The passed Annotation.
   */
  public void saveIntoAnnotation(Annotation theAnn) {
    theAnn.setAttribute("MEDIA_TIMESCALE", new Float(m_sTimeScale));
    // Atom types other than samr and sawb record only the time scale.
    if (m_fccAtom.intValue() == CONST.ATOMTYPE_samr) {
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING", "Narrow-band AMR");
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING_CODE", "SAMR");
    }
    else if (m_fccAtom.intValue() == CONST.ATOMTYPE_sawb) {
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING", "Wide-band AMR");
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING_CODE", "SAWB");
    }
  }
}
