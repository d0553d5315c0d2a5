/*
 * Extracts video and audio attributes from database media (BLOB or BFILE) for stored-procedure
 * callers. Each value comes back through element 0 of a single-element output array, and failures
 * are mapped to a numeric error code plus a stack trace. Each public entry point either parses
 * with the caller's mime type and checks it against the parsed format code, or, when none is
 * given, tries each parser mime type of the video or audio category until one yields an
 * annotation. Every parse attempt uses a fresh instance that listens to its own annotation handler
 * and stores the result or error in fields that genAnnotation reads once parsing returns. The
 * static output mode set by the setOutputTo methods is shared and applied whenever an instance is
 * constructed.
 */
package oracle.ord.media.annotator.servclt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AnnotationException;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.AnnotationHandlerException;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.AnnotatorReadOnlyStorage;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

// This is the class that implements the stored procedures,
// represented by the methods getOrdVideoAttributes and getOrdAudioAttributes,
// used to extract video and audio attributes.
public class AnnCltInServer implements AnnListener
{
  // Internal Error Code values
  public static final java.lang.Integer I_ERROR_INIT_PROC_ENVIR =
                              new java.lang.Integer(702);
  /**
   * These codes reach callers through errorCode[0] via getErrorCode; IO_READ covers SQLException
   * and parser IO or EOF failures, and INTERNAL (714) is the fallback for anything unrecognised.
   */
  public static final java.lang.Integer I_ERROR_IO_READ         =
                              new java.lang.Integer(703);
  public static final java.lang.Integer I_ERROR_INVAL_INPUT_FORMAT =
                              new java.lang.Integer(704);
  public static final java.lang.Integer I_ERROR_UNSUP_INPUT_FORMAT =
                              new java.lang.Integer(705);
  public static final java.lang.Integer I_ERROR_UNSUP_CORRUPTED_INPUT_FORMAT =
                              new java.lang.Integer(706);
  public static final java.lang.Integer I_ERROR_PARSING         =
                              new java.lang.Integer(713);
  public static final java.lang.Integer I_ERROR_INTERNAL        =
                              new java.lang.Integer(714);

  /**
   * Passed to MimeMap.getUniqueParserMimeType to pick the candidate parser mime types when the
   * caller supplies no mime type.
   */
  private static final String DEFAULT_VIDOBJ_TYPE = "VIDEO";
  private static final String DEFAULT_AUDOBJ_TYPE = "AUDIO";

  /**
   * Stays null when handler construction fails, which genAnnotation turns into
   * AnnHandlerInitException and error code 702.
   */
  private AnnotationHandler  m_annHdlr;
  /**
   * Set by parsePerformed or errorOccured; genAnnotation returns it after parseMedia comes back.
   */
  private Annotation         m_ann;
  /**
   * Holds the error reported through errorOccured; parsePerformed resets it to null, so a later
   * successful parse clears an earlier error.
   */
  private java.lang.Exception m_ex;

  /**
   * A single console is shared by all instances, so each construction resets its output for every
   * user of the class.
   */
  static private AnnCltConsole    m_annCltConsole  = new AnnCltConsole();
  /**
   * Null means no status output; otherwise it holds the Status mode 0, 1 or 2 set by the
   * setOutputTo methods.
   */
  static private Integer          m_iStatusOutputMode = null;

  public AnnCltInServer()
  {
    // Applied on every construction, and genAnnotation constructs one instance per parse attempt,
    // so a mode change takes effect at the next attempt.
    if(m_iStatusOutputMode != null)
    {
      Status.getStatus().SetOutputMode(m_iStatusOutputMode.shortValue());
      m_annCltConsole.setOutput(new PrintWriter(System.err));
    }
    else
      m_annCltConsole.setOutput(null);

    // The handler exceptions leave m_annHdlr null so genAnnotation can report the failure; any
    // other Throwable is swallowed and the field keeps whatever value it had at that point.
    try
    {
      m_annHdlr.setStorageSystem(
          AnnotatorReadOnlyStorage.getReadOnlyStorageSysInstance());
      m_annHdlr = new AnnotationHandler(0);
    }
    catch (AnnotationHandlerException e)
    {
      m_annHdlr = null;
    }
    catch (AnnotatorIOException e)
    {
      m_annHdlr = null;
    }
    catch (Throwable e)
    {
    }
    // Clearing both fields makes a parse that triggers no listener callback come back as a null
    // annotation with no error.
    m_ann    = null;
    m_ex     = null; 
  }

  static public String getVersion()
  {
    return "10.1.0.0.0";
  }

  static public void setOutputToStatus()
  {
    // Mode 0; like the other setters, it only changes the static field, and the mode is applied
    // when the next instance is constructed.
    m_iStatusOutputMode =  new Integer(0);
  }

