/*
 * Describes how an annotation maps onto the ORDSYS.ORDImage server type and emits a PL/SQL
 * template that fills that object's fields. Unlike the audio mapping, it assigns attributes
 * directly (obj.attr := value) instead of calling setters. It translates annotation codes into
 * ORDImage values with IF/ELSIF chains, which the database evaluates when the block runs, so Java
 * does no code mapping itself. Each group is wrapped in ${MANN_BEGIN_IFDEF}/${MANN_END_IFDEF}
 * markers keyed by the variable it reads. doComments returns false, so OrdSQLGenerator leaves out
 * the step that uploads the annotation's XML into the comments field.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * OrdAnnMap implementation for the ORDImage Data Type
 *
 *
 */
public class OrdImageAnnMap extends OrdAnnMap
{

	/**
	 * Creates a OrdImageAnnMap instance
	 */
	public OrdImageAnnMap(Annotation a)
	{
		super(a);
	}

	/**
	 * Returns the ORD type
	 */
	public String getOrdType()
	{
		return "ORDSYS.ORDImage";
	}

	/**
	 * Returns false; no comments are appended for ORDImage.
	 */
        public boolean doComments() 
        {
          // OrdSQLGenerator.generatePLSQLBlockBody checks this before emitting the
          // ${MANN_UPLOAD_XML} source.comments line, so image blocks never contain that line.
          return false;
        }

	/*
	 * @param var AnnotationVar name
	 * @return true if the ORDImage object uses the annotation variable
	 */
	public boolean isUsedBy(String var)
	{
          // True for exactly these eight names, compared case-sensitively; a null var throws
          // NullPointerException.
          if (var.equals("MEDIA_SOURCE_FILENAME") ||
              var.equals("MEDIA_SOURCE_FILE_FORMAT_CODE") ||
              var.equals("MEDIA_SOURCE_MIME_TYPE") ||
              var.equals("MEDIA_FORMAT_ENCODING_CODE")  ||
              var.equals("MEDIA_SIZE") ||
              var.equals("IMAGE_HEIGHT") ||
              var.equals("IMAGE_WIDTH") ||
              var.equals("IMAGE_PIXEL_FORMAT")) {
		return true;
          }
          return false; 
        }

