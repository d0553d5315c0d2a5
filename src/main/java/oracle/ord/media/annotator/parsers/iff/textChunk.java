package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Text chunk whose identifier ('ANNO', 'AUTH', '(c) ', 'NAME') decides which annotation attribute
 * receives the string.
 */
public class textChunk extends Chunk {



// INSTANCE_DATA
	String m_szTextData;



	/**
	 * C'tor.
	 * @param fccIdentifier the type of chunk
	 * @param lChunkLength length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	public textChunk( FourCC fccIdentifier, long lChunkLength )
					throws IOException
	{
		super( fccIdentifier, lChunkLength );
	}



	/**
	 * Reads the chunk data.
	 *
	 * @throws IOException if there is a problem reading from the input stream
	 */
	public void Parse( MADataInputStream madis ) throws IOException
	{
		boolean bPadding = false;

		// Rejects sizes that the int cast below could not hold.
		if( m_lSize < 0 || m_lSize > Integer.MAX_VALUE )
			throw new IOException( "Invalid chunk length: " + m_lSize );

		// An odd size is followed by one pad byte that the size does not count. It is skipped
		// after the string so the next chunk starts aligned.
		if( m_lSize % 2 != 0 )
		{
			Print( "Padding size to make it an even number" );
			bPadding = true;
		}

		m_szTextData = madis.readString( (int)m_lSize );

		if( bPadding )
		{
			// add one back in so we skip the padding
			m_lSize += 1;

			try
			{
				madis.skipBytes(1);
			}
			catch( EOFException e )
			{
				Print( "EOF caught when trying to read the padding byte: EOF ignored." );
			}
		}
	}



	/**
	 * Identifiers other than the four below set no attribute. 'AUTH' maps to AUDIO_ARTIST and
	 * 'ANNO' to MEDIA_USER_DATA.
	 */
	public void DumpToAnnotation()
	{
		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		/* This section of code maps the text chunk string in to the annotation
		 * as MEDIA_COPYRIGHT, etc.
		 */
		switch( m_fccIdentifier.intValue() )
		{
			// 'ANNO'
			case CONST.AIFF_IDENT_ANNO:
			{
				ann.setAttribute( "MEDIA_USER_DATA", m_szTextData );
				break;
			}
			// 'AUTH'
			case CONST.AIFF_IDENT_AUTH:
			{
				ann.setAttribute( "AUDIO_ARTIST", m_szTextData );
				break;
			}
			// '(c) '
			case CONST.AIFF_IDENT_Copyright:
			{
				ann.setAttribute( "MEDIA_COPYRIGHT", m_szTextData );
				break;
			}
			// 'NAME'
			case CONST.AIFF_IDENT_NAME:
			{
				ann.setAttribute( "MEDIA_TITLE", m_szTextData );
				break;
			}
		}
	}



	public void Print()
	{
		super.Print();
		Print( GetTextType() + " of sound file is " + m_szTextData );
	}


	/**
	 * Label used by Print. It is empty for identifiers outside the four handled in
	 * DumpToAnnotation.
	 */
	private String GetTextType()
	{
		switch( m_fccIdentifier.intValue() )
		{
			// 'ANNO'
			case CONST.AIFF_IDENT_ANNO:
			{
				return new String( "Annotation" );
			}
			// 'AUTH'
			case CONST.AIFF_IDENT_AUTH:
			{
				return new String( "Author" );
			}
			// '(c) '
			case CONST.AIFF_IDENT_Copyright:
			{
				return new String( "Copyright" );
			}
			// 'NAME'
			case CONST.AIFF_IDENT_NAME:
			{
				return new String( "Name" );
			}
		}

		return new String( "" );
	}


}
