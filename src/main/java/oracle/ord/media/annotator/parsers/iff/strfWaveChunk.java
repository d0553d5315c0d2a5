package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Stream format of an 'auds' stream holding the fixed wave format fields. Subclasses read their
 * further fields directly after these.
 */
public class strfWaveChunk extends strfChunk
{
	



// INSTANCE LEVEL DATA

	// format type
	int m_usFormatTag;
	// number of channels (i.e. mono, stereo)
	int m_usChannels;
	// sample rate
	long m_uiSamplesPerSec;
	// for buffer estimation
	long m_uiAvgBytesPerSec;
	// block size of data
	int m_usBlockAlign;



	
	
	
	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lChunkLength length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strfWaveChunk( FourCC fccIdentifier, long lChunkLength ) 
					throws IOException
	{
		super( fccIdentifier, lChunkLength );
	}





	/**
	 * Reads the chunk data
	 * 
	 * @param madis the stream to read the data from
	 * @throws IOException if there is a problem reading from the input stream
	 */
	public void Parse( MADataInputStream madis ) throws IOException
	{
		// Reads 2+2+4+4+2 = 14 bytes, which matches the progress added below. Subclasses call this
		// first and continue reading where it stops, so the order must stay fixed.
		m_usFormatTag = madis.readUnsignedShort();
		m_usChannels = madis.readUnsignedShort();
		m_uiSamplesPerSec = madis.readUnsignedInt();
		m_uiAvgBytesPerSec = madis.readUnsignedInt();;
		m_usBlockAlign = madis.readUnsignedShort();

		/*
		 * Recording the progress
		 */
		ms_gParser.getAnnTaskManager().incrTaskCurrent( 14 );
	}



	public void DumpToAnnotation()
	{
		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		// Both encoding attributes come from the same tag, so the name and the code always
		// describe the same format.
		ann.setAttribute( "MEDIA_FORMAT_ENCODING", 
						CONST.getWaveFormatEncoding( m_usFormatTag ) );
		ann.setAttribute( "MEDIA_FORMAT_ENCODING_CODE",
						CONST.getWaveFormatEncodingCode( m_usFormatTag ) );
		ann.setAttribute( "AUDIO_NUM_CHANNELS", new Integer( m_usChannels ) );

		ann.setAttribute( "AUDIO_SAMPLE_RATE", 
						new Integer( ( int )m_uiSamplesPerSec ) );
	}



	public void Print()
	{
		super.Print();
		Print( "\t FormatTag: \t\t" + m_usFormatTag );
		Print( "\t Channels: \t\t" + m_usChannels );
		Print( "\t SamplesPerSec: \t" + m_uiSamplesPerSec );
		Print( "\t AvgBytesPerSec: \t" + m_uiAvgBytesPerSec );
		Print( "\t BlockAlign: \t\t" + m_usBlockAlign );
	}



}