	/**
	 * Generates SQL for setting format specific fields in the ORDImage object
	 */
	public String generateOrdSQL(String ordObjName)
	{
		StringBuffer ordSQL = new StringBuffer();
		ordSQL.append("-- Set OrdImage attributes \n");
		ordSQL.append("-- source related attributes are not set. \n\n");
                
                // The format code is placed inside a quoted literal and matched by prefix with
                // LIKE. For example, a code of 'GIF89a' matches 'GIF%' and sets 'GIFF', while a
                // code starting with none of the four prefixes falls to 'UNKNOWN'.
                ordSQL.append("${MANN_BEGIN_IFDEF} MEDIA_SOURCE_FILE_FORMAT_CODE\n");
                ordSQL.append("  IF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'BMP%' THEN\n");
                ordSQL.append("    " + ordObjName + ".fileFormat := 'BMPF';\n");
                ordSQL.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'JFIF%' THEN\n");
                ordSQL.append("    " + ordObjName + ".fileFormat := 'JFIF';\n");
                ordSQL.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'GIF%' THEN\n");
                ordSQL.append("    " + ordObjName + ".fileFormat := 'GIFF';\n");
                ordSQL.append("  ELSIF '${MEDIA_SOURCE_FILE_FORMAT_CODE}' LIKE 'TIFF%' THEN\n");
                ordSQL.append("    " + ordObjName + ".fileFormat := 'TIFF';\n");
                ordSQL.append("  ELSE \n");
                ordSQL.append("    " + ordObjName + ".fileFormat := 'UNKNOWN';\n");
                ordSQL.append("  END IF;\n");
                ordSQL.append("${MANN_END_IFDEF} \n\n");
                // The MIME type is quoted as text, while height, width and contentLength below
                // pass an empty margin and so go in as bare numbers.
                ordSQL.append(generateOrdSQLHelper(ordObjName, "mimeType",
                                      "MEDIA_SOURCE_MIME_TYPE", "'"));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "height", 
                                       "IMAGE_HEIGHT", ""));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "width", 
                                       "IMAGE_WIDTH", ""));

                ordSQL.append(generateOrdSQLHelper(ordObjName, "contentLength",
                                       "MEDIA_SIZE", ""));

                // Unlike the file format chain, this uses exact equality, so a code must match in
                // full. For example, 'BCA_RLE8' becomes 'BMPRLE' and 'LZW' becomes 'GIFLZW'. Both
                // 'BCA_UNCOMP' and 'NONE' give 'NONE', and any other code gives 'UNKNOWN'.
                ordSQL.append("${MANN_BEGIN_IFDEF} MEDIA_FORMAT_ENCODING_CODE\n");
                ordSQL.append("  if '${MEDIA_FORMAT_ENCODING_CODE}' = 'BCA_UNCOMP'  then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'NONE';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'BCA_RLE8' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'BMPRLE';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'JPEG' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'JPEG';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'LZW' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'GIFLZW';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'NONE' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'NONE';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'PACKBITS' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'PACKBITS';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'FAX3' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'FAX3';\n");
                ordSQL.append("  elsif  '${MEDIA_FORMAT_ENCODING_CODE}' = 'FAX4' then\n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'FAX4';\n");
                ordSQL.append("  else \n");
                ordSQL.append("     " + ordObjName + ".compressionFormat := 'UNKNOWN';\n");
                ordSQL.append("  end if;\n");
                ordSQL.append("${MANN_END_IFDEF} \n\n");

		// The content format is set only when both IMAGE_PIXEL_FORMAT and IMAGE_BITS_PER_PIXEL are
		// defined; the bit depth goes in unquoted, as a number. PL/SQL takes the first branch that
		// matches, so branch order decides the result. For example, 1 bit gives 'MONOCHROME'
		// whatever the pixel format, and 24 bits with 'RGB' gives '24BITRGB' from the earlier
		// branch.
		ordSQL.append("${MANN_BEGIN_IFDEF} IMAGE_PIXEL_FORMAT\n");
		ordSQL.append("  ${MANN_BEGIN_IFDEF} IMAGE_BITS_PER_PIXEL \n");
                ordSQL.append("    if ${IMAGE_BITS_PER_PIXEL} = 1  then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := 'MONOCHROME';\n");
                ordSQL.append("    elsif  ${IMAGE_BITS_PER_PIXEL} < 10 then\n");
                // This branch catches every depth from 2 to 9 regardless of pixel format and
                // builds the name by concatenation. For example, 4 || 'BITLUT' gives '4BITLUT',
                // and 8 gives '8BITLUT'.
                ordSQL.append("       " + ordObjName + ".contentFormat := ${IMAGE_BITS_PER_PIXEL} || 'BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 16) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '16BITRGB';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '24BITRGB';\n");
                ordSQL.append("       \n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 32) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '32BITRGB';\n");
                ordSQL.append("  \n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr/YIQ') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '24BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'GRAYSCALE') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '24BITGRAYSCALE';\n");
                // Reached only by depths of 10 or more that no earlier branch matched. For
                // example, 12 bits with 'MONOCHROME' lands here.
                ordSQL.append("    elsif  '${IMAGE_PIXEL_FORMAT}' = 'MONOCHROME' then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := 'MONOCHROME';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 4) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '4BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 4) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '4BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 8) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '8BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 8) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '8BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'RGB') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '24BITLUT';\n");
                ordSQL.append("    elsif  (${IMAGE_BITS_PER_PIXEL} = 24) and \n");
                ordSQL.append("           ('${IMAGE_PIXEL_FORMAT}' = 'YCbCr') then\n");
                ordSQL.append("       " + ordObjName + ".contentFormat := '24BITLUT';\n");
                // Catches any remaining pair, for example 16 bits with 'GRAYSCALE', or 32 bits
                // with 'YCbCr'.
                ordSQL.append("    else \n");
                ordSQL.append("       " + ordObjName + ".contentFormat := 'UNKNOWN';\n");
                ordSQL.append("    end if;\n");
                ordSQL.append("  ${MANN_END_IFDEF} \n");
                ordSQL.append("${MANN_END_IFDEF} \n\n");
		ordSQL.append("-- End of Set OrdImage attributes \n");

		return ordSQL.toString();
	}

	/**
	 * A helper method for generating OrdImage field setting SQL
	 */
	private String generateOrdSQLHelper(String ordObjName,
					    String attrSetter,
                                            String annVar, String margin)
        {
		StringBuffer s = new StringBuffer();
		// Builds the assignment form. For example, ("source", "height", "IMAGE_HEIGHT", "") yields
		// the guarded line source.height := ${IMAGE_HEIGHT};, followed by the end marker and a
		// blank line.
		s.append( "${MANN_BEGIN_IFDEF} " + annVar + "\n" +
			"  " + ordObjName + "." + attrSetter + " := " + margin +
			"${" + annVar + "}" + margin + "; \n" +
			"${MANN_END_IFDEF} \n\n");
		return s.toString();
	}
}
