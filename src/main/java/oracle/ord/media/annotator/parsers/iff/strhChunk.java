package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Stream header ('strh') of an AVI stream list. Its stream type decides which strf class
 * strlListChunk creates for the following format chunk.
 */
public class strhChunk extends Chunk
{



	// INSTANCE_DATA

	// 'auds', 'vids', 'mids', 'txts'
	FourCC m_fccStreamType;
	// stream handler
	FourCC m_fccStreamHdlr;
	long m_uiFlags;
	int m_usPriority;
	AVILanguage m_aviLanguage;
	long m_uiInitFrames;
	// data scale
	long m_uiScale;
	// sample rate = rate/scale
	long m_uiRate;
	// start time
	long m_uiStart;
	// num of samples
	long m_uiLength;
	// suggested buffer size
	long m_uiSugBufSize;
	// avi encoding quality
	long m_uiQuality;
	// if sample size equal zero, it is vbr
	long m_uiSampleSize;
	Rectangle m_rcDefault;


	
	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lDataSize length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strhChunk( FourCC fccIdentifier, long lDataSize )
					throws IOException
	{
		super( fccIdentifier, lDataSize );
	}




	/**
	 * Reads the chunk data
	 * 
	 * @param madis the stream to read the data from
	 * @throws IOException if there is a problem reading from the input stream
	 */
	protected void Parse( MADataInputStream madis ) throws IOException
	{
		// Fields are read in file order, 56 bytes in all. That is 46 bytes of fixed fields plus
		// the language word and the 8-byte frame rectangle, and it matches the progress added
		// below.
		m_fccStreamType = madis.readFourCC();
		m_fccStreamHdlr = madis.readFourCC();
		m_uiFlags = madis.readUnsignedInt();
		m_usPriority = madis.readUnsignedShort();
		m_aviLanguage = madis.readAVILanguage();
		m_uiInitFrames = madis.readUnsignedInt();
		m_uiScale = madis.readUnsignedInt();
		m_uiRate = madis.readUnsignedInt();
		m_uiStart = madis.readUnsignedInt();
		m_uiLength = madis.readUnsignedInt();
		m_uiSugBufSize = madis.readUnsignedInt();
		m_uiQuality = madis.readUnsignedInt();
		m_uiSampleSize = madis.readUnsignedInt();
		m_rcDefault = madis.readRectangle();

		/*
		 * Recording the progress
		 */
		ms_gParser.getAnnTaskManager().incrTaskCurrent( 56 );
	}



	/**
	 * Returns the stream type read from the header.
	 */
	public FourCC GetStreamType()
	{
		// Null until Parse has run.
		return m_fccStreamType;
	}


	public void DumpToAnnotation()
	{
		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		CheckSet( ann, "MEDIA_TIMESCALE", (float)m_uiRate );

		// Length counts samples, and each sample lasts Scale/Rate seconds. So Length*Scale is the
		// duration in 1/Rate units: 250 frames at scale 1 and rate 25 give 250, that is 10 s.
		long lDuration = m_uiLength * m_uiScale;

		// The product is zero when either Length or Scale is 0, and no duration is set then.
		if( lDuration != 0 )
		{
			ann.setAttribute(  "MEDIA_DURATION",
				new TimeCodeString( lDuration, m_uiRate ) );
		}

		ann.setAttribute( "MEDIA_FORMAT_ENCODING", 
			m_fccStreamHdlr.toRichString() );
		ann.setAttribute( "MEDIA_FORMAT_ENCODING_CODE",
			m_fccStreamHdlr.toString() );
		ann.setAttribute( "MEDIA_LANGUAGE",
			m_aviLanguage.toString() );

		// 'vids'
		if( m_fccStreamType.equals( CONST.STREAMTYPE_vids ) )
		{
			CheckSet( ann, "VIDEO_FRAME_SIZE", m_uiSampleSize );
			CheckSet( ann, "VIDEO_FRAME_RATE", m_uiScale == 0 ? 0 : m_uiRate / m_uiScale );
		}
		// 'auds'
		else if( m_fccStreamType.equals( CONST.STREAMTYPE_auds ) )
		{
			// Converts bytes per sample to bits; for example, SampleSize 2 gives 16. A zero
			// SampleSize, used for variable-size samples, gives 0.
			CheckSet( ann, "AUDIO_BITS_PER_SAMPLE", 
				(int)( m_uiSampleSize * 8 ) );
			CheckSet( ann, "AUDIO_SAMPLE_RATE", (int)( m_uiScale == 0 ? 0 : m_uiRate / m_uiScale ) );
		}
	}



	public void Print()
	{
		super.Print();
		Print( "\t StreamType: \t\t" + m_fccStreamType );
		Print( "\t StreamHandler: \t" + m_fccStreamHdlr );
		Print( "\t Flags: \t\t" + m_uiFlags );
		Print( "\t Priority: \t\t" + m_usPriority );
		Print( "\t Language: \t\t" + m_aviLanguage );
		Print( "\t InitialFrames: \t\t" + m_uiInitFrames );
		Print( "\t Scale: \t\t" + m_uiScale );
		Print( "\t Rate: \t\t" + m_uiRate );
		Print( "\t Rate / Scale = samples/second" );
		Print( "\t Start: \t\t" + m_uiStart );
		Print( "\t Length: \t\t" + m_uiLength );
		Print( "\t SuggestedBufferSize: \t" + m_uiSugBufSize );
		Print( "\t Quality: \t\t" + m_uiQuality );
		Print( "\t SampleSize: \t\t" + m_uiSampleSize );
	}



}
