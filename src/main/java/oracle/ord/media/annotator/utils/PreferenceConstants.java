/*
 * Holds the Annotator preference keys and their default values as string constants. Each key
 * constant has a partner of the same name ending in _DEF that holds its default. All values are
 * text, including numbers and true/false flags, so readers must parse them. Every value is made
 * with new String, so each constant is a separate object from an equal literal: compare with
 * equals, not ==.
 */
package oracle.ord.media.annotator.utils;

/**
 * Provides the constants and defaults for the various properties used in the
 * Annotator.
 */
public interface PreferenceConstants {
    /**
     * The path to the preferences file.
     */
    public static final String SZ_FILE_PREF = new String(
            "lib/conf/Annotator.prefs");

    /**
     * The resource header.
     */
    public static final String SZ_RESOURCE_HEADER = new String(
            "file:///annotator/");

    /**
     * Property name: the configuration directory.
     */
    public static final String SZ_CONF_DIR = new String("ConfDirectory");

    /**
     * Property name: A string representing the directories where descriptor
     * files are stored.
     */
    public static final String SZ_DESCRIPTORS_DIR = new String(
            "DescriptorsDirectory");

    /**
     * Property name: The mapping file.
     */
    public static final String SZ_MIMEMAP_FILE = new String("MimeMapFile");

    /**
     * Key for the MIME types file; its default is SZ_MIMETYPES_FILE_DEF.
     */
    public static final String SZ_MIMETYPES_FILE = new String("MimeTypesFile");

    /**
     * Connection keys for user name, password and service name, each with a _DEF partner below.
     */
    public static final String SZ_CONN_USERNAME = new String("connectUserName");

    public static final String SZ_CONN_PASSWORD = new String("connectPassword");

    public static final String SZ_CONN_SERVICE = new String("serviceName");

    /**
     * Key for the JDBC URL prefix, whose default SZ_CONN_JDBCPROT_DEF names the OCI driver form.
     */
    public static final String SZ_CONN_JDBCPROT = new String("connectJDBCProt");

    /**
     * Key for the JDBC driver class name; its default is SZ_CONN_DRIVER_DEF.
     */
    public static final String SZ_CONN_DRIVER = new String("connectDriver");

    /**
     * Key for the default ofm file; its default is a path relative to the working directory.
     */
    public static final String SZ_CONN_DEF_OFM = new String("defaultOfm");

    /**
     * Directory keys for open/save, media and ofm files.
     */
    public static final String SZ_GEN_OPEN_SAVE_DIR = new String(
            "openSaveDirectory");

    public static final String SZ_GEN_MEDIA_DIR = new String("mediaDirectory");

    public static final String SZ_GEN_OFM_DIR = new String("ofmDirectory");

    /**
     * Flag key whose default is the text "false", not a boolean.
     */
    public static final String SZ_USE_HTTP_PROXY = new String("useHttpProxy");

    /**
     * Proxy server and port keys; the port default is text, so it must be parsed before use.
     */
    public static final String SZ_HTTP_PROXY_SRVR = new String(
        "httpProxyServer");

    public static final String SZ_HTTP_PROXY_PORT = new String(
        "httpProxyPort");

    /**
     * Upload block-size keys, split by thin or OCI8 driver and by BLOB or CLOB.
     */
    public static final String SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE = new String(
        "uploadThinBlobBlockSize");

    public static final String SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE = new String(
        "uploadOci8BlobBlockSize");

    public static final String SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE = new String(
        "uploadThinClobBlockSize");

    public static final String SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE = new String(
        "uploadOci8ClobBlockSize");

    public static final String SZ_UPLOAD_ROOT_ANN = new String("uploadRootAnn");

    /**
     * Ends with a slash, so a file name such as the mime map default can be appended with no extra
     * separator.
     */
    public static final String SZ_CONF_DIR_DEF = new String("lib/conf/");

    public static final String SZ_DESCRIPTORS_DIR_DEF = new String(
            "lib/descriptors/");

    /**
     * Bare file name with no directory part.
     */
    public static final String SZ_MIMEMAP_FILE_DEF = new String(
            "Annotator.mime");

    public static final String SZ_MIMETYPES_FILE_DEF = new String("mime.types");

    public static final String SZ_CONN_USERNAME_DEF = new String("");

    public static final String SZ_CONN_PASSWORD_DEF = new String("");

    public static final String SZ_CONN_SERVICE_DEF = new String("");

    /**
     * JDBC URL prefix for the OCI driver; JDBCAdapter appends ":@" and the service.
     */
    public static final String SZ_CONN_JDBCPROT_DEF = new String(
        "jdbc:oracle:oci8");

    /**
     * Fully qualified driver class name, given as text.
     */
    public static final String SZ_CONN_DRIVER_DEF = new String(
        "oracle.jdbc.driver.OracleDriver");

    public static final String SZ_CONN_DEF_OFM_DEF = new String(
        "ofm/InsertVideo.ofm");

    public static final String SZ_GEN_OPEN_SAVE_DIR_DEF = new String("");

    /**
     * Relative directory names with no trailing slash, unlike the conf and descriptors defaults.
     */
    public static final String SZ_GEN_MEDIA_DIR_DEF = new String("media_data");

    public static final String SZ_GEN_OFM_DIR_DEF = new String("ofm");

    public static final String SZ_USE_HTTP_PROXY_DEF = new String("false");

    public static final String SZ_HTTP_PROXY_SRVR_DEF = new String("");

    public static final String SZ_HTTP_PROXY_PORT_DEF = new String("");

    /**
     * Block-size defaults are decimal text and must be parsed as integers; the two CLOB sizes
     * share one value.
     */
    public static final String SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF = new String(
        "32500");

    public static final String SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF = new String(
        "102400");

    public static final String SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF = new String(
        "512");

    public static final String SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF = new String(
        "512");

    /**
     * Default for the upload root flag, again the text "false".
     */
    public static final String SZ_UPLOAD_ROOT_ANN_DEF = new String("false");
}
