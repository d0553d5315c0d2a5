package oracle.ord.media.annotator.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AnnotationException;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.handlers.annotation.AnnXMLHandler;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.PLSQLPreprocessor;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.FileSystem;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.players.DefaultPlayer;
import oracle.ord.media.annotator.players.Player;
import oracle.ord.media.annotator.players.PlayerException;
import oracle.ord.media.annotator.urlProtocols.ExtendedURLStreamHdlrFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

///////////////////////////////////////////////////////////////////////////////
/**
 * This class provides the "public face" of the toolkit.
 *
 */
///////////////////////////////////////////////////////////////////////////////
public class AnnotationHandler
{

  ////////////////////////////////////////////////////////////////////////////
  // --------------------------- Static Members ---------------------------- //
  ////////////////////////////////////////////////////////////////////////////

  public static final int OP_MODE_SYNCH = 0;
  public static final int OP_MODE_ASYNCH = 1;

  /* Storage System Stuff */
  private static StorageSystem storage_sys_ = null;

  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // --------------------- Non-Static Transient Members  ------------------- //
  ////////////////////////////////////////////////////////////////////////////

  private Status   m_sStatus;

  private int m_iOpMode;
  private MimeMap m_mimeMap;

  private PLSQLPreprocessor m_maSQLProc;
  private AnnotationFactory m_annFactory;
  private AnnXMLHandler m_annXML;

  ////////////////////////////////////////////////////////////////////////////



  ////////////////////////////////////////////////////////////////////////////
  /// --------------------------Static Methods ----------------------------- //
  ////////////////////////////////////////////////////////////////////////////

  /* Install the extended URL stream handler when the
   * ORACLE_ANNOTATOR_CD_URL property is set to "enable". */
  static {
    // Any Exception from either step is swallowed so class loading still succeeds. If that
    // happens, storage_sys_ stays null until setStorageSystem is called.
    try {
      String useOPGoodness = System.getProperty("ORACLE_ANNOTATOR_CD_URL");
      if ( (useOPGoodness != null) && (useOPGoodness.equals("enable")) ) {
        // The JVM accepts a URL stream handler factory only once, so it is installed here in the
        // static initializer, which runs once per class load. It is installed only when the system
        // property equals "enable" exactly, case included.
        URL.setURLStreamHandlerFactory(new ExtendedURLStreamHdlrFactory());
      }
      if (storage_sys_ == null)
        storage_sys_ = FileSystem.getFileSystemInstance(); /* Default file system */
    }
    catch (Exception e) {
      /* eat up the exception */
    }
  }

  /**
   * Use me to get the active Storage System
   *
   * @return StorageSystem
   */
  public static StorageSystem getStorageSystem() {
    // This is one storage system shared by every AnnotationHandler and by the static
    // removeTempResource.
    return storage_sys_;
  }


  /**
   * setStorageSystem. A Storage System must implement
   * the StorageSystem interface.
   *
   * @param _storage_sys New Storage System to set
   * @throws AnnotatorIOException
   */
  public static void setStorageSystem(StorageSystem _storage_sys)
                           throws AnnotatorIOException  {

    // The outgoing storage system is shut down before it is replaced. If its shutdown throws, the
    // assignment below is skipped and the old system stays active.
    if (storage_sys_ != null)
      storage_sys_.shutdown();

    storage_sys_ = _storage_sys;

  }


  /**
   * Call me to invoke shutdown on the storage system.
   * This may do nothing, or may be essential depending on the
   * storage system that is currently active.
   *
   * @throws AnnotatorIOException
   */
  public void shutdown()
    throws AnnotatorIOException
  {
    // This shuts down the shared static storage system, so it affects every AnnotationHandler
    // instance, not just this one.
    getStorageSystem().shutdown();
  }

  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  /// ------------------------Non-Static Methods --------------------------- //
  ////////////////////////////////////////////////////////////////////////////

  public AnnotationHandler()
    throws AnnotationHandlerException
  {
    // With no mode given, work runs on a new thread and a monitor is returned.
    this(OP_MODE_ASYNCH);
  }

