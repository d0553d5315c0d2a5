/*
 * Turns TIFF tag values into public image fields; each tag arrives as a tag number plus a Vector
 * of Integer or String values. TagSwitcher routes each tag to a private parser that writes the
 * fields. TagInterested lets a caller skip tags that TagSwitcher would only answer with a warning.
 * Numeric fields start at the MS_I_TAG_UNSIGNED_YET sentinel, and several parsers read fields set
 * by earlier tags, so tag order changes the results. Colour space reads bits per pixel, and the
 * resolution unit and the two densities convert each other depending on which arrives first.
 */
package oracle.ord.media.annotator.parsers.tiff;

import java.util.Vector;

public class TiffTagAdapter {

	/**
	 * Sentinel for a numeric field that no tag has set yet; the parsers compare against it to tell
	 * a missing value from a real one.
	 */
	public static final int MS_I_TAG_UNSIGNED_YET	= -9999;
	
	/* TIFF tag numbers */
	public final static int MS_I_TIFF_COMPRESSOR	= 259;
	public final static int MS_I_TIFF_IMAGE_HEIGHT	= 257;
	public final static int MS_I_TIFF_IMAGE_WIDTH	= 256;
	public final static int MS_I_TIFF_COLORSPACE  	= 262;

	public final static int MS_I_TIFF_BITS_PER_SAMPLE 	    = 258;
	public final static int MS_I_TIFF_DOCUMENT_NAME		= 269;
	public final static int MS_I_TIFF_PAGE_NAME 	    = 285;
	public final static int MS_I_TIFF_IMAGE_DESCRIPT 	= 270;
	public final static int MS_I_TIFF_MAKER_VENDOR 		= 271;
	public final static int MS_I_TIFF_MAKER_MODEL 	    = 272;
	public final static int MS_I_TIFF_SOFTWARE 	        = 305;
	public final static int MS_I_TIFF_DATETIME 	        = 306;
	public final static int MS_I_TIFF_ARTIST 	        = 315;
	public final static int MS_I_TIFF_HOST_COMPUTER 	= 316;
	public final static int MS_I_TIFF_RESOLUTION_UNIT	= 296;
	public final static int MS_I_TIFF_X_RESOLUTION 	= 282;
	public final static int MS_I_TIFF_Y_RESOLUTION 	= 283;
	
	/* public vars that will have information get after the parsing */
	public String  m_szImageFormat;
	public String  m_szImageVersion;
	
	public String  m_szImageCompressor;
	public String  m_szImageCompressorFullName;
	
	public String  	m_szImageColorSpace = null;
	public int	   	m_iImageBitsPerPixel = MS_I_TAG_UNSIGNED_YET;
	public long    	m_lImageHeight = MS_I_TAG_UNSIGNED_YET;
	public long    	m_lImageWidth = MS_I_TAG_UNSIGNED_YET;
	public int     	m_iImageResolutionUnit = MS_I_TAG_UNSIGNED_YET;
	public double   m_dImageHDensity = MS_I_TAG_UNSIGNED_YET;
	public double	m_dImageVDensity = MS_I_TAG_UNSIGNED_YET;
	public int     	m_iImageCount;
	public String  	m_szImageDocName;
	public String  	m_szImagePageName;
	public String  	m_szImageImageDescript;
	public String  	m_szImageMaker;
	public String  	m_szImageModel;
	public String  	m_szImageSoftware;
	public String  	m_szImageDate;
	public String  	m_szImageArtist;
	public String  	m_szImageHost;
 
	/* text tags collected into a single string */
	public String	m_szImageComment = null;
	
	/**
	 * Height and width start at 0 rather than the sentinel, so the larger-value checks in their
	 * parsers accept the first positive tag value.
	 */
	public TiffTagAdapter() {
		m_lImageHeight = 0;
		m_lImageWidth	= 0;
	}
	
