package oracle.ord.media.annotator.handlers.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * This class helps Anonymous annotation to get information associated with a URL
 */
public class URLHelper
{
    private String m_szURL;
    private String m_szRawURL;
    private URL	m_url;
    private MimeTypeMap m_mimeTypeMap;  

    /**
     * Initializing the URL.
     * @param url the URL
     * @exception oracle.ord.media.annotator.AnnotatorException 
     */
    public URLHelper (URL url) throws AnnotatorException 
    {
	// getURLString and getMimeType use this unconverted form; getFileName and getDirectory mostly
	// use m_szURL.
	m_szRawURL = url.toString();
	String sz = url.getProtocol();

	// File URLs are rebuilt as "file:" plus the path so the '/'-based scans below see a uniform
	// form.
	if (sz.equalsIgnoreCase("file")) {
	    // make sure file separator is ok
	    m_szURL = urlConvert(sz+":"+url.getFile());
	    // get the url normalized
	    try {
		this.m_url = new URL(m_szURL);
	    } catch (IOException e ) { throw new AnnotatorException(e);}
	    m_szURL = sz+":"+m_url.getFile();
	} else {
	    m_szURL = m_szRawURL;
	    try {
		this.m_url = new URL(m_szURL);
	    } catch (IOException e ) { throw new AnnotatorException(e);}
	}

	// Constructing the helper reads the mime types file, so a missing file fails construction.
	m_mimeTypeMap = new MimeTypeMap();
    }

    /**
     * Initializing the path.
     * @param p_szPath the path of the URL
     * @exception oracle.ord.media.annotator.AnnotatorException 
     */
    public URLHelper (String p_szPath) throws AnnotatorException
    {
	m_szRawURL = p_szPath;

	m_szURL = urlConvert(p_szPath);
	try {
	    m_url = new URL(m_szURL);
	} catch (IOException e) { throw new AnnotatorException(e); }
	m_szURL = m_url.getProtocol() + ":" + m_url.getFile();
	m_mimeTypeMap = new MimeTypeMap();
    }

    /**
     * Construct the path of the URL from the URL.
     * @return the URL string 
     */
    public String getURLString()
    {
	return m_szRawURL;
    }

    /**
     * Construct the URL from the path.
     * @return the URL 
     */
    public URL getURL()
    {
	return m_url;
    }

    /**
     * Find the name of the file in the URL.
     * @return the File name 
     */
    public String getFileName()
    {
	int index;	
	// Returns the text after the last '/', or the whole string when there is none.
	index = m_szURL.lastIndexOf("/");
	if (index == -1)
	    // nothing to convert
	    return m_szURL;

	return m_szURL.substring(index+1);
    }

    /**
     * Find the directory of the URL.
     * @return the URL 
     */
    public String getDirectory()
    {
	int beg=0, end=0;

	// local file?
	if (m_szRawURL.startsWith("file")) {
	    // For "file:/C:/media/a.wav" beg is 5 and end is 14, giving "/C:/media"; on Windows beg
	    // becomes 6, giving "C:/media".
	    beg += (m_szURL.indexOf(":") + 1);
	    end = m_szURL.lastIndexOf("/");
	    if (beg == -1 || end <= 0 || end <= beg)
		return "";

	    // Windows
	    try {
		if (System.getProperty("os.name").startsWith("Windows"))
		    beg++;
	    } catch (Exception e) { }
	    return m_szURL.substring(beg, end);
	// HTTP?
	} else if (m_szRawURL.startsWith("http")) {
	    beg += (m_szRawURL.indexOf(":") + 3);
	    end = m_szRawURL.lastIndexOf("/");
	    if (end < beg)
		return "";
	    return m_szRawURL.substring(beg, end);
	}
	return "";
    }


    /**
     * Get the protocol of the URL
     * @return the protocol name
     * @exception java.io.IOException
     */
    public String getProtocol() throws IOException
    {
	return new URL(m_szRawURL).getProtocol();
    }

    /**
     * Releases what asking a connection for its headers opened: an HTTP connection is
     * disconnected, and the stream of any other connection that has content is closed.
     */
    public static void release(URLConnection urlconn) throws IOException
    {
	if (urlconn instanceof HttpURLConnection) ((HttpURLConnection) urlconn).disconnect();
	else if (urlconn.getContentLength() > 0) urlconn.getInputStream().close();
    }

    /**
     * Get the mime type of the URL
     * @return the mime type string
     * @exception java.io.IOException if it fails to open a connection to the URL
     */
    public String	getMimeType() throws IOException
    {
	if (m_url == null)
	    throw new IOException ("Underlying URL is null");

	// open connection
	URLConnection	urlconn = new URL(m_szRawURL).openConnection();
	// find mime-type: the 'content-type'
	String	szMimeType = urlconn.getContentType();
	release(urlconn);

	// The extension lookup is used only when the connection reports no type or "content/unknown".
	if ((szMimeType == null) || (szMimeType.equals("content/unknown")))
	    szMimeType = m_mimeTypeMap.getContentTypeFor (m_szRawURL);
	    
	if (szMimeType == null)
	    throw new IOException ("Can't find mime-type for "+ m_szRawURL);
	return szMimeType;
    }

    private String urlConvert(String p_strUrl)
    {
	    try {
		    // On platforms where the separator is '/' this changes nothing; on Windows backslashes
		    // become '/'. If the property is missing the input is returned unchanged.
		    return p_strUrl.replace(System.getProperty("file.separator").charAt(0), '/');
	    } catch (Exception e) {
		    return p_strUrl;
	    }
    }
}
