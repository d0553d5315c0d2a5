/*
 * Parses an MPEG-4 decoder configuration descriptor: parseDescriptor reads a fixed 13-byte header,
 * then consumes sub-descriptors until the remaining size runs out, while descDispatcher keeps any
 * decoder-specific info. getMediaType maps the object type indication to a media type and fills in
 * the format name and code, which saveIntoAnnotation writes with the object type name and bit
 * rates before passing on to sub-descriptors.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class Mp4DecoderConfigDescriptor extends Mp4Descriptor {

  /**
   * 1 object type byte + 1 stream type byte + 3 skipped buffer size bytes + 4 max bit rate + 4
   * average bit rate = 13.
   */
  private static final int const_headerLen = 13;

  /**
   * Each value is also the index of its name in ms_arrObjType, e.g. 0x20 is slot 32 and 0x40 slot
   * 64.
   */
  private static final byte OBJECT_TYPE_ISO_IEC_14496_2 = 0x20;
  private static final byte OBJECT_TYPE_ISO_IEC_14496_3 = 0x40;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_SIMPLE = 0x60;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_MAIN = 0x61;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_SNR = 0x62;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_SPATIAL = 0x63;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_HIGH = 0x64;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_2_422 = 0x65;
  private static final byte OBJECT_TYPE_ISO_IEC_13818_3 = 0x69;
  private static final byte OBJECT_TYPE_ISO_IEC_11172_2 = 0x6A;
  private static final byte OBJECT_TYPE_ISO_IEC_11172_3 = 0x6B;
  private static final byte OBJECT_TYPE_ISO_IEC_10918_1 = 0x6C;
  // Object type names, indexed by object type indication
  private static String[] ms_arrObjType =
    {
    null, "Systems ISO/IEC 14496-1", "Systems ISO/IEC 14496-1", null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    "Visual ISO/IEC 14496-2", null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    "Audio ISO/IEC 14496-3", null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    null, null, null, null, null, null, null, null,
    "Visual ISO/IEC 13818-2 Simple Profile",
    "Visual ISO/IEC 13818-2 Main Profile", "Visual ISO/IEC 13818-2 SNR Profile",
    "Visual ISO/IEC 13818-2 Spatial Profile", "Visual ISO/IEC 13818-2 High Profile",
    "Visual ISO/IEC 13818-2 422 Profile", "Audio ISO/IEC 13818-7 Main Profile",
    "Audio ISO/IEC 13818-7 LowComplexity Profile",
    "Audio ISO/IEC 13818-7 Scaleable Sampling Rate Profile",
    "Audio ISO/IEC 13818-3", "Visual ISO/IEC 11172-2",
    "Audio ISO/IEC 11172-3", "Visual ISO/IEC 10918-1"
    };

  // remember attributes

  private int m_iObjTypeIndication;
  private String m_sObjType = null;
  /**
   * Upper six bits of the second header byte: for 0x15, 0x15 & 0xFC = 0x14, shifted right by two
   * gives 5.
   */
  private int m_iStreamType;
  private int m_iMaxBitRate;
  private int m_iAvgBitRate;
  private String m_szFormat;
  private String m_szFormatCode;

  /**
   * Set by descDispatcher when a tag 5 sub-descriptor appears; getMediaType consults it for
   * 14496-2 visual streams.
   */
  private Mp4DecoderSpecInfoDescriptor m_specInfoDesc;

  protected Mp4DecoderConfigDescriptor(int iDescTag, int iDescSize, Mp4Parser mp4p) {
    super(iDescTag, iDescSize, mp4p);
  }

  /**
   * Returns the media type for the object type indication and sets the
   * format encoding name and code.
   */
  public int getMediaType() {
    // Unmatched indications return -1 and leave the format fields untouched; this includes 0x66 to
    // 0x68, which have names in the table but no case here.
    int mt = -1;

    switch (m_iObjTypeIndication) {
      // The decoder-specific info decides when present; if it is absent or itself answers -1, the
      // result falls back to 1.
      case OBJECT_TYPE_ISO_IEC_14496_2:
        // if we have specInfo, use that
        if (m_specInfoDesc != null) {
          mt = m_specInfoDesc.getMediaType();
        }
        if (mt == -1) {
          mt = 1;
        }
        m_szFormat = "MPEG4 Visual (ISO/IEC 14496-2)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_14496_3:
        mt = 0;
        m_szFormat = "MPEG4 Audio (ISO/IEC 14496-3)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_13818_3:
        mt = 0;
        m_szFormat = "MPEG2 Audio (ISO/IEC 13818-3)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_13818_2_SIMPLE:
      case OBJECT_TYPE_ISO_IEC_13818_2_MAIN:
      case OBJECT_TYPE_ISO_IEC_13818_2_SNR:
      case OBJECT_TYPE_ISO_IEC_13818_2_SPATIAL:
      case OBJECT_TYPE_ISO_IEC_13818_2_HIGH:
      case OBJECT_TYPE_ISO_IEC_13818_2_422:
        mt = 2;
        m_szFormat = "MPEG2 Video (ISO/IEC 13818-2)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_11172_3:
        mt = 0;
        m_szFormat = "MPEG1 Audio (ISO/IEC 11172-3)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_11172_2:
        mt = 2;
        m_szFormat = "MPEG1 Video (ISO/IEC 11172-2)";
        m_szFormatCode = "MPEG";
        break;
      case OBJECT_TYPE_ISO_IEC_10918_1:
        mt = 1;
        m_szFormat = "JPEG (ISO/IEC 10918-1)";
        m_szFormatCode = "JPEG";
        break;
      default:
        break;
    }
    return mt;
  }

  public long parseDescriptor(MADataInputStream mdis) throws IOException {
    Status.Trace("Descriptor.ParseDescriptor",
                 "Descriptor type = " + m_iDescTag + ", Descriptor size = " + m_iDescSize);

    // read data

    // Object type indication
    m_iObjTypeIndication = mdis.readByte() & 0xFF;
    // The masked byte ranges 0 to 255 but the table covers only 0 to 108, so larger values, or
    // null slots, leave m_sObjType null and MP4_ES_OBJECT_TYPE unwritten.
    if (m_iObjTypeIndication < ms_arrObjType.length) {
      m_sObjType = ms_arrObjType[m_iObjTypeIndication];
    }

    // Stream type
    m_iStreamType = (mdis.readByte() & 0xFC) >> 2;

    // Buffer size db
    mdis.skip(3);

    // Max bit rate
    m_iMaxBitRate = mdis.readInt();

    // Avg bit rate
    m_iAvgBitRate = mdis.readInt();

    // Deducts the fixed header so the loop counts only sub-descriptor bytes; a 30-byte descriptor
    // leaves 17.
    m_iSizeLeft -= const_headerLen;

    // discover sub-descriptors
    while (m_iSizeLeft > 0) {
      // Each returned length comes off the remainder and the loop stops at zero or below, so with
      // 17 left a 10-byte then a 7-byte sub-descriptor end it.
      long lSize = parseSubDescriptors(mdis);

      m_iSizeLeft -= lSize;
    }

    return m_iDescSize;
  }

  protected Mp4Descriptor descDispatcher(int iDescTag, int iDescSize) {
    Mp4Descriptor desc = null;

    // Tag 5 is given the object type indication and remembered in m_specInfoDesc; any other tag is
    // consumed as a leaf.
    switch (iDescTag) {
      case 5:
        // decoder specific info
        m_specInfoDesc =
          new Mp4DecoderSpecInfoDescriptor(iDescTag, iDescSize, m_iObjTypeIndication, m_mp4p);
        desc = m_specInfoDesc;
        break;
      default:
        // set leaf as descriptor - this reads bytes and does nothing else.

        desc = new Mp4LeafDescriptor(iDescTag, iDescSize, m_mp4p);
        break;
    }

    return desc;
  }

  public void saveIntoAnnotation(Annotation theAnn) {

    // add items
    if (m_sObjType != null) {
      theAnn.setAttribute("MP4_ES_OBJECT_TYPE", m_sObjType);
    }

    // readInt is signed, so zero, and rates with the top bit set that come out negative, are not
    // recorded.
    if (m_iMaxBitRate > 0) {
      theAnn.setAttribute("MEDIA_MAX_BITRATE", new Integer(m_iMaxBitRate));
    }

    if (m_iAvgBitRate > 0) {
      theAnn.setAttribute("MEDIA_AVG_BITRATE", new Integer(m_iAvgBitRate));
    }

    // These are filled only by getMediaType, so the format attributes appear only if it ran before
    // this method.
    if (m_szFormat != null) {
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING", m_szFormat);
    }

    if (m_szFormatCode != null) {
      theAnn.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szFormatCode);
    }

    // propagate to sub-descriptors
    super.saveIntoAnnotation(theAnn);
  }
}
