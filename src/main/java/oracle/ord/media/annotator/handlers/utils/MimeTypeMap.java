package oracle.ord.media.annotator.handlers.utils;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * MimeTypeMap maps file extension to mime type.
 * Find mime type from:
 * <ol>
 * <li>Try using FileNameMap
 * <li>From annotator_mimetypes
 * </ol>
 */

public class	MimeTypeMap implements FileNameMap, Cloneable
{
        /**
         * Initializing the map process
         * @exception oracle.ord.media.annotator.AnnotatorException
         */
	public	MimeTypeMap() throws AnnotatorException
	{
		// With no FileNameMap, lookups use only the table read from the mime types file.
		m_iFileNameMap = null;
		try {
			readMimeTypeMap();
		} catch (IOException ioe) {
			throw new AnnotatorException ("Cannot read mime-type to extension mapping",
						 ioe);
		}
	}//MimeTypeMap

        /**
         * Execute the map
         * @return the MIME type.
         */
	public String getContentTypeFor (String p_szFileSpec)
	{
	    String	szMimeType;
	    // get file extension after the '.' in the filename
	    String	szExt = p_szFileSpec.substring (p_szFileSpec.lastIndexOf(".")+1);
	    
	    // the pict and pct extensions are always mapped to "image/pict"
	    if (szExt.equals("pict") ||
		szExt.equals("pct"))
		return	"image/pict";
		
	    if (m_iFileNameMap == null) {
		// Returns null when the extension is not in the file.
		szMimeType = (String)m_htMimeMap.get (szExt);
	    } else {
		szMimeType = m_iFileNameMap.getContentTypeFor (p_szFileSpec);
		
		if ((szMimeType == null) || (szMimeType.equals("content/unknown")))
		    szMimeType = (String)m_htMimeMap.get (szExt);
		else
		    szMimeType = "content/unknown";
	    }

	    return	szMimeType;
	}//getContentTypeFor

	// read mime mappings from input file
	private	void	readMimeTypeMap() throws IOException
	{
		// open the annotator_mimetypes and failed if not found
	       String	szMimeTypesFile = Preferences.getPrefs().getProperty(Preferences.SZ_MIMETYPES_FILE);

		m_htMimeMap = new Hashtable();
		m_htMimeExt = new Hashtable();
        SeekableInputStream	sis;
        try { 
            StorageSystem stg = AnnotationHandler.getStorageSystem();
            String resourceName = stg.mapSystemNameToResourceName(szMimeTypesFile);
            sis = new SeekableInputStream(stg.getResource(resourceName, "r"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

	InputStreamReader	isr =
	    new InputStreamReader (sis,"ISO-8859-1");
		BufferedReader	br = new BufferedReader (isr);

		// Each line is a mime type followed by zero or more extensions.
		while (br.ready()) {
			String szLine = br.readLine();
			// Only a '#' at the very start of the line marks a comment.
			if (szLine.startsWith("#") || szLine.trim().length() == 0)
				continue;

			StringTokenizer st = new StringTokenizer (szLine);
			String szMimeType = st.nextToken();
			String szExtension;
			String	exts = new String();

			while (st.hasMoreTokens()) {
				szExtension = st.nextToken();
				exts += szExtension + " ";
				// An extension listed under more than one mime type ends up mapped to the last one
				// read.
				m_htMimeMap.put (szExtension, szMimeType);
			}
			
			// store mime type and its corresponding extensions in another Hashtable
			if (exts.trim().length() != 0)
			    m_htMimeExt.put (szMimeType, exts.trim());
		}

		br.close();
	}//readMimeTypeMap

	/**
	 * Flash out  data into annotator_mimetypes file 
	 * @throws java.io.IOException when a problem occurs during i/o process 
	 */
	public void	saveMimeTypeMap() throws IOException
	{
	    // write to the mime types file in the configuration directory
	    Preferences pref = Preferences.getPrefs(); 
	    String	szMimeTypesFile = pref.getProperty (Preferences.SZ_MIMETYPES_FILE);
	    
	    // Saved where readMimeTypeMap reads, through the storage system's name mapping.
	    StorageSystem stg = AnnotationHandler.getStorageSystem();
	    if (!stg.isWriteSupported())
		throw new IOException("The storage system is read-only");
	    FileWriter	fw;
	    try {
		fw = new FileWriter (new URL(stg.mapSystemNameToResourceName(szMimeTypesFile)).getFile());
	    } catch (AnnotatorIOException e) {
		throw new IOException(e.getMessage());
	    }
	    
	    // Only the mime-type-to-extensions table is written, in sorted order, one tab-separated
	    // line per mime type.
	    Enumeration	myEnum = 
		VectorSorter.sortStringVector (m_htMimeExt.keys());
	    for (; myEnum.hasMoreElements();)
	    {
		String	mime = (String)myEnum.nextElement();
		String	exts = (String) m_htMimeExt.get (mime);
		
		// write to file
		fw.write (	mime + "\t" + exts + "\n");
	    }
	    
	    fw.close();
	}//saveMimeTypeMap

	/**
	 * Given a mime type, get a list of file extensions
	 * @param	st mime type
	 * @return the String representing all extensions separated by a space (' ').
	 */
	public String	getExtensions (String st)
	{
	    return	(String)m_htMimeExt.get (st);
	}//getExtensions

	/**
	 * associate a list of file extensions with a specified mime type into this map.
	 * @param mimeType the mime type
	 * @param exts the string containing list of mime type extensions separated by a space(' ').
	 */
	public void	setExtensions (String mimeType, String exts)
	{
	    // Only the extensions table changes; the extension lookup used by getContentTypeFor is not
	    // updated here.
	    m_htMimeExt.put (mimeType, exts);
	}//setExtensions

	/**
	 * remove a MIME type from this map.
	 * @param mimeType Mime type to be removed from this map.
	 */
	public void removeMimeType (String mimeType)
	{
	    // Also drops every extension currently mapped to this mime type from the lookup table.
	    m_htMimeExt.remove (mimeType);

	    // traverse thru m_htMimeMap to remove all extension mapping
	    String	ext;
	    Enumeration	m;
	    for (m = m_htMimeMap.keys(); m.hasMoreElements();)
	    {
		ext = (String)m.nextElement();
		String	mime = (String)m_htMimeMap.get (ext);

		if (mime.equals (mimeType))
		    m_htMimeMap.remove (ext);
	    }
	}//removeMimeType

	private Hashtable	m_htMimeMap = null;
	private Hashtable	m_htMimeExt = null;
	private	FileNameMap m_iFileNameMap;
}
