package oracle.ord.media.annotator.parsers.au;

import java.io.IOException;
import java.util.Hashtable;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

public class AuParser 
    extends Parser
{
    // Format codes instantiated as Integer's
    
    // Dummy unspecified format 
    private static final Integer SND_FORMAT_UNSPECIFIED          = new Integer(0);

    // 8-bit ISDN mu-law 
    private static final Integer SND_FORMAT_MULAW_8              = new Integer(1);

    // 8-bit linear PCM [-2^7, 2^7-1] 
    private static final Integer SND_FORMAT_LINEAR_8             = new Integer(2);

    // 16-bit linear PCM 
    private static final Integer SND_FORMAT_LINEAR_16            = new Integer(3);

    // 24-bit linear PCM 
    private static final Integer SND_FORMAT_LINEAR_24            = new Integer(4);

    // 32-bit linear PCM 
    private static final Integer SND_FORMAT_LINEAR_32            = new Integer(5);

    // 32-bit IEEE floating point 
    private static final Integer SND_FORMAT_FLOAT                = new Integer(6);

    // 64-bit IEEE floating point 
    private static final Integer SND_FORMAT_DOUBLE               = new Integer(7);

    // Subsequent fragments of a fragmented sound resource 
    private static final Integer SND_FORMAT_INDIRECT             = new Integer(8);

    // Synonym for fragmented sound resources 
    private static final Integer SND_FORMAT_NESTED               = new Integer(9);

    // Format field for linear DSP code data 
    private static final Integer SND_FORMAT_DSP_CORE             = new Integer(10);

    // 8-bit linear DSP sample data 
    private static final Integer SND_FORMAT_DSP_DATA_8           = new Integer(11);

    // 16-bit linear DSP sample data 
    private static final Integer SND_FORMAT_DSP_DATA_16          = new Integer(12);

    // 24-bit linear DSP sample data 
    private static final Integer SND_FORMAT_DSP_DATA_24          = new Integer(13);

    // 32-bit linear DSP sample data 
    private static final Integer SND_FORMAT_DSP_DATA_32          = new Integer(14);

    // Decimal value reserved 
    private static final Integer SND_FORMAT_UNKNOWN              = new Integer(15);

    // Non-audio display data 
    private static final Integer SND_FORMAT_DISPLAY              = new Integer(16);

    // 8-bit ISDN mu-law with squelch 
    private static final Integer SND_FORMAT_MULAW_SQUELCH        = new Integer(17);

    // 16-bit linear PCM with emphasis 
    private static final Integer SND_FORMAT_EMPHASIZED           = new Integer(18);

    // 16-bit linear PCM with compression 
    private static final Integer SND_FORMAT_COMPRESSED           = new Integer(19);

    // 16-bit linear PCM compressed using emphasis and compression 
    private static final Integer SND_FORMAT_COMPRESSED_EMPHASIZED= new Integer(20);

    // Music Kit-formatted DSP commands  
    private static final Integer SND_FORMAT_DSP_COMMANDS         = new Integer(21);

    // Music Kit DSP commands and sampled data 
    private static final Integer SND_FORMAT_DSP_COMMANDS_SAMPLES = new Integer(22);

    // 4 bit ADPCM as per CCITT spec G.721
    private static final Integer SND_FORMAT_ADPCM_G721           = new Integer(23);
    
    // 8 bit continuously variable subband coding for 7 khz speech
    private static final Integer SND_FORMAT_ADPCM_G722           = new Integer(24);
    
    // 3 bit ADPCM - same as above
    private static final Integer SND_FORMAT_ADPCM_G723_3         = new Integer(25);
    
    // 5 bit ADPCM - same as above
    private static final Integer SND_FORMAT_ADPCM_G723_5         = new Integer(26);

    // 8-bit ISDN A-law 
    private static final Integer SND_FORMAT_ALAW_8               = new Integer(27);

    // Used to map an integer to its description and corresponding format code
    private Hashtable m_htFormatInfo;

    // Used internally to store the number of bits per sample value
    private int m_iBitsPerSample;

    // Used internally to store the sample rate
    private int m_iSampleRate;

    // Used internally to store the channel count
    private int m_iChannelCount;

    // Used to store the String version of the user data
    private String m_szUserData;

    // Format info of the parsed encoding
    private FormatInfo m_fiFormatInfo;

    public AuParser()
    {
        // doesn't matter m_bExtractable is false from ancestors
        m_htFormatInfo = new Hashtable();

        FillFormatHashTable();
    }

    /**
    * Parse the AU audio/data file and extract the pertinent information
    * 
    * @exception ParserException if the stream is not an AU file or cannot be read
    */
    public void parse()
        throws ParserException
    {
        try
        {
            // Let's parse our header information

            // Read the "dot sound" header
            if (m_madisResource.readInt() != 0x2e736e64)
                throw new ParserException("Format Exception. Expecting a Next/Sun au formatted file");

            //
            // Start the task manager. The task covers the header length, i.e. the fixed
            // header fields and the user data that follows them
            //
            int iHeaderLength = m_madisResource.readInt();

            // The header length covers at least the 24 byte fixed header
            if (iHeaderLength < 24)
                throw new ParserException("Format Exception. Invalid au header length");

            // Index of the header field being read; progress is reported in bytes
            int iCurrentField = 2;

            m_annTaskMan.setTask(0, iHeaderLength);
            m_annTaskMan.setTaskCurrent( ( iCurrentField * 4), "Parsing AU Header...");

            // Read the data length
            int iDataSize = m_madisResource.readInt();

            m_annTaskMan.setTaskCurrent( ( ++iCurrentField * 4) );

            // Read the format encoding
            int iEncoding = m_madisResource.readInt();

            m_annTaskMan.setTaskCurrent( ( ++iCurrentField * 4) );

            // Read the sample rate
            m_iSampleRate = m_madisResource.readInt();

            m_annTaskMan.setTaskCurrent( ( ++iCurrentField * 4) );

            // Read the channel count
            m_iChannelCount = m_madisResource.readInt();

            m_annTaskMan.setTaskCurrent( ( ++iCurrentField * 4) );

            //
            //  We can optionally have user data attached to this value. The fixed header is 24 bytes. 
            // The header length includes both user data and the 24 byte fixed header.
            //
            m_szUserData = m_madisResource.readString(iHeaderLength - 24);

            //
            // User data is now read.
            //
            m_annTaskMan.setTaskCurrent(iHeaderLength);

            //
            // Done with reading the header information...
            //
            m_annTaskMan.done();

            m_fiFormatInfo = (FormatInfo)m_htFormatInfo.get(new Integer(iEncoding));

            //
            // Try to infer the number of bits per sample
            //
            m_iBitsPerSample = 0;

            if ( (iEncoding == SND_FORMAT_MULAW_8.intValue()) || 
                 (iEncoding == SND_FORMAT_LINEAR_8.intValue()) ||
                 (iEncoding == SND_FORMAT_DSP_DATA_8.intValue()) || 
                 (iEncoding == SND_FORMAT_ALAW_8.intValue()) )
            {
                m_iBitsPerSample = 8;
            }
            else if ( (iEncoding == SND_FORMAT_LINEAR_16.intValue()) ||
                      (iEncoding == SND_FORMAT_DSP_DATA_16.intValue()) ||
                      (iEncoding == SND_FORMAT_EMPHASIZED.intValue()) ||
                      (iEncoding == SND_FORMAT_COMPRESSED.intValue()) ||
                      (iEncoding == SND_FORMAT_COMPRESSED_EMPHASIZED.intValue()) )
            {
                m_iBitsPerSample = 16;
            }
            else if ( (iEncoding == SND_FORMAT_LINEAR_24.intValue()) ||
                      (iEncoding == SND_FORMAT_DSP_DATA_24.intValue()) )
            {
                m_iBitsPerSample = 24;
            }
            else if ( (iEncoding == SND_FORMAT_LINEAR_32.intValue()) ||
                      (iEncoding == SND_FORMAT_DSP_DATA_32.intValue()) ||
                      (iEncoding == SND_FORMAT_FLOAT.intValue()) )
            {
                m_iBitsPerSample = 32;
            }
            else if (iEncoding == SND_FORMAT_DOUBLE.intValue())
            {
                m_iBitsPerSample = 64;
            }
            else
                m_iBitsPerSample = -1; // no inferred number of bits per sample

            // ignore everything else...
        }
        catch (IOException ioe)
        {
            throw new ParserException("IOException raised while reading from input stream");
        }

        saveToAnnotation();
    }

    /**
    * Saves the parsed results of the source stream into theassociated <code>Annotations</code>
    */
    public void saveToAnnotation()
    {
        // Store the format specific tag
        m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", "AUFF");

        // Store the format specific tag
        m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", "Next/Sun audio file format");

        // Store the format specific information
        if (m_fiFormatInfo != null)
        {
            m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_fiFormatInfo.getFormatString());
            m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_fiFormatInfo.getFormatCode());
        }

        // Optionally set the user data
        if (m_szUserData != null && m_szUserData.trim().length() != 0)
            m_annInst.setAttribute("MEDIA_USER_DATA", m_szUserData);

        // Set the number of bits per sample
        m_annInst.setAttribute("AUDIO_BITS_PER_SAMPLE", new Integer(m_iBitsPerSample));

        // Set the audio sample rate
        m_annInst.setAttribute("AUDIO_SAMPLE_RATE", new Integer(m_iSampleRate));

        // Set the number of channels
        m_annInst.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_iChannelCount));
    }

    /**
     * Sample extraction is not supported for AU files; only reports that and finishes the task.
     */
    public void extractSamples()
    throws ParserException
    {
        // Not much to do since we can't extract samples
        m_sStatus.Report( (short) 0,"AuParser does not support any sample extraction.");
        m_annTaskMan.done();
    }

    private void FillFormatHashTable()
    {        
        m_htFormatInfo.put(SND_FORMAT_UNSPECIFIED, new FormatInfo("unspecified format", "UNSPECIFIED"));
        m_htFormatInfo.put(SND_FORMAT_MULAW_8, new FormatInfo("8-bit mu-law samples", "MULAW"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_8, new FormatInfo("8-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_16, new FormatInfo("16-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_24, new FormatInfo("24-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_LINEAR_32, new FormatInfo("32-bit linear samples", "LINEAR"));
        m_htFormatInfo.put(SND_FORMAT_FLOAT, new FormatInfo("floating-point samples", "FLOAT"));
        m_htFormatInfo.put(SND_FORMAT_DOUBLE, new FormatInfo("double-precision float samples", "DOUBLE"));
        m_htFormatInfo.put(SND_FORMAT_INDIRECT, new FormatInfo("fragmented sampled data", "FRAGMENTED"));
        m_htFormatInfo.put(SND_FORMAT_NESTED, new FormatInfo("nested format", "NESTED"));
        m_htFormatInfo.put(SND_FORMAT_DSP_CORE, new FormatInfo("DSP program", "DSP_CORE"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_8, new FormatInfo("8-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_16, new FormatInfo("16-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_24, new FormatInfo("24-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_DSP_DATA_32, new FormatInfo("32-bit fixed-point samples", "DSP_DATA"));
        m_htFormatInfo.put(SND_FORMAT_UNKNOWN, new FormatInfo("unknown au's format", "UNKNOWN"));
        m_htFormatInfo.put(SND_FORMAT_DISPLAY, new FormatInfo("non-audio display data", "DISPLAY"));
        m_htFormatInfo.put(SND_FORMAT_MULAW_SQUELCH, new FormatInfo("squelch format", "MULAW_SQUELCH"));
        m_htFormatInfo.put(SND_FORMAT_EMPHASIZED, new FormatInfo("16-bit linear with emphasis", "EMPHASIZED"));
        m_htFormatInfo.put(SND_FORMAT_COMPRESSED, new FormatInfo("16-bit linear with compression", "COMPRESSED"));
        m_htFormatInfo.put(SND_FORMAT_COMPRESSED_EMPHASIZED, new FormatInfo("16-bit linear with emphasis and compression", "COMPRESSED_EMPHASIZED"));
        m_htFormatInfo.put(SND_FORMAT_DSP_COMMANDS, new FormatInfo("Music Kit DSP commands", "DSP_COMMANDS"));
        m_htFormatInfo.put(SND_FORMAT_DSP_COMMANDS_SAMPLES, new FormatInfo("DSP commands samples", "DSP_COMMANDS_SAMPLES"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G721, new FormatInfo("adpcm G721", "ADPCM_G721"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G722, new FormatInfo("adpcm G722", "ADPCM_G722"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G723_3, new FormatInfo("adpcm G723_3", "ADPCM_G723_3"));
        m_htFormatInfo.put(SND_FORMAT_ADPCM_G723_5, new FormatInfo("adpcm G723_5", "ADPCM_G723_5"));
        m_htFormatInfo.put(SND_FORMAT_ALAW_8, new FormatInfo("8-bit a-law samples", "ALAW"));
    }

    private class FormatInfo
    {
        private String m_szFormatString;
        private String m_szFormatCode;

        public FormatInfo(String szFormatString, String szFormatCode)
        {
            m_szFormatString = szFormatString;
            m_szFormatCode = szFormatCode;
        }

        public String getFormatString()
        {
            return m_szFormatString;
        }

        public String getFormatCode()
        {
            return m_szFormatCode;
        }
    }
}
