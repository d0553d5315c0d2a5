package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Utils;

/**
 * Stream format of a 'vids' stream, laid out as a bitmap info header. The fields below are read in
 * Parse and written to the annotation in focus.
 */
public class strfVideoChunk extends strfChunk
{

	// INSTANCE_DATA

	// sizeof(BITMAPINFO)
	long m_uiSize;
	// biWidth
	long m_uiWidth;
	// biHeight
	long m_uiHeight;
	// biPlanes
	int m_wPlanes;
	// biBitCount
	int m_wBitCount;
	// biCompression
	FourCC m_fccCompression;
	// biSizeImage
	long m_uiSizeImage;
	// biXPelsPerMeter
	int m_iXPelsPerMeter;
	// biYPelsPerMeter
	int m_iYPelsPerMeter;
	// biClrUsed
	long m_uiClrUsed;
	// biClrImportant
	long m_uiClrImportant;



	/**
	 * C'tor.
	 * 
	 * @param fccIdentifier the type of chunk
	 * @param lDataSize length of the chunk data
	 * @throws IOException if the chunk cannot be constructed
	 */
	protected strfVideoChunk( FourCC fccIdentifier, long lDataSize )
					throws IOException
	{
		super( fccIdentifier, lDataSize );
	}



	/**
	 * Reads the 40 header bytes in file order: three 4-byte fields, two 2-byte fields, the FourCC,
	 * then five 4-byte fields. Moving any read shifts every later field. The progress added below
	 * is the same 40.
	 */
	public void Parse( MADataInputStream madis ) throws IOException
	{
		m_uiSize = madis.readUnsignedInt();
		m_uiWidth = madis.readUnsignedInt();
		m_uiHeight = madis.readUnsignedInt();
		m_wPlanes = madis.readUnsignedShort();
		m_wBitCount = madis.readUnsignedShort();
		m_fccCompression = madis.readFourCC();
		m_uiSizeImage = madis.readUnsignedInt();
		m_iXPelsPerMeter = madis.readInt();
		m_iYPelsPerMeter = madis.readInt();
		m_uiClrUsed = madis.readUnsignedInt();
		m_uiClrImportant = madis.readUnsignedInt();

		/*
		 * Recording the progress
		 */
		ms_gParser.getAnnTaskManager().incrTaskCurrent( 40 );
	}


	public void DumpToAnnotation()
	{

		Annotation ann = ms_gParser.getAnnotation();

		// This happens if the current ann is not in the process of being built
		if( ann == null )
			return;

		// Depth is only set when ClrUsed is nonzero, since a zero count gives nothing to take a
		// log of.
		ann.setAttribute( "VIDEO_SRC_HEIGHT", new Long( m_uiHeight ) );
		ann.setAttribute( "VIDEO_SRC_WIDTH", new Long( m_uiWidth ) );
		// can't find in the output bitmap info 
		ann.setAttribute( "VIDEO_IS_GRAYSCALE", new Boolean( false ) );
		// computation need double-check
		if( m_uiClrUsed != 0 )
			ann.setAttribute( "VIDEO_DEPTH", 
						new Integer( Utils.Log2( m_uiClrUsed ) ) );
		CheckSet( ann, "MEDIA_SIZE", m_uiSizeImage );
		ann.setAttribute( "MEDIA_FORMAT_ENCODING", 
			m_fccCompression.toRichString() );
		ann.setAttribute( "MEDIA_FORMAT_ENCODING_CODE",
			m_fccCompression.toString() );

		// converted from dot/m to Pixel/inch
		final int pel_inch = 39;
		// 39 approximates inches per metre (about 39.37), and the integer division truncates. For
		// example, 2835 pels/m / 39 = 72, with 72.69 rounded down.
		CheckSet( ann, "VIDEO_HORIZONTAL_RES", m_iXPelsPerMeter / pel_inch );
		CheckSet( ann, "VIDEO_VERTICAL_RES", m_iYPelsPerMeter / pel_inch );
	}



	public void Print()
	{
		super.Print();
		Print( "\t Size: \t\t" + m_uiSize );
		Print( "\t Width: \t\t" + m_uiWidth );
		Print( "\t Height: \t\t" + m_uiHeight );
		Print( "\t Planes: \t\t" + m_wPlanes );
		Print( "\t BitCount: \t\t" + m_wBitCount );
		Print( "\t Compression: \t\t" + m_fccCompression );
		Print( "\t SizeImage: \t\t" + m_uiSizeImage );
		Print( "\t XPelsPerMeter: \t" + m_iXPelsPerMeter );
		Print( "\t YPelsPerMeter: \t" + m_iYPelsPerMeter );
		Print( "\t ClrUsed: \t\t" + m_uiClrUsed );
		Print( "\t ClrImportant: \t\t" + m_uiClrImportant );
	}

}