  public AnnotationHandler(int _iOpMode)
    throws AnnotationHandlerException
  {
    init(_iOpMode);
  }

  /**
   * Preferences are initialised first because insertMedia later reads them. The annotation factory
   * receives the MimeMap that exists at this point.
   */
  private void init(int _iOpMode)
    throws AnnotationHandlerException
  {
    try {
      Preferences.initPreferences();
      m_iOpMode = _iOpMode;
      m_sStatus = Status.getStatus();

      m_maSQLProc = new PLSQLPreprocessor(this);
      m_mimeMap = new MimeMap();
      m_annFactory = new AnnotationFactory(m_mimeMap);
      m_annXML = new AnnXMLHandler();
    }
    catch (Exception _ex) {
      // Any failure here is wrapped, so a constructor throws only AnnotationHandlerException.
      throw new AnnotationHandlerException(
        "AnnotationHandle failed to initialize",
        _ex);
    }

  }

  public MimeMap getMimeMap()
  {
    return m_mimeMap;
  }

  public void setMimeMap(MimeMap _mimeMap)
  {
    // Only the field is replaced. The factory built in init is not handed the new map, but
    // playMedia reads this field and so uses it.
    m_mimeMap = _mimeMap;
  }

  public Enumeration getAnnotationNames()
    throws AnnotatorException
  {
    Enumeration anEn;
    try {
      anEn = m_annFactory.getAnnotationNames();
    }
    catch (DescriptorException de) {
      throw new AnnotationHandlerException("getAnnotationNames Failed",de);
    }
    return anEn;
  }

  public Enumeration getParserNames()
    throws AnnotatorException
  {
    Enumeration anEn;
    try {
      anEn = m_annFactory.getParserNames();
    }
    catch (DescriptorException de) {
      throw new AnnotationHandlerException("getAnnotationNames Failed",de);
    }
    return anEn;

  }

  /**
   * This method creates an annotation of the type with name _sName
   *
   * @param   _sName The name of the type of annotation.
   * @return The newly created annotation
   */
  public Annotation createAnnotationByName(String _sName)
    throws AnnotatorException
  {
    Annotation ann = null;
    try {
      ann = m_annFactory.createAnnotationByName(_sName);
    }
    catch (AnnotationFactoryException afe) {
      throw new AnnotationHandlerException("Annotation Creation By Name Failed",
                           afe);
    }
    return ann;
  }

  public AnnTaskMonitor parseMedia(String _sUrl, AnnListener _annLis)
  {
    return parseMedia(_sUrl, _annLis, MADataInputStream.getDefaultEncoding());
  }

