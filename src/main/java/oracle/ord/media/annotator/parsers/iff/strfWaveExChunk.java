package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Extended wave format: the base wave fields followed by bits per sample and the size of the extra
 * data.
 */
public class strfWaveExChunk 
				extends strfWaveChunk
{

// INSTANCE LEVEL DATA

	// number of bits of wave sample (i.e. 8, 16, optional for encoded data)
	int m_usBitsPerSample;
	// bytes of extra data in the chunk
	int m_usSizeExtra;





	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lChunkLength length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strfWaveExChunk( FourCC fccIdentifier, long lChunkLength ) 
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
		// The base fields must be read first because these two follow them directly in the file.
		// The progress below adds 4 for the 2+2 bytes.
		super.Parse( madis );

		m_usBitsPerSample = madis.readUnsignedShort();
		m_usSizeExtra = madis.readUnsignedShort();

		/* 
		 * Record the progress of parsing 
		 */
		ms_gParser.getAnnTaskManager().incrTaskCurrent( 4 );
	}


	public void DumpToAnnotation()
	{
		// The base class fills encoding, channels and rate, and returns early on its own when no
		// annotation is being built. The null check here covers that case for this class's
		// attribute.
		super.DumpToAnnotation();
		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		ann.setAttribute( "AUDIO_BITS_PER_SAMPLE", 
						new Integer( m_usBitsPerSample ) );
	}



	public void Print()
	{
		super.Print();
		Print( "\t Bits Per Sample: \t" + m_usBitsPerSample );
		Print( "\t Extra Size: \t\t" + m_usSizeExtra );
	}


}
