package oracle.ord.media.annotator.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;

/**
 * This class handles the I/O for the Annotator Preferences property file. It
 * behaves as a flat key-value store, not a hierarchical one.
 */
public class Preferences 
        implements PreferenceConstants, Cloneable 
{
  /**
   * Shared instance; it stays null until initPreferences or setPreferences runs, so getPrefs can
   * return null.
   */
  private static Preferences ms_prefs = null;
  
  private Properties m_props = null;
 
  public static Preferences getPrefs()
  {
    return ms_prefs;
  }
  
 /*
  * Set the preferences object to the pref object passed in.
  */ 
  public static void setPreferences(Preferences pref) 
  {
      ms_prefs = pref;
  }
  /*
   * initializes the preferences.
   */
  public static void initPreferences()
  {
        ms_prefs = new Preferences();
  }
  /**
   * Create a preferences object from Properties object
   */  
  public Preferences(Properties props)
  { 
    m_props = props;
  }
  /**
   * Create a Preference object read the information from the stored prefernces properties file,
   * or from the defualt resources.
   */
  public Preferences()
  {
    // This constructor never throws. A read failure is only printed, and the object keeps whatever
    // m_props held at that point, usually the defaults.
    try 
    {
        readPreferences( SZ_RESOURCE_HEADER + SZ_FILE_PREF );
    }
    catch( Exception e )
    {
        System.err.println( "### Error: Preferences not instantiated" );
        System.err.println( e + " " + e.getMessage() );
        e.printStackTrace( );
    }

  }  

  public String getProperty( String szKey ) { return m_props.getProperty( szKey ); }

  /**
   * A null key is ignored. A null value removes the key, because Properties, being a Hashtable,
   * rejects null values.
   */
  public void setProperty( String szKey, Object szValue )
  {
    if( szKey != null )
    {
      m_props.remove( szKey );
      if( szValue != null )
         m_props.put( szKey, szValue );
    }
  }
  /**
   * Read the preferences from the preferences file or from default resources.
   */
  private void readPreferences( String szFile ) throws IOException
  {
    // A fresh table is used on every read, so no values from an earlier read remain.
    m_props = new Properties();

    // start from the defaults; stored values override them
    loadDefaultValues( );

    try 
    {
        StorageSystem pSS = AnnotationHandler.getStorageSystem( );
        String szURL = pSS.mapSystemNameToResourceName( szFile );
        SeekableInputStream psis = new SeekableInputStream
                                    (pSS.getResource( szURL, "r" ));

        // Loading overrides defaults key by key, and keys absent from the file keep their
        // defaults. Only AnnotatorIOException is caught here; an IOException from load reaches the
        // constructor's catch instead.
        m_props.load(psis);        
        psis.close();
    } 
    catch( AnnotatorIOException e ) 
    {
        System.err.println( "Error: Preferences not instantiated, use deafult" );
        System.err.println( e + " " + e.getMessage() );
    }
    enableHTTPProxyServer(); /* Initialize proxy settings from the stored values */
 }
  /**
   * Save the preferences to the specified preference file.
   */
  public void saveToFile( )
  {
    this.saveToFile( SZ_RESOURCE_HEADER + SZ_FILE_PREF );
  }
  /* Saved the preferences to a file, without the password */
  private void saveToFile( String szPrefsFile )
  {    
    // The password is blanked only for the write. It is restored in the finally block, so the
    // in-memory value survives a failed store. If no password was set, the restore removes the key
    // again.
    String szPassword = m_props.getProperty( SZ_CONN_PASSWORD );
    setProperty( SZ_CONN_PASSWORD, "" );
    
    try 
    {      
      // Saved where readPreferences reads, through the storage system's name mapping.
      StorageSystem pSS = AnnotationHandler.getStorageSystem( );
      if ( !pSS.isWriteSupported() )
        throw new IOException( "The storage system is read-only" );
      FileOutputStream pfos = new FileOutputStream(
          new URL( pSS.mapSystemNameToResourceName( szPrefsFile ) ).getFile() );
      m_props.store( pfos, new String( "Annotator Preferences:" ));
      pfos.close();      
    } 
    catch( java.io.IOException | AnnotatorIOException e ) 
    {
        Status.getStatus().ReportError( Status.ERR_LEVEL_ERROR, e );
    } 
    finally 
    {
        setProperty( SZ_CONN_PASSWORD, szPassword );
    } 
    
    
  }
  
  /*
   * Returns a clone copy of the Preferences object, created from the
   * cloned properties.
   */
  public Object clone( ) throws CloneNotSupportedException
  {
    // Hashtable.clone is shallow, so keys and values are shared with the copy. This method never
    // throws CloneNotSupportedException.
    return new Preferences( (Properties) m_props.clone() );
  }
  
  /**
   * Load all default values from a preferences constant class file.
   */
  private void loadDefaultValues()
  {
    m_props.put( SZ_CONF_DIR, SZ_RESOURCE_HEADER + SZ_CONF_DIR_DEF );
    m_props.put( SZ_DESCRIPTORS_DIR, 
                 SZ_RESOURCE_HEADER + SZ_DESCRIPTORS_DIR_DEF );
    // These file defaults are built from SZ_CONF_DIR_DEF, not from the current SZ_CONF_DIR value,
    // so changing the conf dir does not move them.
    m_props.put( SZ_MIMEMAP_FILE, 
                  SZ_RESOURCE_HEADER 
                + SZ_CONF_DIR_DEF
                + SZ_MIMEMAP_FILE_DEF );
    m_props.put( SZ_MIMETYPES_FILE, 
                 SZ_RESOURCE_HEADER 
               + SZ_CONF_DIR_DEF 
               + SZ_MIMETYPES_FILE_DEF );

    m_props.put( SZ_CONN_USERNAME, SZ_CONN_USERNAME_DEF );
    m_props.put( SZ_CONN_PASSWORD, SZ_CONN_PASSWORD_DEF );
    m_props.put( SZ_CONN_SERVICE, SZ_CONN_SERVICE_DEF );
    m_props.put( SZ_CONN_JDBCPROT, SZ_CONN_JDBCPROT_DEF );
    m_props.put( SZ_CONN_DRIVER, SZ_CONN_DRIVER_DEF );

    m_props.put( SZ_CONN_DEF_OFM, SZ_CONN_DEF_OFM_DEF );
    m_props.put( SZ_GEN_OPEN_SAVE_DIR, SZ_GEN_OPEN_SAVE_DIR_DEF );
    m_props.put( SZ_GEN_MEDIA_DIR, SZ_GEN_MEDIA_DIR_DEF );
    m_props.put( SZ_GEN_OFM_DIR, SZ_GEN_OFM_DIR_DEF );    
    m_props.put( SZ_USE_HTTP_PROXY, SZ_USE_HTTP_PROXY_DEF );
    m_props.put( SZ_HTTP_PROXY_SRVR, SZ_HTTP_PROXY_SRVR_DEF );
    m_props.put( SZ_HTTP_PROXY_PORT, SZ_HTTP_PROXY_PORT_DEF );

    m_props.put( SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE, 
                 SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF );
    m_props.put( SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE, 
                 SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF );
    m_props.put( SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE, 
                 SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF );
    m_props.put( SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE, 
                 SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF );
    m_props.put( SZ_UPLOAD_ROOT_ANN, SZ_UPLOAD_ROOT_ANN_DEF );
  } //end of loadDefaultValues
  
  /**
    * Enable the proxy server settings in the current properties 
    */
  public void enableHTTPProxyServer()
  {
      String szProxyEnable = new String( "" );
      boolean bProxyEnable = false;

      // This relies on SZ_USE_HTTP_PROXY being present. A missing key makes getProperty return
      // null, and equalsIgnoreCase then throws NullPointerException.
      szProxyEnable = getProperty( SZ_USE_HTTP_PROXY );
      if( szProxyEnable.equalsIgnoreCase( "true" ))
          bProxyEnable = true;

      enableHTTPProxyServer( bProxyEnable );
  } 
  
  /**
    * Enable the proxy server settings in the current properties 
    */
  public void enableHTTPProxyServer( boolean bEnable )
  {  
      // This writes JVM-wide system properties that affect every connection in the process.
      // Disabling sets only proxySet to false, so proxyHost and proxyPort keep their previous
      // values.
      if( bEnable )
      {  
        setProperty( SZ_USE_HTTP_PROXY, "true" );
 
        String szProxyServer = new String( "" );
        String szPort = new String( "" );

        szProxyServer = getProperty( SZ_HTTP_PROXY_SRVR );
        szPort = getProperty( SZ_HTTP_PROXY_PORT );
    
        try 
        {
          System.getProperties().put( "proxySet", "true" );
          // Properties.put throws NullPointerException on a null host or port, and that error is
          // reported through Status.
          System.getProperties().put( "proxyHost", szProxyServer );
          System.getProperties().put( "proxyPort", szPort );
        }
        catch( Exception e ) 
        {
          Status.getStatus().ReportError( Status.ERR_LEVEL_ERROR, e );
        } 
      }
      else 
      {
        setProperty( SZ_USE_HTTP_PROXY, "false" );
 
        try 
        {
          System.getProperties().put( "proxySet", "false" );
        }
        catch( Exception e ) 
        {
          Status.getStatus().ReportError( Status.ERR_LEVEL_ERROR, e );
        } 
      }
      
  } 
  
  /* decrypt the input cipher, return null if input encryption can not be recognized */
  private String decrypt( String szPasswd )
  {
    String szRet = new String( "" ); 
    int i;    
    int iLength = szPasswd.length();

    byte[] baStg = szPasswd.getBytes();
    byte[] baRet = new byte[iLength ];

    for( i = 0; i < iLength; i++ )
    {
        if( baStg[i] < 0 || baStg[i] > 128 )
            return null;
        baRet[i] = (byte)(127 - baStg[i]);
    }

    szRet = new String( baRet );
    return szRet;
    
  } //end of decrypt method  
  
  private String encrypt( String szPasswd )
  {
    int i;
    String szRet = new String( "" );    
    int iLength = szPasswd.length();

    byte[] baStg = szPasswd.getBytes();
    byte[] baRet = new byte[iLength ];

    for( i = 0; i < iLength; i++ )
    {
        if( baStg[i] < 0 || baStg[i] > 128 )
            return null;
        baRet[i] = (byte)(127 - baStg[i]);
    }

    szRet = new String( baRet );
    return szRet;
 
  } //end of encrypt 
  
} //end of class
