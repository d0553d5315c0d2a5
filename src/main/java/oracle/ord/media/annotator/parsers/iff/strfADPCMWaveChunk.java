package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class strfADPCMWaveChunk extends strfWaveExChunk
{
  int m_usSamplesPerBlock;
  int m_usNumCoeff;

  /**
   * Each descendant needs to declare a constructor that matches this one for
   * Chunk.CreateDataInstance to work properly
   *
   * @param fccIdent the identifier for this chunk.  This will be a FourCC
   * @param lSize    This will be the size of the chunk after its header. In
   *                 some media this ends up being 0.
   * @exception IOException  This is for I/O errors while reading from an
   *                         input stream
   */
  protected strfADPCMWaveChunk(FourCC fccIdent, long lSize) throws IOException
  {
    super(fccIdent,lSize);
  }

  /**
   * Parses the data after the header.
   * @param input     The instance of the stream being parsed
   * @exception IOException  This is for I/O errors while reading from an
   *                         input stream
   */
  public void Parse(MADataInputStream input) throws IOException
  {
    super.Parse(input);
    // These fields follow those consumed by super.Parse, so the read order must stay.
    m_usSamplesPerBlock = input.readUnsignedShort();
    // The count is unsigned 16-bit, so the skip below can reach 4 * 65535 = 262140 bytes.
    m_usNumCoeff = input.readUnsignedShort();
    //TODO: Copy this coefficent info into the ADPCM Annotation.
    input.skipBytes(4 * m_usNumCoeff); // 4 bytes per coefficient pair, m_usNumCoeff of them.
    // Progress counts the 4 bytes read above and the coefficient pairs skipped.
    ms_gParser.getAnnTaskManager().incrTaskCurrent(4 + 4 * m_usNumCoeff);
  }

  /**
   * This overrides the super classes Print(). This one also prints the
   * samples per block.
   *
   */
  public void Print()
  {
    super.Print();
    Print("\t Samples Per Block: \t"+ m_usSamplesPerBlock);
  }
}
