/*
 * Reads the body of a sound sample description: the channel count, the bits per sample and a
 * 32-bit fixed-point sample rate. It then writes them as integer audio attributes into an
 * annotation, next to the format code that the base class sets.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class SoundSampDesc extends SampDesc
{

    short         m_sNumChannels;
    short         m_sSampleSize;
    FixedPoint32  m_fpSampleRate;

    public SoundSampDesc (MADataInputStream madis) throws IOException
    {
        super (madis);
    }

    public void SaveIntoAnnotation(Annotation ann) {

        // A null annotation is reported and skipped instead of being passed on to the base class.
        if (ann == null) {
            Print("Annotation is null");
            return;
        }
        super.SaveIntoAnnotation(ann);
        ann.setAttribute("AUDIO_NUM_CHANNELS", new Integer( m_sNumChannels ));
        ann.setAttribute("AUDIO_SAMPLE_RATE", new Integer( m_fpSampleRate.intValue() ));
        ann.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer( m_sSampleSize ));

    }

    public void Parse(MADataInputStream madis) throws IOException
    {

        // Parse runs inside the base constructor, where m_iSizeLeft is already the body length.
        // startBlock and endBlock bracket that many bytes, and endBlock is given the sound media
        // type.
        madis.startBlock(m_iSizeLeft);


        /* Was: Sound description version*/
        madis.skipBytes(2);
        /* Was: Revision level */
        madis.skipBytes(2);
        /* Was: Vendor*/
        madis.skipBytes(4);

        // Within the body, 8 bytes are skipped, the channel count sits at offset 8 and the sample
        // size at 10, then two shorts are skipped and the rate sits at 16, which makes 20 bytes
        // read in all.
        m_sNumChannels = madis.readShort();
        m_sSampleSize  = madis.readShort();
        /* Was:  compressionID*/
        madis.skipBytes(2);
        /* Was: packet size*/
        madis.skipBytes(2);
        m_fpSampleRate = madis.readFixedPoint32();


        madis.endBlock(new FourCC (CONST.MEDIATYPE_soun));
    }


    public void Print()
    {
        super.Print();
        Print ("\t Number of Channels: \t" + m_sNumChannels);
        Print ("\t Sample Size: \t\t" + m_sSampleSize);
        Print ("\t Sample Rate: \t\t" + m_fpSampleRate);
    }
}
