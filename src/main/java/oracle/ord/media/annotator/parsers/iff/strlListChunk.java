package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Stream list ('strl') holding one stream's header and format. The header's stream type picks the
 * format class and the annotation this list writes into.
 */
public class strlListChunk extends ListChunk
{



	// INSTANCE_DATA
	private FourCC m_fccStreamType		= null;



	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lDataSize length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strlListChunk( FourCC fccIdentifier, long lDataSize )
					throws IOException
	{
		super( fccIdentifier, lDataSize );
	}



	/**
	 * Creates the next subchunk and remembers the stream type once the
	 * stream header has been read.
	 * 
	 * @param dais the stream to read the chunk from
	 * @return the new Chunk
	 */
	public Chunk CreateInstance( MADataInputStream dais )	throws IOException
	{
		// The cast holds because ChunkDispatcher creates a strhChunk for the 'strh' identifier.
		Chunk ch = super.CreateInstance( dais );

		// 'strh'
		if( ch != null && ch.GetIdent().equals( CONST.RIFF_IDENT_strh ) )
			m_fccStreamType = ((strhChunk)ch).GetStreamType();

		return ch;
	}



	/**
	 *	Create a contained sub-list instance.
	 * 
	 * @param fccIdentifier the type of the chunk
	 * @param lChunkLength the amount of data in the chunk (not including the 
	 *					ident/length data)
	 */
	protected Chunk ListDispatcher( FourCC fccIdentifier,
								long lChunkLength )	throws IOException
	{
		switch(fccIdentifier.intValue())
		{
			// 'strl'
			case CONST.RIFF_IDENT_strl:
				return new strlListChunk(fccIdentifier, lChunkLength);
			default:
				return new DefaultListChunk(fccIdentifier, lChunkLength);
		}
	}



	/**
	 * Create a contained chunk instance.
	 * 
	 * @param fccIdentifier the type of the chunk
	 * @param lChunkLength the amount of data in the chunk (not including the 
	 *							 ident/length data)
	 * @param dais the stream to read data from
	 */
	protected Chunk ChunkDispatcher( FourCC fccIdentifier, 
			long lChunkLength, MADataInputStream dais )	throws IOException
	{
		switch( fccIdentifier.intValue() )
		{
			// 'strh'
			case CONST.RIFF_IDENT_strh:
				return new strhChunk( fccIdentifier, lChunkLength );
			// 'strf'
			case CONST.RIFF_IDENT_strf:
				// Requires the 'strh' subchunk to come earlier in this list, since m_fccStreamType
				// is null until then. Every branch below returns, so control never falls into the
				// 'strn' case.
				switch( m_fccStreamType.intValue() )
				{
					// 'auds'
					case CONST.STREAMTYPE_auds:
					{
						// peek at the wave format tag without consuming it
						dais.mark( 2 );
						int wWaveType = dais.readUnsignedShort();
						dais.reset();
						// After reset the stream is back at the tag, so the chosen chunk reads its
						// format from the first byte. The mark limit of 2 must cover every byte
						// read before reset. Tag 1 selects PCM, 2 selects ADPCM, and any other tag
						// the plain wave format.
						switch( wWaveType )
						{
							case 1:
							{
								return new strfPCMWaveChunk( fccIdentifier, 
									lChunkLength );
							}
							case 2:
							{
								return new strfADPCMWaveChunk( fccIdentifier,
									lChunkLength );
							}
							default:
							{
								return new strfWaveChunk( fccIdentifier, 
									lChunkLength );
							}
						}
					}
					// 'vids'
					case CONST.STREAMTYPE_vids:
					{
						return new strfVideoChunk( fccIdentifier, lChunkLength );
					}
					default:
						return new strfChunk( fccIdentifier, lChunkLength );
				}
			// 'strn'
			case CONST.RIFF_IDENT_strn:
			{
				return new strnChunk( fccIdentifier, lChunkLength );
			}
			default:
				return new DefaultChunk( fccIdentifier, lChunkLength );
		}
	}


	/**
	 * 
	 * Called to dump all the info that this chunk has into the current
	 * Annotation object of the parser.
	 * 
	 */
	public void DumpToAnnotation()
	{
		/* The stream type from the stream header is needed to know
		 * which annotation to fill
		 */
		if( m_fccStreamType == null )
			return;

		/* use focusing to avoid dumping multiple video and audio chunk
		 * content into the annotation causing "one-to-many" correlated info
		 */
		switch( m_fccStreamType.intValue() )
		{
			// 'auds'
			case CONST.STREAMTYPE_auds:
			{
				// Each audio or video list gets its own annotation, so attributes from several
				// streams do not overwrite each other.
				FocusNewAudAnn();
				break;
			}
			// 'vids'
			case CONST.STREAMTYPE_vids:
			{
				FocusNewVidAnn();
				break;
			}
			// other stream types keep the current annotation
			default:
				break;
		}

		// Subchunks dump into whichever annotation is focused at this point. RestoreAnn must
		// follow them, and it runs for every stream type.
		super.DumpToAnnotation();

		RestoreAnn();
	}


}