	/**
	 * Maps the compression code in element 0 to a short and a long name; codes 1 and 32771 both
	 * count as uncompressed, and any unlisted code gives Unknown.
	 */
	private void TiffCompressorParser(Vector vCompressor) {
		switch((Integer)vCompressor.elementAt(0)) {
			case 1:
				m_szImageCompressor     = "Uncompressed";
				m_szImageCompressorFullName  = "Uncompressed";
				break;
			case 2:
				m_szImageCompressor     = "CCITT1d";
				m_szImageCompressorFullName  = "CCITT Group 3 1-Dimensional Modified Huffman Run "
										 + "Length Encoding."
										 + "(CCITT: International Telegraph and Telephone "
										 + "Consultative Committee)";
				break;
			case 3:
				m_szImageCompressor     = "FAX3 (aka: CCITT G3)";
				m_szImageCompressorFullName  = "Facsimile-compatible "
										 + "CCITT Group 3. "
										 + "(CCITT: International Telegraph and Telephone "
										 + "Consultative Committee)";
				break;
			case 4:
				m_szImageCompressor     = "FAX4 (aka: CCITT G4)";
				m_szImageCompressorFullName  = "Facsimile-compatible "
										 + "CCITT Group 4. "
										 + "(CCITT: International Telegraph and Telephone "
										 + "Consultative Committee)";
				break;
			case 5:
				m_szImageCompressor     = "LZW";
				m_szImageCompressorFullName  = "Lempel Ziv Welch algorithm";
				break;
			case 6:
				m_szImageCompressor     = "JPEG";
				m_szImageCompressorFullName  = "Joint Photographic Experts Group";
				break;
			case 32773:
				m_szImageCompressor     = "Packbits";
				m_szImageCompressorFullName  = "Packed Bits";
				break;
			case 32771:
				m_szImageCompressor     = "Uncompressed";
				m_szImageCompressorFullName  = "Uncompressed";
				break;
			default:
				m_szImageCompressor 	= "Unknown";
				m_szImageCompressorFullName  = "Unknown";
		}
	}
	
	private void TiffImageHeightParser(Vector vHeight) {
		// after this method we will have the image height (rows)
		long lHeight = (Integer)vHeight.elementAt(0);
		// Keeps the largest height seen, so with repeated tags the tallest wins; e.g. 480 then 600
		// leaves 600.
		if (lHeight > m_lImageHeight)
			m_lImageHeight = lHeight;
	}
	
	private void TiffImageWidthParser(Vector vWidth) {
		// after this method we will have the image width (columns)
		long lWidth = (Integer)vWidth.elementAt(0);
		// Same rule as height: the widest value seen is kept.
		if (lWidth > m_lImageWidth)
			m_lImageWidth = lWidth;
	}
	
	private void TiffColorSpaceParser(Vector vColorSpace) {
		// Codes 0 and 1 read m_iImageBitsPerPixel, so BitsPerSample (tag 258) must be handled
		// first; if it has not been, the sentinel is not 1 and the result is GRAYSCALE.
		switch ((Integer)vColorSpace.elementAt(0)) {
			case 0:
			case 1:
				if (m_iImageBitsPerPixel == 1)
					m_szImageColorSpace = "MONOCHROME";
				else
					m_szImageColorSpace = "GRAYSCALE";
				break;
			case 2:
			case 3:
				m_szImageColorSpace = "RGB";
				break;
			case 4:
				m_szImageColorSpace = "MONOCHROME/Transparency";
				break;
			case 5:
				m_szImageColorSpace = "CMYK";
				break;
			case 6:
				m_szImageColorSpace = "YCbCr";
				break;
			case 8:
				m_szImageColorSpace = "CIELab";
				break;
			default:
				m_szImageColorSpace = "UNKNOWN";
		}
	}
	
	private void TiffBitsPerSampleParser(Vector vBitsPerSample) {
		// bits per pixel is the sum of the bits of every sample
		int iTiffBitsPerSample = 0;
		// Example: samples 8, 8, 8 give 24, while a single sample of 1 gives 1, which the colour
		// space parser then reports as MONOCHROME.
		for (int i = 0; i < vBitsPerSample.size(); i++) {
			iTiffBitsPerSample += (Integer) vBitsPerSample.elementAt(i);
		}
		// Only the first BitsPerSample tag is kept; later ones are summed and then discarded.
		if (m_iImageBitsPerPixel == MS_I_TAG_UNSIGNED_YET)
			m_iImageBitsPerPixel = iTiffBitsPerSample;
	}
	