  public AnnTaskMonitor parseMedia(String _sUrl, AnnListener _annLis, String _szCharEnconding)
  {
    AnnTaskManager annMngr = new AnnTaskManager();
    ParseHandler ph = new ParseHandler(this, _sUrl, _szCharEnconding, _annLis, annMngr);
    // In asynchronous mode the caller gets a monitor straight away. In synchronous mode the work
    // runs on the caller's thread and null is returned. Either way, results and errors arrive only
    // through _annLis.
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // Run Asynchronously
          new Thread(ph, "Parse").start();
      return new AnnTaskMonitor(annMngr);
    }
    else
    {
      // Run Synchronously
      ph.run();
      return null;
    }
  }

  public AnnTaskMonitor parseMedia(InputStream _is, String _szMimeType,
                   AnnListener _annLis)
  {
    return parseMedia(_is, _szMimeType, _annLis, MADataInputStream.getDefaultEncoding());
  }

  
  public AnnTaskMonitor parseMedia(InputStream _is, String _szMimeType,
      AnnListener _annLis, String _szCharEncoding) {
    AnnTaskManager annMngr = new AnnTaskManager();
    ParseHandler ph = new ParseHandler(this, _is, _szMimeType, _szCharEncoding, _annLis,
        annMngr);

    // This follows the same rule as the URL variant: a monitor is returned only in asynchronous
    // mode, and null otherwise.
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // Run Asynchronously
      new Thread(ph, "Parse").start();
      return new AnnTaskMonitor(annMngr);
    } else {
      // Run Synchronously
      ph.run();
      return null;
    }
  }

  public AnnTaskMonitor extractMedia(Annotation _ann, AnnListener _annLis)
  {
    AnnTaskManager annMngr = new AnnTaskManager();
    ExtractHandler eh = new ExtractHandler(this, _ann, _annLis, annMngr);
    // This follows the same rule as parseMedia: a monitor is returned only in asynchronous mode,
    // and null otherwise.
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // Run Asynchronously
          new Thread(eh, "Extract").start();
      return new AnnTaskMonitor(annMngr);
    }
    else
    {
      // Run Synchronously
      eh.run();
      return null;
    }
  }

  /**
   * The tree is searched depth first and stops at the first annotation whose parser reports it
   * extractable. _ann must not be null, and getSubAnnotations must return an enumeration.
   */
  public boolean isExtractable(Annotation _ann)
  {
    // check to see if extraction is 'possible',
    // without actually doing extraction
    boolean bRet = false;
    //the passed in annotation itself is extractable?
    if (_ann.getParser() != null) {
      if (_ann.getParser().isExtractable(_ann)) {
        return true;
      }
    }

    //check if any of the annotation's sub-annotations are extractable
    for (Enumeration e = _ann.getSubAnnotations(); e.hasMoreElements(); ) {
      if (isExtractable( (Annotation) e.nextElement())){
    return true;
      }
    }
    return bRet;
  }

  /**
   * This may change _ann. When no mime type is stored, it is looked up from the source URL and
   * written back as MEDIA_SOURCE_MIME_TYPE.
   */
  public boolean isPlayable(Annotation _ann)
  {
    // check to see if play is 'possible',
    // without actually doing playing
    AnnotationDesc annDesc = _ann.getDescriptor();
    //check if descriptor contains source url and mime type
    if (annDesc.getAttributeDesc("MEDIA_SOURCE_URL") == null) {
      // The descriptor must declare both attributes before their values are checked.
      return false;
    }
    if (annDesc.getAttributeDesc("MEDIA_SOURCE_MIME_TYPE") == null) {
      return false;
    }
    //check if the actual source url exists
    String srcURL = (String) _ann.getAttribute("MEDIA_SOURCE_URL");
    if (srcURL == null) {
      return false;
    }
    //check if the actual mime type exists
    // if not check if it can be obtained
    // from the src url
    String mimeType = (String) _ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");
    if (mimeType == null) {
      try {
        // A malformed URL or a failed lookup makes the annotation not playable, and no exception
        // escapes.
        URL url = new URL(srcURL);
        URLHelper uh = new URLHelper(url);
      mimeType = uh.getMimeType();
      if (mimeType == null) {
        return false;
      }
      //now set this back in the annotation
      //to avoid repetitive operation
      _ann.setAttribute("MEDIA_SOURCE_MIME_TYPE", mimeType);
      //check new mime type
      if (mimeType.equals("content/unknown") ||
        mimeType.trim().equals("")) {
        return false;
      }
      }
      catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Nothing is thrown. A missing mime type or player is reported as a warning, and a player
   * failure as an error, both through _annLis.
   */
  public void playMedia(Annotation _ann, AnnListener _annLis)
  {
    //first check if the annotation is playable
    Player player = null;
    String msg1 = "No mime type found in annotation:" +
                  "Unable to find associated player";
    if (!isPlayable(_ann)) {
      _annLis.warningOccured(_ann, new AnnotationHandlerException(msg1));
      return;
    }
    //obtain the player name
    String mimeType = (String) _ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");
    String msg2 = "No player specified for mimetype <" + mimeType + ">. " +
                  "Please edit the appropriate configuration file.";
    // The lookup uses the current m_mimeMap, including one set through setMimeMap.
    String playerName = m_mimeMap.getPlayerName(mimeType);
    if (playerName == null) {
      _annLis.warningOccured(_ann, new AnnotationHandlerException(msg2));
      return;
    }
    //instantiate the player
    player = new DefaultPlayer(playerName);
    //play the annotation
    try {
      player.play(_ann);
    }
    catch (PlayerException pe) {
      _annLis.errorOccured(_ann,
                 new AnnotationHandlerException(
                   "Player failed in trying to play media",
                   pe));
    }
  }

  public AnnTaskMonitor insertMedia(Annotation _ann, OrdMapping _om,
                    AnnListener _annLis)
  {
    return insertMedia(_ann, _om, _annLis, null);
  }

  public AnnTaskMonitor insertMedia(Annotation _ann, OrdMapping _om,
                    AnnListener _annLis, Connection _conn)
  {
    AnnTaskManager annMngr = new AnnTaskManager();
    Annotation ann = _ann;

    //Determine if the details in the annotation should
    //be inserted into the table or the details of the
    //root annotation should be inserted into the table
    //depending upon the ANNOTATOR_PREFERENCES setting
    String punt = Preferences.getPrefs().getProperty(Preferences.SZ_UPLOAD_ROOT_ANN);
    boolean annRootUpload = false;

    // Only the value "true", in any letter case, uploads the root annotation. Any other value
    // uploads _ann itself.
    if (punt.equalsIgnoreCase("true"))
      annRootUpload = true;

    if (annRootUpload == true) {
      //get a handle to the root annotation and replace _ann with the root annotation
      while (ann.getParent() != null) {
        ann = ann.getParent();
      }
    }

    // The handler receives the chosen annotation, which may be the root rather than _ann.
    InsertHandler ih = new InsertHandler(this, ann, _om, _annLis, annMngr, _conn);
    if (m_iOpMode == OP_MODE_ASYNCH) {
      new Thread(ih, "Insert").start();
      return new AnnTaskMonitor(annMngr);
    }
    else
    {
      // Run Synchronously
      ih.run();
      return null;
    }
  }

  public Annotation importFromXML(Reader _xmlRdr)
    throws AnnotationException, AnnotationFactoryException
  {
    Annotation ann = null;
    m_sStatus.Report((short) 0, "Importing Annotation from XML document...");
    ann = m_annXML.importFromXML(_xmlRdr, m_annFactory);
    m_sStatus.Report((short) 0, "Importing Annotation from XML document... Done \n");
    return ann;
  }

  public void exportToXML(Writer _wrt, Annotation _ann) throws IOException
  {
    m_sStatus.Report((short) 0, "Exporting Annotation to XML document...");
    m_annXML.exportToXML(_wrt, _ann);
    m_sStatus.Report((short) 0, "Exporting Annotation to XML document... Done \n");
  }

  /**
   *
   * getRelVersion - return the release version of the Media Annotator API.
   *    
   * @return    the release version of the Media Annotator API
   */
  public final String getRelVersion()
  {
    return "8.2.0.0.0";
  }

  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // ------------------------Helper Methods ------------------------------- //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * This method HAS to be called before the annotation is discarded
   * to ensure that any resources that were created during the parse
   * of this annotation could be removed.
   *
   * @param < I / O >   _ann Annotation whose resources are marked for
   * removal.
   */
  public void annotationComplete(Annotation _ann)
  {
    //call close on the parser of this annotation
    _ann.getParser().close();
    // The parser is closed before temporary resources are removed. Unlike isExtractable, this path
    // requires getParser to be non-null.
    removeTempResource(_ann);
    return;
  }

  /**
   * Generalized method to remove temporary resources necessary
   * for Annotation
   * This method MUST be called iff the annotation is discarded!!!
   *
   * @param   _ann  Annotation to remove resource for.
   */
  public static void removeTempResource(Annotation _ann)
  {
    // A null annotation is ignored.
    if (_ann == null)
      return;
    Vector vec = _ann.getTempResourceList();
    for (int i = 0; i < vec.size(); i++) {
      String szUrl = (String) vec.get(i);
      try {
        // A resource is removed only if it exists and the storage system supports removal. A
        // failure on one URL is skipped so the remaining ones are still attempted.
        if (storage_sys_.exists(szUrl) == true &&
          storage_sys_.isRemoveSupported() == true) {
          //delete this resource
          storage_sys_.removeResource(szUrl);
        }
      }
      catch (Exception _ex) {
        continue;
      }
    }
  }

  private void runParse(String _sUrl, String _szCharEncoding,
              AnnListener _annLis, AnnTaskManager _annTskMngr)
  {
    Annotation ann = null;
    m_sStatus.Report((short) 0, "Parsing of <" + _sUrl + "> ...");
    // This yields once so other threads get a turn before the parse starts.
    Thread.currentThread().yield();

    try {
      ann = m_annFactory.createAnnotation(_sUrl, _annTskMngr, _szCharEncoding);
    }
    catch (Exception _ex) {
      //catching all exceptions and wrapping it here to support
      //new parsers that don't throw up any of the OOB exceptions
      String msg = "Parse Failed with " + _sUrl;
      // Creation failed, so the listener receives a null annotation here.
      _annLis.errorOccured(ann, new AnnotationHandlerException(msg, _ex));
      return;
    }
    m_sStatus.Report((short) 0, "Parsing of <" + _sUrl + ">... Done \n");
    _annLis.parsePerformed(ann);

  }

  private void runParse(InputStream _is, String _szMimeType,
            String _szCharEncoding, AnnListener _annLis,
            AnnTaskManager _annTskMngr)
  {
    Annotation ann = null;
    String msginfo = "InputStream of mimetype " + _szMimeType;
    m_sStatus.Report((short) 0, "Parsing of <" + msginfo + "> ...");
    Thread.currentThread().yield();

    try {
      ann = m_annFactory.createAnnotation(_is, _szMimeType, _annTskMngr, _szCharEncoding);
    }
    catch (Exception _ex) {
      //catching all exceptions and wrapping it here to support
      //new parsers that don't throw up any of the OOB exceptions
      String msg = "Parse Failed with " + msginfo;
      // As in the URL variant, the listener receives a null annotation when creation fails.
      _annLis.errorOccured(ann, new AnnotationHandlerException(msg, _ex));
      return;
    }
    m_sStatus.Report((short) 0, "Parsing of <" + msginfo + ">... Done \n");
    _annLis.parsePerformed(ann);

  }

  private void runExtract(Annotation _ann, AnnListener _annLis,
              AnnTaskManager _annTskMngr)
  {

    m_sStatus.Report((short) 0, "Extracting samples for annotation <" +
                     _ann.getDescriptor().getProperty("Name") + ">...");
    Thread.currentThread().yield();

    try {
      _ann.extractSamples(_annTskMngr);
    }
    catch (Exception _ex) {
      //catching all exceptions and wrapping it here to support
      //new parsers that don't throw up any of the OOB exceptions
      String msg = "Extract Failed for " + _ann.getName();
      // A failure is reported to the listener, and extractionPerformed is not called.
      _annLis.errorOccured(_ann, new AnnotationHandlerException(msg, _ex));
      return;
    }
    m_sStatus.Report((short) 0,
             "Extracting samples for annotation <" +
             _ann.getDescriptor().getProperty("Name") +
             ">... Done \n");
    _annLis.extractionPerformed(_ann);
  }

  private void runInsert(Annotation _ann, OrdMapping _om, AnnListener _annLis,
             AnnTaskManager _annTskMngr, Connection _conn)
  {

    JDBCAdapter jdbcAdapt;

    m_sStatus.Report((short) 0, "Uploading annotation <" +
             _ann.getDescriptor().getProperty("Name") +
             "> to Oracle...");
    // Progress runs from 0 to 100, with steps at 0, 20 and 40, then 100 on success or failure.
    _annTskMngr.setTask(0, 100);

    try {
      String statement;
      _annTskMngr.setTaskCurrent(0, "Generating PL/SQL statement...");
      statement = buildPLSQL(_annLis, _ann, _om);

      _annTskMngr.setTaskCurrent(20, "Preprocessing PL/SQL statement...");
      // The SQL text is run through m_maSQLProc. executePLSQL and dumpJDBCStatement read the
      // statement back from m_maSQLProc, not from the local variable, so this step must come
      // first.
      preprocessJDBC(_annLis, _ann, statement);

      jdbcAdapt = null;
      try {
        _annTskMngr.setTaskCurrent(40, "Executing PL/SQL statement...");
        jdbcAdapt = executePLSQL(_annLis, _ann, _annTskMngr, _conn);
      }
      catch (Exception _ex) {
        //if there's a vital SQL error, dump the statement, even in quiet mode.
        dumpJDBCStatement(_annLis, _ann);
        // The statement is written to a file before rethrowing, so the outer handler still reports
        // the error.
        throw _ex;  //throw it to the error handling bit.
      }

      _annTskMngr.setTaskCurrent(100, "Oracle ORDBMS insertion completed.");
      _annTskMngr.done();
      m_sStatus.Report((short) 0,"Uploading annotation <" + _ann.getName() + "> to Oracle... Done \n");
      // The listener receives the connection the adapter used, which is _conn when one was
      // supplied.
      _annLis.insertionPerformed(_ann, jdbcAdapt.getConnection());
    }
    catch (Exception _ex) {
      // On failure, progress is still set to 100 and done is called, so anyone waiting on the
      // monitor sees the task end.
      _annTskMngr.setTaskCurrent(100, "Oracle ORDBMS insertion failed.");
      _annTskMngr.done();
      _annLis.errorOccured(_ann,
                 new AnnotationHandlerException(
                   "Oracle ORDBMS insertion failed.", _ex));
      return;
    }

    //dump sql to file if necessary
    if (m_sStatus.GetOutputMode() == 2)
      dumpJDBCStatement(_annLis, _ann);
  }

  private String buildPLSQL(AnnListener _annLis, Annotation _ann, OrdMapping _om)
    throws IOException
  {
    return _om.generateStatement(_ann);
  }

  private void preprocessJDBC(AnnListener _annLis, Annotation _ann, String _sql)
    throws Exception
  {
    StringReader sr = new StringReader(_sql);
    m_sStatus.Report((short) 0, "Attempting to pre-process sql file");
    m_maSQLProc.Preprocess(_ann, sr);
  }

  private void dumpJDBCStatement(AnnListener _annLis, Annotation _ann)
  {
    try {
      File outDir = new File(System.getProperty("user.dir"));
      Random rand = new Random();
      File outFile;

      // A random int keeps dumps from the same directory apart. It may be negative, giving a name
      // such as "AnnJDBCStatement-42.sql".
      outFile = new File(outDir,
                 "AnnJDBCStatement" + rand.nextInt() + ".sql");
      m_sStatus.Report((short) 0,
               "Dumping JDBC Statement to " + outFile);
      FileOutputStream out = new FileOutputStream(outFile);

      // The statement is written with the platform default charset.
      try {
        out.write(m_maSQLProc.GetJDBCStatement().getBytes());
      } finally {
        out.close();
      }
    }
    catch (Exception e) {
      // A failure to dump is reported to the listener but not thrown, so it never hides the insert
      // outcome.
      _annLis.errorOccured(_ann,
                 new AnnotationHandlerException("Dumping JDBC to file failed.", e));
    }
  }

  private JDBCAdapter executePLSQL(AnnListener _annLis, Annotation _ann,
                   AnnTaskManager _annTskMngr, Connection _conn)
    throws Exception
  {

    JDBCAdapter jdbcAdapt = new JDBCAdapter();

    // Without a caller-supplied connection, the adapter is created with its no-argument
    // constructor. Otherwise it wraps _conn.
    if (_conn == null)
      jdbcAdapt = new JDBCAdapter();
    else
      jdbcAdapt = new JDBCAdapter(_conn);

    // The connection is initialised before the statement is executed.
    jdbcAdapt.initConnection();

    // Both the statement and the upload directives come from the earlier Preprocess call.
    jdbcAdapt.executeStatement(m_maSQLProc.GetJDBCStatement(),
                   m_maSQLProc.getUploadDirectives(),
                   _annTskMngr);

    return jdbcAdapt;
  }

  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // -----------------------Inner Thread-Classes ---------------------------//
  ////////////////////////////////////////////////////////////////////////////
  private class ParseHandler implements Runnable
  {
    /**
     * These fields hold the arguments for either a URL parse or a stream parse. m_szUrl being null
     * selects the stream parse.
     */
    AnnotationHandler m_annHdlr;
    AnnListener m_annListener;
    String m_szUrl;
    String m_szCharEncoding;
    InputStream m_is;
    String m_szMimeType;
    AnnTaskManager m_annTskMngr;

    public ParseHandler(AnnotationHandler _annHdlr, String _szUrl, String _szCharEncoding,
      AnnListener _annListener, AnnTaskManager _annTskMngr)
    {
      m_annHdlr = _annHdlr;
      m_szUrl = _szUrl;
      m_szCharEncoding = _szCharEncoding;
      m_annListener = _annListener;
      m_annTskMngr = _annTskMngr;
    }

    public ParseHandler(AnnotationHandler _annHdlr, InputStream _is,
      String _szMimeType,String _szCharEncoding, AnnListener _annListener, 
      AnnTaskManager _annTskMngr)
    {
      m_annHdlr = _annHdlr;
      // Setting this to null marks stream mode for run.
      m_szUrl = null;
      m_is = _is;
      m_szMimeType = _szMimeType;
      m_szCharEncoding = _szCharEncoding;
      m_annListener = _annListener;
      m_annTskMngr = _annTskMngr;
    }

    public void run()
    {
      if (m_szUrl != null) {
        m_annHdlr.runParse(m_szUrl, m_szCharEncoding, m_annListener, m_annTskMngr);
      }
      else
      {
        m_annHdlr.runParse(m_is, m_szMimeType, m_szCharEncoding, m_annListener,
                 m_annTskMngr);
      }
    }
  }

  /**
   * These fields carry extractMedia's arguments so runExtract can run on another thread or inline.
   */
  private class ExtractHandler implements Runnable
  {
    AnnotationHandler m_annHdlr;
    AnnListener m_annListener;
    Annotation m_ann;
    AnnTaskManager m_annTskMngr;

    public ExtractHandler(AnnotationHandler _annHdlr, Annotation _ann,
              AnnListener _annListener, AnnTaskManager _annTskMngr)
    {
      m_annHdlr = _annHdlr;
      m_ann = _ann;
      m_annListener = _annListener;
      m_annTskMngr = _annTskMngr;
    }

    public void run()
    {
      m_annHdlr.runExtract(m_ann, m_annListener, m_annTskMngr);
    }
  }

  /**
   * These fields carry insertMedia's arguments, including the optional connection, to runInsert.
   */
  private class InsertHandler implements Runnable
  {
    AnnotationHandler m_annHdlr;
    AnnListener m_annListener;
    Annotation m_ann;
    AnnTaskManager m_annTskMngr;
    OrdMapping m_om;
    Connection m_conn;

    public InsertHandler(AnnotationHandler _annHdlr, Annotation _ann,
             OrdMapping _om, AnnListener _annListener,
             AnnTaskManager _annTskMngr, Connection _conn)
    {
      m_annHdlr = _annHdlr;
      m_ann = _ann;
      m_om = _om;
      m_annListener = _annListener;
      m_annTskMngr = _annTskMngr;
      m_conn = _conn;
    }

    public void run()
    {
      m_annHdlr.runInsert(m_ann, m_om, m_annListener, m_annTskMngr, m_conn);
    }
  }

  ////////////////////////////////////////////////////////////////////////////

}
