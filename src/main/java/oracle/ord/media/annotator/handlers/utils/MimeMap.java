package oracle.ord.media.annotator.handlers.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.TupleList;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * The MimeMap reads mime types from annotator_mimemap file
 * and provides mime type to annotation mapping and mime type 
 * to parser mapping data.
 * <p>The annotator_mimemap stores mapping data in the following form:</p>
 * <pre>
 * [mime type]     [annotation]    [parser] [player]
 * audio/basic		audio			au
 * audio/x-wav		audio			wav
 * video/mpeg		video			mpe		mpegplay
 * video/x-quicktime	video			mov		qtplay -s
 * video/avi		video			avi
 * video/x-msvideo	video			avi
 * </pre>
 */

public class MimeMap 
{
    /**
     * Keys are mime type strings and values are MapHolder entries; a mime type appears at most
     * once.
     */
    private ClonableHashtable	m_htMap;
    private File	m_f;

    /**
     * Default constructor
     * @throws oracle.ord.media.annotator.AnnotatorException when the mimetype 
     * file is not found or cannot be read.
     */
    public MimeMap () throws AnnotatorException
    {
        // Any failure while loading the mapping file, including a missing file, reaches the caller
        // as an AnnotatorException.
        try {
            m_htMap = new ClonableHashtable();
            readMIMEMappings();
        } catch (Exception e) {
            throw new AnnotatorException (e);
        }
    }