	/**
	 * Converts a density to pixels per inch using the stored unit. Unit 2 (inch) passes through,
	 * and unit 3 (centimetre) multiplies by 2.54, so 118.11 becomes 300.0. Unit 1, any other unit
	 * and an unset unit all give the sentinel.
	 */
	private double ResolutionTransform(double dRes) {
		double dResolution = MS_I_TAG_UNSIGNED_YET;
		
		if (m_iImageResolutionUnit != MS_I_TAG_UNSIGNED_YET) {
		  switch (m_iImageResolutionUnit) {
		    case 1:
		      break;
		  
		    case 2:
		      dResolution = dRes;
		      break;
		    case 3:
		      // pixels per centimeter to pixels per inch
		      dResolution = 2.54 * dRes;
		      break;
		    default:
		      dResolution = MS_I_TAG_UNSIGNED_YET;
		  }
		}
		return dResolution;
	}
	
	/* Stores the resolution unit and converts the densities already read
		to that unit.
	*/
	private String TiffResolutionUnitParser(Vector vResUnit) {
		int iTypeResUnit = (Integer) vResUnit.elementAt(0);
		String szError = null;
		
		// Only the first unit tag is stored; later ones are still range-checked but change
		// nothing.
		boolean bUnitSetHere = (m_iImageResolutionUnit == MS_I_TAG_UNSIGNED_YET);
		if (bUnitSetHere)
		  m_iImageResolutionUnit = iTypeResUnit;
		  
		// The error is returned, but an out-of-range first unit is still stored and used by
		// ResolutionTransform.
		if (iTypeResUnit < 1 || iTypeResUnit > 3)
		  szError = "Unrecognized Resolution unit.";
		  
		// Converts densities read before the first unit tag; densities read after it are converted
		// in their own parsers. With unit 1 they become the sentinel.
		if(bUnitSetHere && m_dImageHDensity != MS_I_TAG_UNSIGNED_YET)
			m_dImageHDensity = ResolutionTransform(m_dImageHDensity);
			
		if (bUnitSetHere && m_dImageVDensity != MS_I_TAG_UNSIGNED_YET) {
			m_dImageVDensity = ResolutionTransform(m_dImageVDensity);
		}
		
		return szError;
	}
	
	/**
	 * Reads the XResolution rational from elements 0 and 1 into m_dImageHDensity. A null or empty
	 * vector leaves the field untouched; otherwise both elements must be present.
	 */
	private String TiffXDensityParser(Vector vXDensity) {
		
		if (vXDensity == null)
		    return null;
		    
		if (vXDensity.size() == 0)
		    return null;
		
		String  szError = null;
	
		double dXDensityNumerator, dXDensityDenominator;
		// a rational value: numerator and denominator
		dXDensityNumerator = (Integer) vXDensity.elementAt(0);
		dXDensityDenominator = (Integer) vXDensity.elementAt(1);
		// A zero denominator stores 0 and returns the error instead of dividing; 0 stays 0 through
		// conversion unless the unit is 1.
		if(dXDensityDenominator == 0) {
		  szError = "Error: The denominator of the X density is zero.";
		  m_dImageHDensity = 0;
		}
		else	
		  m_dImageHDensity = dXDensityNumerator / dXDensityDenominator;
	
		// Converts right away only when the unit tag came first; otherwise
		// TiffResolutionUnitParser converts the value later. Example: 300/1 with unit 2 stays
		// 300.0, and with unit 3 becomes 762.0.
		if(m_iImageResolutionUnit > 0 && m_iImageResolutionUnit < 4)
			m_dImageHDensity = ResolutionTransform(m_dImageHDensity);
		return szError;
	}
	
	/**
	 * Mirror of TiffXDensityParser for YResolution, writing m_dImageVDensity.
	 */
	private String TiffYDensityParser(Vector vYDensity) {
		
		if (vYDensity == null)
		    return null;
		    
		if (vYDensity.size() == 0)
		    return null;
	
        String  szError = null;
	
		double   dYDensityNumerator, dYDensityDenominator;
		// a rational value: numerator and denominator
		dYDensityNumerator = (Integer) vYDensity.elementAt(0);
		dYDensityDenominator = (Integer) vYDensity.elementAt(1);

		if (dYDensityDenominator == 0) {
			szError = "Error: The denominator of the Y density is zero.";
			m_dImageVDensity = 0;
		}
		else	
			m_dImageVDensity = dYDensityNumerator / dYDensityDenominator;
			
		// Same order rule as the X density: converted here only if the unit is already known.
		if(m_iImageResolutionUnit > 0 && m_iImageResolutionUnit < 4)
			m_dImageVDensity = ResolutionTransform(m_dImageVDensity);
		return szError;
	}
	
