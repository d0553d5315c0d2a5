/*
 * Maps an annotation's attributes onto an ORDSYS.ORDVideo object by producing a script template
 * rather than finished SQL. generateOrdSQL appends setter calls in a fixed order. Each call is
 * wrapped in ${MANN_BEGIN_IFDEF}/${MANN_END_IFDEF} guards, so it is kept only when the named
 * attribute exists. Values stay as ${NAME} placeholders for a later substitution step. The
 * inherited m_annInst decides whether most setters are wrapped in a VideoAnn track, and isUsedBy
 * reports which attribute names this mapper claims.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

public class OrdVideoAnnMap extends OrdAnnMap 
{
   /**
    * Constructs a mapper for a ORDVideo object.
    * 
    * @param   annInst
    */
   public OrdVideoAnnMap(Annotation annInst)
   {
      // The annotation goes to the superclass; generateOrdSQL later reads its descriptor through
      // the inherited m_annInst.
      super(annInst);
   }

   /**
    * getOrdType
    * @return the string representation of the ORDVideo class
    */
   public String getOrdType()
   {
      return "ORDSYS.ORDVideo";
   }

   /**
    * Exact, case-sensitive match against ten fixed names; any other spelling or casing gives
    * false, and a null name throws NullPointerException.
    */
   public boolean isUsedBy(String szAttrName) 
   { 
      if (   szAttrName.equals("MEDIA_SOURCE_FILENAME")
          || szAttrName.equals("MEDIA_SOURCE_FILE_FORMAT")
          || szAttrName.equals("MEDIA_SOURCE_MIME_TYPE")
          || szAttrName.equals("MEDIA_FORMAT_ENCODING")
          || szAttrName.equals("MEDIA_DURATION")
          || szAttrName.equals("MEDIA_BITRATE")
          || szAttrName.equals("VIDEO_SRC_WIDTH")
          || szAttrName.equals("VIDEO_SRC_HEIGHT")
          || szAttrName.equals("VIDEO_VERTICAL_RES")
          || szAttrName.equals("VIDEO_DEPTH") ) {
         return true;
      }
      else {
         return false;
      }
   }   
   
   /**
    * szObjName is pasted verbatim as the receiver of every setter call, so it must be a valid
    * reference to the ORDVideo object in the generated script.
    */
   public  String generateOrdSQL(String szObjName)
   {
      StringBuffer bufSQL = new StringBuffer();
      String szIndent = "";
      
      //-------------------------------------------------     
      // setMimeType & setFormat
      //------------------------------------------------- 
      bufSQL.append("-- Set OrdVideo attributes \n");
      bufSQL.append("-- source related attributes are not set. \n\n");
      
      // These two setters are emitted before any VideoAnn track is opened, so they are never
      // indented and read attributes of the top-level annotation; the single-quote delimiter turns
      // the substituted value into a SQL string literal.
      bufSQL.append(
         generateOrdSQLHelper("", szObjName, "setMimeType"  , "MEDIA_SOURCE_MIME_TYPE",   "'"));      
      bufSQL.append( 
         generateOrdSQLHelper("", szObjName, "setFormat"  , "MEDIA_SOURCE_FILE_FORMAT_CODE",   "'"));
      //-------------------------------------------------
      // To keep this method generic both for VideoAnn and UdtAttribute_Video       
      // we add (if necessary) and additional MANN_BEGIN_TRACK VideoAnn       
      //------------------------------------------------- 
      boolean bIsVideoAnn= (   m_annInst.getDescriptor().
                            getProperty("Name").
                            equals("VideoAnn"));  
      // For any descriptor not named VideoAnn, the following setters go inside a VideoAnn track
      // and are indented two spaces; the track is closed near the end under the same condition, so
      // both branches must stay in step.
      if (!bIsVideoAnn)
      {
         bufSQL.append("${MANN_BEGIN_TRACK} VideoAnn \n");
         szIndent="  ";
      }
      //-------------------------------------------------
      // setFrameSize
      // Should be IFF HEIGGHT and WIDTH are not null. Only then.
      //------------------------------------------------- 
      bufSQL.append(szIndent+"${MANN_BEGIN_IFDEF} VIDEO_SRC_HEIGHT \n"+
                    szIndent+"  ${MANN_BEGIN_IFDEF} VIDEO_SRC_WIDTH \n"+
                    szIndent+"    "+szObjName+".setFrameSize(${VIDEO_SRC_WIDTH},${VIDEO_SRC_HEIGHT}); \n"+
                    szIndent+"  ${MANN_END_IFDEF} \n"+
                    szIndent+"${MANN_END_IFDEF} \n");
      bufSQL.append("\n");
      
      //-------------------------------------------------
      // setFrameRate
      //------------------------------------------------- 
      bufSQL.append( 
         generateOrdSQLHelper(szIndent, szObjName, "setFrameRate"  , "VIDEO_FRAME_RATE", "")); 
 
      //-------------------------------------------------
      // setVideoDuration: the duration in seconds is rounded
      // to an integer
      //------------------------------------------------- 
      bufSQL.append("-- The conversion from TimeCodeString to seconds \n");
      bufSQL.append("-- requires  MEDIA_TIMESCALE. The result is a float \n");
      bufSQL.append("-- while videoDuration is an INTEGER \n");
      // The inner MEDIA_TIMESCALE guard drops the call when the duration cannot be converted to
      // seconds; ROUND turns, say, 12.6 seconds into 13.
      bufSQL.append( 
         szIndent+
         "${MANN_BEGIN_IFDEF} MEDIA_DURATION \n"+
         szIndent+
         "  ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n"+
         szIndent+
         "    "+szObjName+
            ".setVideoDuration(ROUND(${(seconds)MEDIA_DURATION})); \n"+
         szIndent+
         "  ${MANN_END_IFDEF} \n"+
         szIndent+
         "${MANN_END_IFDEF} \n");
      bufSQL.append("\n");   
      //-------------------------------------------------
      // setNumberOfFrames
      // estimated from the frame rate and the duration
      //------------------------------------------------- 
      bufSQL.append(szIndent+"-- an ESTIMATE of the number of frames only \n");
      // Three guards are needed because the product uses the frame rate and the converted
      // duration; for example, 25 frames per second over 12.6 seconds gives ROUND(315.0) = 315.
      bufSQL.append( 
         szIndent+
         "${MANN_BEGIN_IFDEF} VIDEO_FRAME_RATE \n"+
         szIndent+
         "  ${MANN_BEGIN_IFDEF} MEDIA_DURATION \n"+
         szIndent+
         "    ${MANN_BEGIN_IFDEF} MEDIA_TIMESCALE \n"+
         szIndent+
         "      "+szObjName+
            ".setNumberOfFrames(ROUND(${VIDEO_FRAME_RATE} * ${(seconds)MEDIA_DURATION})); \n"+
         szIndent+
         "    ${MANN_END_IFDEF} \n"+
         szIndent+
         "  ${MANN_END_IFDEF} \n"+
         szIndent+
         "${MANN_END_IFDEF} \n");
      bufSQL.append("\n");        
      //-------------------------------------------------
      // setCompressionType
      //------------------------------------------------- 
      bufSQL.append( 
         generateOrdSQLHelper(szIndent, szObjName, "setCompressionType"  , "MEDIA_FORMAT_ENCODING_CODE" ,   "'"));
      //-------------------------------------------------
      // setNumberOfColors
      //------------------------------------------------- 
      bufSQL.append( 
         generateOrdSQLHelper(szIndent, szObjName, "setNumberOfColors"  , "VIDEO_DEPTH" ,   ""));
 
      //-------------------------------------------------
      // Bit rate
      //------------------------------------------------- 
      bufSQL.append( 
         generateOrdSQLHelper(szIndent, szObjName, "setBitRate"       , "MEDIA_BITRATE" ,   "") ) ;
            
      //-------------------------------------------------
      // FrameResolution
      //
      // the mapping from frameResolution is ambiguous,
      // so it is left blank
      //------------------------------------------------- 
      bufSQL.append(szIndent+"-- frameResoultion is not set because the mapping is ambigious. \n");  
      //-------------------------------------------------
      // close the VideoAnn track if one was opened
      //-------------------------------------------------
      if (!bIsVideoAnn)
      {
         // Closes the track opened above, keeping the track markers balanced for the non-VideoAnn
         // case.
         bufSQL.append("${MANN_END_TRACK} \n");
         bufSQL.append("-- end of selecting VideoAnn sub annotation. \n");               
      } 
      bufSQL.append("-- End of Set OrdVideo attributes \n");   
      return bufSQL.toString();
   }  
   
   /**
    * Emits one guarded setter call followed by a blank line; szDelim wraps the placeholder on both
    * sides, quoting strings with ' and leaving numbers bare. With indent of two spaces, object v,
    * setFrameRate, VIDEO_FRAME_RATE and an empty delimiter, it yields "  ${MANN_BEGIN_IFDEF}
    * VIDEO_FRAME_RATE", then "    v.setFrameRate(${VIDEO_FRAME_RATE}); ", then "
    * ${MANN_END_IFDEF} ".
    */
   private String generateOrdSQLHelper(String szIndent, 
                                       String szObjName, 
                                       String szMethodName,
                                       String szAnnAttr, 
                                       String szDelim)
   {
      return (   szIndent+
                 "${MANN_BEGIN_IFDEF} "+szAnnAttr+"\n"+
                 szIndent+					 
                 "  "+szObjName+"."+szMethodName
                 +"("+szDelim+"${"+
                      szAnnAttr+"}"+szDelim+"); \n"+ // e.g.  myOrdVideo.setMimeType('${MEDIA_SOURCE_MIME_TYPE}'); 
                 szIndent+					 
                 "${MANN_END_IFDEF} \n\n");          
   }
}
