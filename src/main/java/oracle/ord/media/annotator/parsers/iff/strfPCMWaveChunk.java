package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Adds bits per sample after the wave format fields.
 */
public class strfPCMWaveChunk extends strfWaveChunk
{
  int m_wBitsPerSample;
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
  protected strfPCMWaveChunk(FourCC fccIdent, long lSize) throws IOException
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
    // Read after super.Parse, because it follows the fields the superclass consumed.
    m_wBitsPerSample = input.readUnsignedShort();
    ms_gParser.getAnnTaskManager().incrTaskCurrent(2);
  }

  /**
   * Writes the bits per sample to the parser's annotation.
   *
   */
  public void DumpToAnnotation()
  {
    // The annotation is fetched after the superclass returns, so the attribute goes to whichever
    // annotation is in focus at that point.
    super.DumpToAnnotation();
    Annotation ann = ms_gParser.getAnnotation();
    // This happens if the current ann is not in the process of being built
    if (ann == null)
      return;
    ann.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(m_wBitsPerSample));
  }


  /**
   * This overrides the super classes Print(). This one also prints the
   * bits per sample.
   *
   */
  public void Print()
  {
    super.Print();
    Print("\t Bits Per Sample: \t"+ m_wBitsPerSample);
  }
}