    /**
     * read lines from annotator_mimemap file. 
     * Format lines in the file as follows:
     * <pre>
     * 	[mime type]	[annotation]	[parser] [player]
     * </pre>
     * Each mime type is used as key and mapped
     * to other data in the corresponding line.
     * @throws java.io.IOException when the mimetype file is not found or cannot be read.
     */
    private void readMIMEMappings() throws IOException
    {
        
	String	szMimeMapFile =
            Preferences.getPrefs().getProperty(Preferences.SZ_MIMEMAP_FILE);
	SeekableInputStream	sis;	
        try { 
            StorageSystem stg = AnnotationHandler.getStorageSystem();
            String resourceName = stg.mapSystemNameToResourceName(szMimeMapFile);
            sis = new SeekableInputStream(stg.getResource(resourceName, "r"));
            // saveMIMEMappings writes back to the file read here
            m_f = new File(new URL(resourceName).getFile());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

	InputStreamReader	isr =
	    new InputStreamReader(sis,"ISO-8859-1");
	BufferedReader br = new BufferedReader(isr);

	// Counts every line read, including blank and comment lines, so reported numbers match the
	// file.
	int		nLine = 0;
	// at each line
	while (br.ready()) 
	{
	    String line = br.readLine();
	    nLine++;

	    // skip empty and comment lines
	    if (line.trim().length() == 0 ||
		line.charAt(0) == '#')
		continue;
		
	    StringTokenizer st = new StringTokenizer(line);
	    int	n = st.countTokens();
			
	    // requires at least 3 tokens
	    if (n < 3)
	    {
		// A short line is reported and skipped, and loading goes on with the next line.
		Status.getStatus().Report ((short) 0,
		    "Systax error at line #" + nLine + " of " + 
		    szMimeMapFile + " file: Missing token.");
	    } else {
		// add mappings to hashtable
		String mime = st.nextToken();
		String anno = st.nextToken();
		String	prsr = st.nextToken();
		// Stays null when the line has only mime type, annotation and parser.
		String player = null;
		
		// has player ?
		if (st.hasMoreElements())
		{
		    player = st.nextToken();
		    
		    // append remaining tokens to player
		    while (st.hasMoreElements()) {
			// The player is every remaining token joined by single spaces, e.g. "video/x-quicktime
			// video mov qtplay -s" gives the player "qtplay -s".
			player += (" " + st.nextToken());
		    }
			
		}
		// A later line with the same mime type replaces the earlier entry.
		m_htMap.put (mime, new MapHolder (anno, prsr, player));
	    }
	} // while
    }//readMIMEMappings

    /**
     * Flash out all mime type data into annotator_mimemap file 
     * @throws java.io.IOException if problem occurs during io 
     */
    public void saveMIMEMappings() throws IOException
    {
	if (!AnnotationHandler.getStorageSystem().isWriteSupported())
	    throw new IOException("The storage system is read-only");
	FileWriter fw = new FileWriter (m_f);
	// Keys are written in sorted order, so the output file is ordered by mime type.
	Enumeration myEnum = 
	    VectorSorter.sortStringVector (m_htMap.keys());
	for (;myEnum.hasMoreElements();)
	{
	    String mime = (String)myEnum.nextElement();
	    
	    // Blank mime type keys are never written.
	    if (mime.trim().length() == 0)
		continue;

	    MapHolder	mh =(MapHolder)m_htMap.get (mime);
	    fw.write (	mime + "\t" +
			mh.getAnnotationName() +	"\t" +
			mh.getParserName() + "\t" + 
			(mh.getPlayerName() == null ? "" : mh.getPlayerName()) + "\n");
	}
	
	fw.close();
    }//saveMIMEMappings

    /**
     * Returns true if the specified mime type is recognized by this Map,
     * false otherwise.
     * @param mt the mime type
     * @return true if the specified mime type is recognized by this Map;
     *         false otherwise.
     */
    public boolean handlesMIME (String mt)
    {
	return	m_htMap.containsKey (mt);
    }//handlesMIME

    /**
     * Returns the annotation type associated with the specified mime type
     * in this map. A null is returned if the mime type is not recognized
     * by this map.
     * @param mt the mime type
     * @return 	The annotation type associated with the specified mime type in the map,
     *		null if the mime type is not recognized by this map.
     */
    public String	getAnnotationName (String mt)
    {
	// The three getters return null for an unknown mime type; they cannot tell that apart from a
	// stored null, such as a missing player.
	MapHolder mh = (MapHolder) m_htMap.get (mt);
	if (mh == null)
	    return	null;
	return	mh.getAnnotationName();
    }//getAnnotationName

    /**
     * Returns the preferred parser associated with the specified mime type
     * in this map. A null is returned if the mime type is not recognized
     * by this map.
     * @param mt the mime type
     * @return 	The preferred parser associated with the specified mime type in this map,
     *          null if the mime type is not recognized by this map.
     */
    public String getParserName (String mt)
    {
	MapHolder mh = (MapHolder) m_htMap.get (mt);
	if (mh == null)
	    return	null;
	return mh.getParserName();	
    }//getParserName

    /**
     * Returns the preferred player associated with the specified mime type
     * in this map. A null is returned if the mime type is not recognized
     * by this map.
     * @param mt the mime type
     * @return 	The preferred player associated with the specified mime type in this map,
     *          null if the mime type is not recognized by this map.
     */
    public String getPlayerName (String mt)
    {
	MapHolder mh =(MapHolder) m_htMap.get (mt);
	if (mh == null)
	    return	null;
	return	mh.getPlayerName();
    }//getPlayerName

    /**
     * Maps the specified mime type to the specified annotation type,
     * parser and player in this map. 
     * The annotation is used in watermark,
     * the parser is used for parsing, the player the commands used
     * to play the actual media.
     *
     * @param mt   mime type
     * @param anno annotation
     * @param prsr parser name
     * @param plyr player command
     */
    public void	setMimeMap (String mt, String anno, String prsr, String plyr)
    {
	MapHolder mh = new MapHolder (anno, prsr, plyr);
	// Replaces any existing entry for the mime type; the mapping file is unchanged until it is
	// saved.
	m_htMap.put (mt, mh);
    }//setMimeMap

    /**
     * Return all mime types handled by this map.
     * @return an Enumeration object containing all mime types in this map.
     */
    public Enumeration getMimeTypes()
    {
	return	m_htMap.keys();
    }//getMimeTypes

    /**
     * Return the number of mime types handled by this map.
     * @return the number of mime types in this map.
     */
    public int getMimeTypesCount()
    {
	return	m_htMap.size();
    }//getMimeTypesCount

    /**
     * Return all parsers from this mime map.
     * @return	Enumeration representing all parsers in this map.
     */
    public Enumeration getParsers()
    {
	// Each parser name is listed once, in the order the keys are enumerated, which Hashtable does
	// not define.
	Vector	parserList = new Vector();

	for (Enumeration en = m_htMap.keys(); en.hasMoreElements(); )
	{
	    String mt = (String)en.nextElement();
	    // skip the empty lines in the configuration file
	    if (mt.trim().length() == 0)
		continue;
	    MapHolder	mh = (MapHolder) m_htMap.get (mt);
	    String	strParser = mh.getParserName();
	    if (!parserList.contains (strParser))
		parserList.addElement (strParser);
		
	}

	return	parserList.elements();
    }//getParser

    /**
     * @return a clone of this mime map.
     */
    public Object clone()
    {
	MimeMap	mm = null;
	
	try {
	    // The new MimeMap reads the mapping file again, then its table is replaced by a copy of
	    // this one.
	    mm = new MimeMap();
	    // The copy is shallow and shares MapHolder objects, but their fields are set only in the
	    // constructor, so neither map can change an entry through the other.
	    mm.m_htMap = (ClonableHashtable) (this.m_htMap).clone();
	} catch (Exception e) {
	    // On failure the error is reported when a Status exists and null is returned instead of
	    // throwing.
	    Status	st = Status.getStatus();
	    AnnotatorException ae = new AnnotatorException ("Cannot clone the MimeMap", e);
	    if (st != null)
		st.ReportError ((short) 1, ae);
	    return	null;
	}
	return	mm;
    }//clone

    /**
     * Remove the specified mime type from the mime map.
     * @param mt mime type
     */
    public void removeMimeType (String mt)
    {
	m_htMap.remove (mt);
    }//removeMimeType

    private class ClonableHashtable extends Hashtable
    {
	public Object	clone()
	{
	    return	super.clone();
	}
    }

    /**
     * Holds the annotation, parser and player for one mime type; the player may be null.
     */
    private static class	MapHolder implements Cloneable
    {
	private	String	m_szAnnotation;
	private	String	m_szParser;
	private	String	m_szPlayer;

	public	String	getAnnotationName()	{return	m_szAnnotation;}
	public	String getParserName()		{return  m_szParser;}
	public	String	getPlayerName()		{return m_szPlayer;}

	public MapHolder (String anno, String parser, String player)	
	{
	    m_szAnnotation = anno;
	    m_szParser	  = parser;
	    m_szPlayer    = player;
	}//MapHolder

	public Object clone()
	{
	    return	new 
		MapHolder (m_szAnnotation, m_szParser, m_szPlayer);
	}//clone
    }

    // static list of unique mime type for parser selection
    // based on media type (e.g. audio, video).
    static  String[]    key_audio_ = {
        "audio/basic",          // sun audio
        "audio/x-wav",          // wave audio
        "audio/x-pn-realaudio", // real audio 
        "audio/x-ms-wma",       // wm audio
        "audio/mp4",            // aac
        "audio/mpeg"		    // mp3
    };
            
    /**
     * These arrays are returned to callers as they are, so changing an element changes it for
     * every caller.
     */
    static  String[] key_video_ = {
        "video/x-msvideo",	// avi
        "video/quicktime",  // mov
        "video/x-pn-realvideo",// real video 
        "video/x-ms-wmv",   // wm video
        "video/mp4",        // mp4
        "video/mpeg"        // mpeg
    };
        
    static  String[] keylist_ = {
        "audio/basic",
        "audio/x-wav",
        "audio/x-pn-realaudio",	
        "video/x-ms-asf",	
        "video/mp4",		
        "video/quicktime",	
        "audio/mpeg",
        "video/mpeg"
    };

    // format code to mime type mapping
    static TupleList 	video_format_mime_list_ = 
	new TupleList (10);
    static {
	// Format codes such as RMFF, MP4, 3GP and ASF also appear in the audio list with different
	// mime types; the media type chooses which list applies.
	video_format_mime_list_.add ("RMFF",    "video/x-pn-realvideo");
	video_format_mime_list_.add ("MOOV",    "video/quicktime");
	video_format_mime_list_.add ("AVI",     "video/x-msvideo");
	video_format_mime_list_.add ("MPEG",    "video/mpeg");
	video_format_mime_list_.add ("MP4",     "video/mp4");
	video_format_mime_list_.add ("3GP",     "video/3gpp");
	video_format_mime_list_.add ("ASF",     "video/x-ms-wmv");
    }

    static TupleList 		audio_format_mime_list_  = 
	new TupleList (11);
    static {
	audio_format_mime_list_.add ("RMFF",    "audio/x-pn-realaudio");
	audio_format_mime_list_.add ("AUFF",    "audio/basic");
	audio_format_mime_list_.add ("WAVE",    "audio/x-wav");
	audio_format_mime_list_.add ("AIFF",    "audio/x-aiff");
	// audio/x-aiff is paired with both AIFF and AIFC, so a reverse lookup can return two codes.
	audio_format_mime_list_.add ("AIFC",    "audio/x-aiff");
	audio_format_mime_list_.add ("MPGA",    "audio/mpeg");
	audio_format_mime_list_.add ("MP4",    "audio/mp4");
	audio_format_mime_list_.add ("3GP",     "audio/3gpp");
	audio_format_mime_list_.add ("ASF",     "audio/x-ms-wma");
    }
        

    /**
     * Given media type, get the list of uniquie mime types
     * that can be used to choose parser race.
     * @param med "audio" or "video"
     * @return list of well known mime types
     */
    public static String[] getUniqueParserMimeType (String med)
    {
	// The match ignores case; any other value, including an empty string, gets keylist_. A null
	// med throws NullPointerException.
	if (med.equalsIgnoreCase ("audio"))
	    return	key_audio_;
	else if (med.equalsIgnoreCase ("video"))
	    return	key_video_;
	else 
	    return	keylist_;
	
    }//getUniqueParserMimeType

    /**
     * Given the format code and media type, return an array of mime types.
     * @param    fmt the format code
     * @param    med the media type
     * @return the array containing all compatible mime types
     */
    public	static	Vector getMimeTypeByFormatCode (String fmt, String med)
    {
	// Any media type other than "video", in any case, is looked up in the audio list.
	if (med.equalsIgnoreCase ("video"))
	    return	video_format_mime_list_.searchByItem1 (fmt);
	
	return	audio_format_mime_list_.searchByItem1 (fmt);
    }//getMimeTypeByFormatCode

    /**
     * Given the mime type, return an array of format codes.
     * @param    mime mime type
     * @return result the Vector of format codes.
     */
    public	static	Vector getFormatCodeByMimeType (String mime)
    {
	Vector	vec = null;

	// try video formats first
	vec = video_format_mime_list_.searchByItem2 (mime);
	// Falls back to the audio list only when the video list yields nothing; the result may still
	// be null or empty.
	if (vec == null || vec.size() == 0)
	    vec =
		audio_format_mime_list_.searchByItem2 (mime);

	return	vec;
    }//getFormatCodeByMimeType
}