	// appends the tag text to the comment string, separated by " "
	private void TiffCommentParser(Vector vTagInfo) {
		// Starts from an empty string on the first text tag so the concatenation does not begin
		// with the text null.
		if (m_szImageComment == null)
			m_szImageComment = "";
		// Each text tag adds its text plus a space, in arrival order; e.g. Scanner then Model7
		// give "Scanner Model7 ".
		m_szImageComment += (String)vTagInfo.elementAt(0) + " ";
	}
	
	// dispatches a tag to its parser; returns an error or warning, or null
	public String TagSwitcher(int iTag, Vector vTagInfo) {
		// Unlisted tag numbers return a warning instead of throwing; errors from the two density
		// parsers and the unit parser are returned as they come.
		String  szError = null;
		switch (iTag) {
			case MS_I_TIFF_IMAGE_WIDTH:
				TiffImageWidthParser(vTagInfo);
				break;
			case MS_I_TIFF_IMAGE_HEIGHT:
				TiffImageHeightParser(vTagInfo);
				break;
			case MS_I_TIFF_BITS_PER_SAMPLE:
				TiffBitsPerSampleParser(vTagInfo);
				break;
			case MS_I_TIFF_COMPRESSOR:
				TiffCompressorParser(vTagInfo);
				break;
			case MS_I_TIFF_COLORSPACE:
				TiffColorSpaceParser(vTagInfo);
				break;
			case MS_I_TIFF_X_RESOLUTION:
			  szError = TiffXDensityParser(vTagInfo);
			  break;
			case MS_I_TIFF_Y_RESOLUTION:
			  szError = TiffYDensityParser(vTagInfo);
			  break;
			case MS_I_TIFF_DOCUMENT_NAME:
			case MS_I_TIFF_PAGE_NAME:
			case MS_I_TIFF_IMAGE_DESCRIPT:
			case MS_I_TIFF_MAKER_VENDOR:
			case MS_I_TIFF_MAKER_MODEL:
			case MS_I_TIFF_SOFTWARE:
			case MS_I_TIFF_DATETIME:
			case MS_I_TIFF_ARTIST:
			case MS_I_TIFF_HOST_COMPUTER:
				TiffCommentParser(vTagInfo); 
				break;
			case MS_I_TIFF_RESOLUTION_UNIT:
				szError = TiffResolutionUnitParser(vTagInfo);
				break;
			default:
				szError = "Warning: unrecognized tag " + iTag + ".";
				break;
		}
		return szError;
	}
	
	// tells whether the tag is one handled by TagSwitcher
	public static boolean TagInterested(int iTag) {
		// Accepts exactly the 17 tags that TagSwitcher dispatches, so a caller that filters with
		// it first never gets the unrecognized-tag warning.
		boolean fFlag = false;
		switch (iTag)
		{
			case MS_I_TIFF_IMAGE_WIDTH:
			case MS_I_TIFF_IMAGE_HEIGHT:
			case MS_I_TIFF_BITS_PER_SAMPLE:
			case MS_I_TIFF_COMPRESSOR:
			case MS_I_TIFF_COLORSPACE:
			case MS_I_TIFF_RESOLUTION_UNIT:
			case MS_I_TIFF_X_RESOLUTION:
			case MS_I_TIFF_Y_RESOLUTION:
			case MS_I_TIFF_DOCUMENT_NAME:
			case MS_I_TIFF_PAGE_NAME:
			case MS_I_TIFF_IMAGE_DESCRIPT:
			case MS_I_TIFF_MAKER_VENDOR:
			case MS_I_TIFF_MAKER_MODEL:
			case MS_I_TIFF_SOFTWARE:
			case MS_I_TIFF_DATETIME:
			case MS_I_TIFF_ARTIST:
			case MS_I_TIFF_HOST_COMPUTER:
				fFlag = true; 
				break;
		    default:
				break;
		}
		return fFlag;
	}
}
