/*
 * Handles an MP4 descriptor whose body is not interpreted: parsing logs its tag and size, skips
 * the bytes still unread in the descriptor, and returns the full descriptor size so the caller can
 * advance past it.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class Mp4LeafDescriptor extends Mp4Descriptor
{
  protected Mp4LeafDescriptor(
    int iDescTag, int iDescHeaderSize, Mp4Parser mp4p)
  {
    super(iDescTag, iDescHeaderSize, mp4p);
  }

  public long parseDescriptor(MADataInputStream madis)
    throws IOException
  {
    Status.Trace("Descriptor.ParseDescriptor",
      "Descriptor type = " + m_iDescTag + ", Descriptor size = " +
      m_iDescSize);

    //
    // Skip the "leaf" descriptors we don't care about till implemented
    //
    madis.skip(m_iSizeLeft);

    return m_iDescSize;
  }
}
