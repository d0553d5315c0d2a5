/*
 * Describes how an annotation maps onto the ORDSYS.ORDAudio server type. It names that type, says
 * which annotation variables the type reads, and emits a PL/SQL fragment of setter calls on a
 * caller-named object variable. The fragment is a template rather than final SQL. Each call sits
 * between ${MANN_BEGIN_IFDEF} var and ${MANN_END_IFDEF} markers keyed by the variable name, and
 * each value appears as a ${var} placeholder, left for whatever expands the template.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * OrdAnnMap implementation for the ORDAudio Data Type
 *
 *
 */
public class OrdAudioAnnMap extends OrdAnnMap
{

	/**
	 * Creates a OrdAudioAnnMap instance
	 */
	public OrdAudioAnnMap(Annotation a)
	{
		super(a);
	}

	/**
	 * Returns the ORD type
	 */
	public String getOrdType()
	{
		return "ORDSYS.ORDAudio";
	}

	/*
	 * @param var AnnotationVar name
	 * @return true if the ORDAudio object uses the annotation variable
	 */
	public boolean isUsedBy(String var)
	{
          // True for exactly these nine names, compared case-sensitively with equals; a null var
          // throws NullPointerException.
          if (var.equals("MEDIA_SOURCE_FILENAME") ||
              var.equals("MEDIA_SOURCE_FILE_FORMAT_CODE") ||
              var.equals("MEDIA_SOURCE_MIME_TYPE") ||
              var.equals("MEDIA_FORMAT_ENCODING_CODE")  ||
              var.equals("MEDIA_DURATION") ||
              var.equals("MEDIA_TIMESCALE") ||
              var.equals("AUDIO_NUM_CHANNELS") ||
              var.equals("AUDIO_SAMPLE_RATE") ||
	      var.equals("AUDIO_BITS_PER_SAMPLE")) {
	    return true;
          }
        return false; 
	}

	/**
	 * Generates SQL for setting format specific fields in the ORDAudio object
	 */
	public String generateOrdSQL(String ordObjName)
	{
		StringBuffer ordSQL = new StringBuffer();
                ordSQL.append("-- Set OrdAudio attributes \n");
		ordSQL.append("-- source related attributes are not set. \n\n");

                // The margin argument is the quote wrapped around the placeholder: "'" for text
                // values and "" for numbers. For example ("source", "setMimeType",
                // "MEDIA_SOURCE_MIME_TYPE", "'") yields a guarded line
                // source.setMimeType('${MEDIA_SOURCE_MIME_TYPE}');.
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setMimeType",
                                      "MEDIA_SOURCE_MIME_TYPE", "'"));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setFormat", 
                                      "MEDIA_SOURCE_FILE_FORMAT_CODE", "'"));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setEncoding", 
                                       "MEDIA_FORMAT_ENCODING_CODE", "'"));
                ordSQL.append("-- both compressionType and Encoding are mapped to \n-- MEDIA_FORMAT_ENCODING_CODE \n");
                // Emits a second guarded block from the same variable, so one encoding code feeds
                // two setters.
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setCompressionType", 
                                       "MEDIA_FORMAT_ENCODING_CODE", "'"));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setNumberOfChannels", 
                                       "AUDIO_NUM_CHANNELS", ""));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setSamplingRate", 
                                       "AUDIO_SAMPLE_RATE", ""));
                ordSQL.append(generateOrdSQLHelper(ordObjName, "setSampleSize", 
                                       "AUDIO_BITS_PER_SAMPLE", ""));
                ordSQL.append("-- The conversion from TimeCodeString to seconds \n");
                ordSQL.append("-- requires  MEDIA_TIMESCALE. The result is a float \n");
                ordSQL.append("-- while audioDuration is an INTEGER \n");
                // Nesting the guards means the duration call appears only when both MEDIA_DURATION
                // and MEDIA_TIMESCALE are defined.
                ordSQL.append("${MANN_BEGIN_IFDEF} MEDIA_DURATION \n" +
                     "  ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n" +
                     "    " + ordObjName + ".setAudioDuration(ROUND(${(seconds)MEDIA_DURATION})); \n" +
                     "  ${MANN_END_IFDEF} \n" +
                     "${MANN_END_IFDEF} \n");

                ordSQL.append("\n");
		ordSQL.append("-- End of Set OrdAudio attributes \n");

		return ordSQL.toString();
	}

	/**
	 * A helper method for generating OrdAudio field setting SQL
	 */
	private String generateOrdSQLHelper(String ordObjName, String attrSetter,
					    String annVar, String margin)
        {
		StringBuffer s = new StringBuffer();
		// Builds the setter-call form obj.setter(value); each block ends with a blank line, so the
		// blocks concatenate cleanly.
		s.append("${MANN_BEGIN_IFDEF} " + annVar + "\n" +
			"  " + ordObjName + "." + attrSetter + "(" + margin +
			"${" + annVar + "}" + margin + "); \n" +
			"${MANN_END_IFDEF} \n\n");
		return s.toString();
	}
}
