package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Stream name ('strn'); the text becomes the title of the annotation in focus.
 */
public class strnChunk extends Chunk
{



	// INSTANCE_DATA
	String m_szData;

	
	
	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lChunkLength length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strnChunk( FourCC fccIdentifier, long lChunkLength ) 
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
	protected void Parse( MADataInputStream madis ) throws IOException
	{
		/* 
		 *	Check for word alignment which may occur if this string has an odd
		 *		number of characters
		 */
		boolean bPadding = false;

		// These bounds keep the int cast below lossless.
		if( m_lSize < 0 || m_lSize > Integer.MAX_VALUE )
			throw new IOException( "Invalid chunk length: " + m_lSize );

		// Odd-sized chunks are followed by one pad byte that the size does not count.
		if( m_lSize % 2 != 0 )
		{
			Print( "Padding size to make it an even number" );
			bPadding = true;
		}

		m_szData = madis.readString( (int)m_lSize );

		// For example, size 5 reads 5 bytes, skips 1, and records 6 as progress. A missing pad
		// byte at the end of the file is tolerated.
		if( bPadding )
		{
			// add one back in so we skip the padding
			m_lSize += 1;
			try
			{
				madis.skipBytes( 1 );
			}
			catch( EOFException e )
			{
				Print( "EOF caught when trying to read the padding byte: EOF ignored." );
			}
		}

		
		/*
		 * Recording the progress
		 */ 
		ms_gParser.getAnnTaskManager().incrTaskCurrent( (int)m_lSize );
	}



	public void DumpToAnnotation()
	{
		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		ann.setAttribute( "MEDIA_TITLE", m_szData );
	}


	public void Print()
	{
		super.Print();
		Print( "\t Name: \t\t" + m_szData );
	}


}