  static public void setOutputToVerbose()
  {
    m_iStatusOutputMode =  new Integer(1);
  }

  static public void setOutputToTrace()
  {
    m_iStatusOutputMode =  new Integer(2);
  }

  static public void setOutputToNull()
  {
    // With no mode set, the constructor sends console output to null instead of System.err.
    m_iStatusOutputMode = null;
  }

  // Method used to extract Video attributes from a BLOB.
  // The extracted values are returned in the single-element output arrays;
  // if xmlClob[0] is not null, the annotation is also written to it as XML.
  // If mimeType[0] is null, every parser of the video category is tried.
  // On failure errorCode[0] and stackTrace[0] are set.
  static public void getOrdVideoAttributes(BLOB blob, String[] mimeType,
                        String[] formatCode,
                        CLOB[] clob, Integer[] width, Integer[] height,
                        Integer[] reserved, Integer[] frameRate,
                        Integer[] duration, Integer[] frameCount,
                        String[] encoding, Integer[] depth,
                        Integer[] bitRate, CLOB[] xmlClob,
                        Integer[] errorCode, String[] stackTrace)
  {
    // Opened only on the explicit mime type branch; the probing branch opens and closes its own
    // streams per attempt.
    InputStream istream = null;

    try
    {
      // A caller-given mime type is trusted for parser selection but still validated against the
      // format code in the private overload; a null one triggers probing of every video parser
      // type.
      if(mimeType[0] != null)
      {
        // ASF types need a parser class that may be absent, and failing early gives error code 706
        // through ASFParserNotLoaded.
        if(isASFMimetype(mimeType[0]) && !isASFClassLoaded())
        throw new ASFParserNotLoaded();
        istream = new MADataInputStream(blob,
                                        false,
                                        MADataInputStream.getDefaultEncoding(),
                                        null);
        // The private overload clears all outputs first and reports its own errors, so exceptions
        // rarely reach the catch blocks here.
        getOrdVideoAttributes(istream, blob.length(), mimeType,
                              formatCode, clob, width,height,
                              reserved, frameRate, duration, frameCount,
                              encoding, depth, bitRate, xmlClob, errorCode,
                              stackTrace);
      }
     else
     {
      setOrdVideoAttributes(genAnnotation(blob, DEFAULT_VIDOBJ_TYPE), mimeType,formatCode,
                            clob, width,height, reserved, frameRate, duration,
                            frameCount,encoding, depth, bitRate, xmlClob, errorCode,
                            stackTrace);
     }
      
    }
    catch (RuntimeException ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    finally
    {
      // A close failure also goes through runErrorHandle and replaces any error code and trace set
      // earlier.
      try
      {
        if (istream != null)
        {
          istream.close();
        }
      }
      catch (IOException e)
      {
        runErrorHandle(e, errorCode, stackTrace);
      }
    }
  }

  /**
   * Same flow as the BLOB overload, reading from a BFILE; both stream construction and length come
   * from the file locator.
   */
  static public void getOrdVideoAttributes(BFILE bfile, String[] mimeType,
                        String[] formatCode,
                        CLOB[] clob, Integer[] width, Integer[] height,
                        Integer[] reserved, Integer[] frameRate,
                        Integer[] duration, Integer[] frameCount,
                        String[] encoding, Integer[] depth,
                        Integer[] bitRate, CLOB[] xmlClob,
                        Integer[] errorCode, String[] stackTrace)
  {
    InputStream istream = null;

    try
    {
      if(mimeType[0] != null)
      {
        if(isASFMimetype(mimeType[0]) && !isASFClassLoaded())
         throw new ASFParserNotLoaded();
        istream = new MADataInputStream(bfile,
                                        false,
                                        MADataInputStream.getDefaultEncoding(),
                                        null);
        getOrdVideoAttributes(istream, bfile.length(), mimeType,
                              formatCode, clob, width,height,
                              reserved, frameRate, duration, frameCount,
                              encoding, depth, bitRate, xmlClob, errorCode,
                              stackTrace);
      }
     else
     {
      setOrdVideoAttributes(genAnnotation(bfile, DEFAULT_VIDOBJ_TYPE), mimeType,formatCode,
                            clob, width,height, reserved, frameRate, duration,
                            frameCount,encoding, depth, bitRate, xmlClob, errorCode,
                            stackTrace);
     }
      
    }
    catch (RuntimeException ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    finally
    {
      try
      {
        if (istream != null)
        {
          istream.close();
        }
      }
      catch (IOException e)
      {
        runErrorHandle(e, errorCode, stackTrace);
      }
    }
  }

  /**
   * Parse failures are swallowed on purpose: a null annotation then fails validateAnnotation, so
   * the caller sees InconsistentMimeTypeException and code 704 rather than the parser's own error.
   */
  static private void getOrdVideoAttributes(InputStream mediaStream,
                            long mediaSize, String[] mimeType,
                            String[] formatCode,
                            CLOB[] clob, Integer[] width,
                            Integer[] height, Integer[] reserved,
                            Integer[] frameRate, Integer[] duration,
                            Integer[] frameCount, String[] encoding,
                            Integer[] depth, Integer[] bitRate,
                            CLOB[] xmlClob, Integer[] errorCode,
                            String[] stackTrace)
  {
    Annotation m_ann = null;

    // note that OrdVideo attribute can be null
    // so we set everything to be null at first

    formatCode[0] = null;
    // Each output starts at null so attributes the media lacks stay null instead of keeping caller
    // input.
    width[0] = null;
    height[0] = null;
    reserved[0] = null;
    frameRate[0] = null;
    duration[0] = null;
    frameCount[0] = null;
    encoding[0] = null;
    depth[0] = null;
    bitRate[0] = null;
    errorCode[0] = null;
    stackTrace[0] = null;

    try
    {
      m_ann = genAnnotation(mediaStream, mimeType[0], mediaSize);
    }
    catch (java.lang.Exception ex)
    {
    }

    try
    {
      // Requires the annotation's format code to be among those MimeMap lists for the requested
      // mime type; otherwise it throws before any output is set.
      validateAnnotation(mimeType[0], m_ann);
      // Normalises the annotation's mime type to one listed for its format, and the outputs then
      // report that normalised value.
      setAnnMimetypeFromFormat(m_ann);

      setOrdVideoAttributes(m_ann, mimeType,formatCode, clob, width,height,
                        reserved, frameRate, duration, frameCount,
                        encoding, depth, bitRate, xmlClob, errorCode, stackTrace);
    }
    catch (RuntimeException ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
  }
  
  /**
   * Top-level attributes are read first and the first VideoAnn descendant fills gaps and supplies
   * track values; throws SQLException only from writing the XML CLOB.
   */
  static private void setOrdVideoAttributes(Annotation m_ann, String[] mimeType,
                                 String[] formatCode,
                                 CLOB[] clob,
                                 Integer[] width,
                                 Integer[] height,
                                 Integer[] reserved,
                                 Integer[] frameRate,
                                 Integer[] duration,
                                 Integer[] frameCount,
                                 String[] encoding,
                                 Integer[] depth,
                                 Integer[] bitRate,
                                 CLOB[] xmlClob,
                                 Integer[] errorCode,
                                 String[] stackTrace) throws SQLException
  {
    // castToString turns a missing attribute into null rather than throwing, and the track
    // fallback below depends on that.
    mimeType[0]   = castToString(m_ann.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
    formatCode[0] = castToString(m_ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
    duration[0]     = castToInteger(m_ann.getAttribute("MEDIA_DURATION"));

    // Without a VideoAnn descendant only the mime type, format code and duration are set, and the
    // other outputs keep their previous values.
    Annotation videoAnn = m_ann.getAnnDescendent("VideoAnn");

   if (videoAnn != null)
    {
      if (mimeType[0] == null)
       mimeType[0]   = castToString(videoAnn.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
      if (formatCode[0] == null)
        formatCode[0] = castToString(videoAnn.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
      width[0]      = castToInteger(videoAnn.getAttribute("VIDEO_SRC_WIDTH"));


      // Source width and height are taken as a pair; if either is missing, both are replaced by
      // the resolution attributes below.
      height[0]     = castToInteger(videoAnn.getAttribute("VIDEO_SRC_HEIGHT"));

      // without a source size, fall back to the resolution attributes
      if(width[0] == null || height[0] ==null)
      {
        width[0]    = castToInteger(videoAnn.getAttribute(("VIDEO_HORIZONTAL_RES")));
        height[0]   = castToInteger(videoAnn.getAttribute(("VIDEO_VERTICAL_RES")));
      }

      // still no size: search the remaining video tracks
      if(width[0] == null || height[0] ==null)
      {
        // The loop starts at index 1, skipping the first descendant, and stops at the first track
        // giving either dimension, so one of the pair may still be null.
        Vector trackAnns = m_ann.getAnnDescendents("VideoAnn");
        for(int i=1; i<trackAnns.size(); i++)
        {
          width[0]  = castToInteger(((Annotation)trackAnns.get(i)).getAttribute("VIDEO_SRC_WIDTH"));
          height[0] = castToInteger(((Annotation)trackAnns.get(i)).getAttribute("VIDEO_SRC_HEIGHT"));
          if(height[0] != null || width[0] != null)
            break;
        }
      }

      // castToInteger drops fractional rates; for example "29.97" fails Integer parsing and leaves
      // frameRate null, which also suppresses frameCount.
      frameRate[0]  = castToInteger(videoAnn.getAttribute("VIDEO_FRAME_RATE"));
      Integer trackDuration  = castToInteger(videoAnn.getAttribute("MEDIA_DURATION"));
      // Top-level duration wins unless it is null or not positive; for example a top-level 0 with
      // a track duration of 12 yields 12.
      if(duration[0] == null || duration[0].intValue() <=0)
        duration[0] = trackDuration;
      // frameCount is only computed with a positive rate and duration: rate 30 and track duration
      // 10 give 300; otherwise it stays null.
      if (frameRate[0] != null && 
          frameRate[0].intValue() > 0 && 
          trackDuration != null &&
          trackDuration.intValue() > 0)
      {
          frameCount[0] 
            = new Integer(frameRate[0].intValue() * trackDuration.intValue());
      }
      encoding[0]   = castToString(videoAnn.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
      depth[0]      = castToInteger(videoAnn.getAttribute("VIDEO_DEPTH"));
      bitRate[0]    = castToInteger(videoAnn.getAttribute("MEDIA_BITRATE"));
      // MEDIA_AVG_BITRATE is used only when MEDIA_BITRATE is absent or not an integer.
      if(bitRate[0] == null)
        bitRate[0]    = castToInteger(videoAnn.getAttribute("MEDIA_AVG_BITRATE"));
    }

    if (xmlClob[0] != null)
    {
      // Writes the whole annotation XML starting at CLOB position 1, since JDBC LOB positions are
      // 1-based; a caller that passes null in xmlClob[0] gets no XML.
      xmlClob[0].setString(1, m_ann.exportToXML());
    }
    return;
  }

//-----------------------------------------------------------------------
  static public void getOrdAudioAttributes(BLOB blob, String[] mimeType,
                        String[] formatCode,
                        CLOB[] clob, String[] encoding, Integer[] channels,
                        Integer[] sampleRate, Integer[] bitsPerSample,
                        String[] compressionType, Integer[] duration,
                        CLOB[] xmlClob, Integer[] errorCode, String[] stackTrace)
  {
    // Mirrors the BLOB video entry point, passing the audio outputs; this variant also routes a
    // RuntimeException raised while closing to runErrorHandle.
    InputStream istream = null;

    try 
    {
      // A null mime type switches to probing every audio parser type via genAnnotation with
      // DEFAULT_AUDOBJ_TYPE.
      if(mimeType[0] != null)
      {
        if(isASFMimetype(mimeType[0]) && !isASFClassLoaded())
         throw new ASFParserNotLoaded();
        istream = new MADataInputStream(blob,
                                        false,
                                        MADataInputStream.getDefaultEncoding(),
                                        null);
        getOrdAudioAttributes(istream, blob.length(), mimeType,
                              formatCode,clob, encoding, channels,
                              sampleRate, bitsPerSample, compressionType,
                              duration, xmlClob, errorCode, stackTrace);
      }
     else
     {
      setOrdAudioAttributes(genAnnotation(blob, DEFAULT_AUDOBJ_TYPE), mimeType,formatCode,clob,
                            encoding, channels, sampleRate, bitsPerSample, compressionType,
                            duration, xmlClob, errorCode, stackTrace);
     }
    }
    catch (RuntimeException ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    finally
    {
      try
      {
        if (istream != null)
        {
          istream.close();
        }
      }
      catch (IOException e)
      {
        runErrorHandle(e, errorCode, stackTrace);
      }
      catch (java.lang.RuntimeException e)
      {
        runErrorHandle(e, errorCode, stackTrace);
      }
    }
  }

  /**
   * Same flow as the BLOB audio overload with BFILE input; only IOException is caught on close.
   */
  static public void getOrdAudioAttributes(BFILE bfile, String[] mimeType,
                        String[] formatCode,
                        CLOB[] clob, String[] encoding, Integer[] channels,
                        Integer[] sampleRate, Integer[] bitsPerSample,
                        String[] compressionType, Integer[] duration,
                        CLOB[] xmlClob, Integer[] errorCode, String[] stackTrace)
  {
    InputStream istream = null;

    try 
    {
      if(mimeType[0] != null)
      {
        if(isASFMimetype(mimeType[0]) && !isASFClassLoaded())
         throw new ASFParserNotLoaded();
        istream = new MADataInputStream(bfile,
                                        false,
                                        MADataInputStream.getDefaultEncoding(),
                                        null);
        getOrdAudioAttributes(istream, bfile.length(), mimeType,
                              formatCode,clob, encoding, channels,
                              sampleRate, bitsPerSample, compressionType,
                              duration, xmlClob, errorCode, stackTrace);
      }
     else
     {
      setOrdAudioAttributes(genAnnotation(bfile, DEFAULT_AUDOBJ_TYPE), mimeType,formatCode,clob,
                            encoding, channels, sampleRate, bitsPerSample, compressionType,
                            duration, xmlClob, errorCode, stackTrace);
     }
    }
    catch (RuntimeException ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
    finally
    {
      try
      {
        if (istream != null)
        {
          istream.close();
        }
      }
      catch (IOException e)
      {
        runErrorHandle(e, errorCode, stackTrace);
      }
    }
  }

  /**
   * As in the video overload, parse errors are discarded so a null annotation fails validation
   * with code 704.
   */
  static private void getOrdAudioAttributes(InputStream mediaStream,
                            long mediaSize, String[]   mimeType,
                            String[] formatCode,
                            CLOB[]   clob,
                            String[] encoding, 
                            Integer[] channels, Integer[] sampleRate,
                            Integer[] bitsPerSample, String[] compressionType,
                            Integer[] duration, CLOB[] xmlClob,
                            Integer[] errorCode, String[] stackTrace)
  {
    Annotation m_ann = null;

    // note that OrdAudio attribute can be null
    // so we set everything to be null at first

    formatCode[0] = null;
    // Clearing every output keeps audio attributes the media lacks as null in the result.
    encoding[0] = null;
    channels[0] = null;
    sampleRate[0] = null;
    bitsPerSample[0] = null;
    compressionType[0] = null;
    duration[0] = null;
    errorCode[0] = null;
    stackTrace[0] = null;

    try
    {
      m_ann = genAnnotation(mediaStream, mimeType[0], mediaSize);
    }
    catch (java.lang.Exception ex)
    {
    }

    try
    {
      // Validation and mime normalisation must happen before the copy so that mimeType[0] reflects
      // the normalised value.
      validateAnnotation(mimeType[0], m_ann);
      setAnnMimetypeFromFormat(m_ann);

      setOrdAudioAttributes(m_ann, mimeType,formatCode,clob, encoding,
                            channels, sampleRate, bitsPerSample,
                            compressionType, duration, xmlClob,
                            errorCode, stackTrace);
    }
    catch (java.lang.Exception ex)
    {
      runErrorHandle(ex, errorCode, stackTrace);
    }
  }

  /**
   * Top-level values come first and the first AudioAnn descendant fills those still null;
   * compressionType simply mirrors the final encoding.
   */
  static private void setOrdAudioAttributes(Annotation m_ann,
                                 String[]   mimeType,
                                 String[] formatCode,
                                 CLOB[]   clob,
                                 String[] encoding,
                                 Integer[] channels,
                                 Integer[] sampleRate,
                                 Integer[] bitsPerSample,
                                 String[] compressionType,
                                 Integer[] duration,
                                 CLOB[]   xmlClob,
                                 Integer[] errorCode,
                                 String[] stackTrace)
                                 throws SQLException
  {
    mimeType[0]   = castToString(m_ann.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
    formatCode[0] = castToString(m_ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
    encoding[0] = castToString(m_ann.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
    duration[0]     = castToInteger(m_ann.getAttribute("MEDIA_DURATION"));

    // Without an AudioAnn descendant, channels, sample rate, bits per sample and compression type
    // keep their previous values.
    Annotation audioAnn = m_ann.getAnnDescendent("AudioAnn");

    if (audioAnn != null)
    {
      if (mimeType[0] == null)
        mimeType[0] = castToString(audioAnn.getAttribute("MEDIA_SOURCE_MIME_TYPE"));
      if (formatCode[0] == null)
        formatCode[0] = castToString(audioAnn.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
      if (encoding[0] == null)
      encoding[0] = castToString(audioAnn.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
      Integer AudioDuration = castToInteger(audioAnn.getAttribute("MEDIA_DURATION"));
      // A top-level duration of null or not positive is replaced by the track duration, which may
      // itself be null.
      if(duration[0] == null || duration[0].intValue() <=0)
        duration[0] = AudioDuration;
      channels[0] = castToInteger(audioAnn.getAttribute("AUDIO_NUM_CHANNELS"));
      sampleRate[0] = castToInteger(audioAnn.getAttribute("AUDIO_SAMPLE_RATE"));
      bitsPerSample[0] = castToInteger(audioAnn.getAttribute("AUDIO_BITS_PER_SAMPLE"));
      // Copies the encoding after the fallback, so both outputs always carry the same string
      // within this branch.
      compressionType[0] = encoding[0];
    }

    if (xmlClob[0] != null)
    {
      // Only written when the caller supplied a CLOB in xmlClob[0].
      xmlClob[0].setString(1, m_ann.exportToXML());
    }

    return;
  }

  /**
   * Builds a new listener instance per call, so results never leak between attempts; relies on the
   * listener callbacks having run by the time parseMedia returns.
   */
  static private Annotation genAnnotation(InputStream mediaStream, 
                                 String mimeType,
                                 long length)
                                 throws Exception
  {
    AnnCltInServer annclt = new AnnCltInServer();
    if(annclt.m_annHdlr == null)
      throw new AnnHandlerInitException("Cannot create Annotation Handler");
    annclt.parseMedia(mediaStream, mimeType, length);

    // An error reported through errorOccured is rethrown even though an annotation may also have
    // been stored.
    if(annclt.m_ex != null)
      throw annclt.m_ex;
    return annclt.m_ann;
  }

  /**
   * Probes candidate mime types in MimeMap order and returns the first non-null annotation,
   * already normalised; a fresh stream is opened for each attempt because a parse consumes it.
   */
  static private Annotation genAnnotation(BLOB blob, String ordMediaObject) 
                                 throws Exception
  {
    Annotation lobAnn = null;
    String[]  mimeTypes = MimeMap.getUniqueParserMimeType(ordMediaObject);
    
    for(int ii=0; ii<mimeTypes.length; ii++)
    {
      String mimeType = mimeTypes[ii];
      // Without the ASF parser class, ASF candidates are skipped instead of failing the whole
      // probe.
      if(isASFMimetype(mimeType) && !isASFClassLoaded()) continue;
      InputStream istream = new MADataInputStream(
                                  blob,
                                  false,
                                  MADataInputStream.getDefaultEncoding(),
                                  null);
      long mediaSize = blob.length();
      try 
      {
        lobAnn = genAnnotation(istream,mimeType,mediaSize);
        if(lobAnn != null)
        {
          setAnnMimetypeFromFormat(lobAnn);
          break;
        }
      }
      catch(java.lang.Exception ex) {continue;}
      finally {istream.close();}
    }
    if(lobAnn != null)
      return lobAnn;
    else 
      throw new NoValidParserFoundException("could not find a parser");
  }

  /**
   * BFILE twin of the BLOB probe: same candidate order, per-attempt stream and first-success rule.
   */
  static private Annotation genAnnotation(BFILE bfile, String ordMediaObject) 
                                 throws Exception
  {
    Annotation bfileAnn = null;
    String[]  mimeTypes = MimeMap.getUniqueParserMimeType(ordMediaObject);
    
    for(int ii=0; ii<mimeTypes.length; ii++)
    {
      String mimeType = mimeTypes[ii];
      if(isASFMimetype(mimeType) && !isASFClassLoaded()) continue;
      InputStream istream = new MADataInputStream(bfile,
                                false,
                                MADataInputStream.getDefaultEncoding(),
                                null);
      long mediaSize = bfile.length();
      try 
      {
        bfileAnn = genAnnotation(istream,mimeType,mediaSize);
        if(bfileAnn != null)
        {
          setAnnMimetypeFromFormat(bfileAnn);
          break;
        }
      }
      catch(java.lang.Exception ex) {continue;}
      finally {istream.close();}
    }
    if(bfileAnn != null)
      return bfileAnn;
    else 
      throw new NoValidParserFoundException("could not find a parser");
  }

  // sets the mime type from the format code and the media category
  // (video or audio) of the annotation
  static private void setAnnMimetypeFromFormat(Annotation m_ann) throws Exception
  {
    String formatType; 
    String mimeType; 
    Vector mimeTypes = null;

    // A null annotation is left unchanged, so callers can pass the result of a failed parse.
    if(m_ann == null) return;

    formatType = (String)m_ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE");
    mimeType   = (String)m_ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");
    
    // The category is video whenever any VideoAnn descendant exists; media with both video and
    // audio tracks is therefore looked up as video.
    if(m_ann.hasAnnDescendent("VideoAnn"))
       mimeTypes = MimeMap.getMimeTypeByFormatCode(formatType,"VIDEO") ;
    else 
       mimeTypes = MimeMap.getMimeTypeByFormatCode(formatType,"AUDIO") ;

    // A format code with no known mime types raises a plain Exception, which getErrorCode maps to
    // 714.
    if(mimeTypes.size() == 0)
      throw new Exception("Invalid format code found");
    else 
    {
      // A mime type listed for the format is kept; otherwise the format's first one is set.
      for(int ii=0; ii<mimeTypes.size(); ii++)
      {
        // The comparison ignores case, and a null mime type never matches, so it is replaced by
        // the first listed type.
        if(((String)mimeTypes.get(ii)).equalsIgnoreCase(mimeType))
          return;
      }
      m_ann.setAttribute("MEDIA_SOURCE_MIME_TYPE", (String)mimeTypes.get(0));
    }

  }
  
  /**
   * Returns true only when the annotation's format code, upper-cased, is among the codes MimeMap
   * lists for the mime type; a null annotation, format code or list fails.
   */
  static private boolean validateAnnotation(String mimetype, Annotation m_ann) 
                                       throws InconsistentMimeTypeException
  {
    Vector formats            = null;
    String formatCode            = null;

    formatCode = (m_ann == null)? null :(String)m_ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE");
    formats = MimeMap.getFormatCodeByMimeType(mimetype);

    // Upper-casing makes a parsed code in lower case match the list entries, which the comparison
    // assumes are upper case.
    if(formats != null && formatCode!= null && formats.contains(formatCode.toUpperCase()))
          return true;
    else
    {
      Exception ex;
      ex =  new InconsistentMimeTypeException(m_ann, "Returned mimetype and file format code is incompatible." +
            " user expected formatcode =" + String.valueOf(formats) +
            ", ann current formatcode ="+formatCode + ", mimetype = " + mimetype);
      // The error is reported to Status here and again in runErrorHandle once the caller catches
      // it.
      Status.getStatus().ReportError((short) 1, ex);
      throw (InconsistentMimeTypeException)ex;
    }
  }

  // internal methods

  private void parseMedia(String file)
  {
    // Parses by file name with this instance as listener; results arrive through the same
    // callbacks as the stream variant.
    m_annHdlr.parseMedia (file, this, MADataInputStream.getDefaultEncoding());
  }

  private void parseMedia(InputStream stream, String mimeType, long length)
  {
    // The length argument is not forwarded; the handler gets only the stream, mime type, listener
    // and encoding.
    m_annHdlr.parseMedia(stream, mimeType, this, MADataInputStream.getDefaultEncoding());
  }
  
  /**
   * Stores the annotation, notifies the handler, then clears m_ex so genAnnotation treats the
   * attempt as successful.
   */
  public void parsePerformed(Annotation m_ann)
  {
    this.m_ann = m_ann;
    m_annHdlr.annotationComplete(m_ann);
    m_ex = null;
  }

  public void extractionPerformed(Annotation m_ann) {}
  public void insertionPerformed(Annotation m_ann, Connection conn) {}

  /**
   * Keeps both the partial annotation and the error; genAnnotation rethrows the error rather than
   * returning the annotation.
   */
  public void errorOccured(Annotation ann, java.lang.Exception ex)
  {
    this.m_ann = ann;
    this.m_ex = ex;
  }

  public void warningOccured(Annotation ann, java.lang.Exception wg) {}

  /**
   * Fills the two error outputs and reports at Status level 1; called from every catch so a later
   * error overwrites an earlier one.
   */
  static private void runErrorHandle(java.lang.Exception ex, Integer[] errorCode, String[] stackTrace)
  {
    errorCode[0] = getErrorCode(ex);
    stackTrace[0]= getStackTrace(ex);
    Status.getStatus().ReportError((short) 1, ex);
  }

  /**
   * Any conversion failure yields null: a null value throws inside and returns null, "12" gives
   * 12, and "12.5" fails Integer parsing and gives null.
   */
  static private Integer castToInteger(Object value)
  {
    try   
    {
      if(value instanceof TimeCodeString)
        return ((TimeCodeString)value).toInteger();
      else
        return new Integer(value.toString());
    }
    catch (Exception e) {return null;}
  }
    
  /**
   * Returns null for a null value because the toString call throws and the exception is caught.
   */
  static private String castToString(Object value)
  {
    try 
    {
      return value.toString();
    }
    catch (Exception e) {return null;}
  }
  

  static private String getStackTrace(java.lang.Throwable ex)
  {
    // Captures the trace in memory so it can be returned through stackTrace[0].
    ByteArrayOutputStream byteOr = new ByteArrayOutputStream();
    PrintWriter os = new PrintWriter(byteOr);
    
    ex.printStackTrace(os);
    // PrintWriter buffers its output, so without this flush the byte buffer could still be empty
    // when read.
    os.flush();

    return byteOr.toString();
  }
  
  /**
   * Checks the specific exception types in order and falls back to 714; factory exceptions are
   * decoded through their embedded exception names.
   */
  static private Integer getErrorCode(java.lang.Exception ex)
  {
    String formalName[] = {"IO_READ","INIT_PROC_ENVIR","INVAL_INPUT_FORMAT",
                    "UNSUP_INPUT_FORMAT","INTERNAL",
                    "PARSING","INVAL_INPUT_FORMAT",
                    "UNSUP_CORRUPTED_INPUT_FORMAT",
                    "INTERNAL"};

    Integer searchedValue = I_ERROR_INTERNAL;
    if(ex instanceof AnnotationFactoryException)
      searchedValue = getFactoryErrorCode((AnnotationFactoryException)ex);
    else // other exceptions
    {
      if(      ex instanceof SQLException)                       searchedValue = I_ERROR_IO_READ;
      else if( ex instanceof AnnHandlerInitException)            searchedValue = I_ERROR_INIT_PROC_ENVIR;
      else if( ex instanceof InconsistentMimeTypeException)      searchedValue = I_ERROR_INVAL_INPUT_FORMAT;
      else if( ex instanceof NoValidParserFoundException             ||
               ex instanceof ParserException                         ||
               ex instanceof ASFParserNotLoaded)                  searchedValue = I_ERROR_UNSUP_CORRUPTED_INPUT_FORMAT;
    }
    return searchedValue;
  }

  static private Integer getFactoryErrorCode(AnnotationFactoryException ex)
  {
    String searchedValue = ex.getEmbExceptionName().toLowerCase();

    // Matching is by substring of the lower-cased embedded exception name, so a name containing
    // "UnsupportedMimeType" gives 705.
    if(searchedValue.indexOf("unsupportedmimetype") >=0)     return I_ERROR_UNSUP_INPUT_FORMAT;
    else if(searchedValue.indexOf("annotationexception") >=0)return getAnnErrorCode((AnnotationException)ex.getException());                                                 
    else                                                     return I_ERROR_INTERNAL;
  }
  
  static private Integer getAnnErrorCode(AnnotationException ex)
  {
    // Walks one level deeper: embedded parser exceptions are classified by getParserErrorCode and
    // AnnSave failures give 704.
    String searchedValue = ex.getEmbExceptionName().toLowerCase();

    if(searchedValue.indexOf("parserexception") >=0)         return  getParserErrorCode((ParserException)ex.getException());        
    else if(searchedValue.indexOf("annsaveexception") >=0)   return  I_ERROR_INVAL_INPUT_FORMAT;                                     
    else                                                     return  I_ERROR_INTERNAL;
  }

  static private Integer getParserErrorCode(ParserException ex)
  {
    // IO and EOF failures give 703, internal parser errors 713, file format errors 706, and
    // anything else 714.
    String searchedValue = ex.getEmbExceptionName().toLowerCase();

    if(      searchedValue.indexOf("ioexception") >= 0 || searchedValue.indexOf("eofexception") >=0)  return I_ERROR_IO_READ;      
    else if( searchedValue.indexOf("parserinternal") >=0)      return I_ERROR_PARSING;
    else if( searchedValue.indexOf("fileformat") >=0 )         return I_ERROR_UNSUP_CORRUPTED_INPUT_FORMAT;
    else                                                       return I_ERROR_INTERNAL;
  }

  static private boolean isASFMimetype(String mimetype)
  {
    // The comparison is exact and case-sensitive, and a null mime type throws
    // NullPointerException.
    return (mimetype.compareTo ("audio/x-ms-wma") == 0 ||
            mimetype.compareTo ("video/x-ms-wmv") == 0 ||
            mimetype.compareTo ("video/x-ms-asf") == 0);
  }

  /**
   * Tries to load the ASF parser class by name on every call; a failed lookup returns false.
   */
  static private boolean isASFClassLoaded()
  {
    try
    {
      Class asfClass = Class.forName("oracle.ord.media.annotator.parsers.asf.ASFParser");
    }
    catch (Exception ex) {return false;}
    return true;
  }

  // exception classes
  public static class NoValidParserFoundException extends Exception
  {
    /**
     * Thrown by the probing genAnnotation overloads when no candidate mime type yields an
     * annotation; getErrorCode maps it to 706.
     */
    public NoValidParserFoundException() {}
    public NoValidParserFoundException(String msg)
    {
      super(msg);
    }
  }

  public static class AnnHandlerInitException extends Exception
  {
    /**
     * Thrown when the handler could not be built; getErrorCode maps it to 702.
     */
    public AnnHandlerInitException() {}
    public AnnHandlerInitException(String msg)
    {
      super(msg);
    }
  }

  public static class InconsistentMimeTypeException extends Exception
  {
    /**
     * The annotation that failed validation, which is null when parsing produced none.
     */
    private Annotation m_ann = null;

    public InconsistentMimeTypeException() {}
    public InconsistentMimeTypeException(Annotation ann, String msg)
    {
      super(msg);
      m_ann = ann;
    }
    public Annotation getAnnotation()
    {
      return m_ann;
    }
  }

  private static class ASFParserNotLoaded extends Exception
  {
    /**
     * Raised before any stream is opened when an ASF mime type is requested without the parser
     * class; maps to 706.
     */
    public ASFParserNotLoaded()
    {super("ASFParser class not loaded");}
  }
}
