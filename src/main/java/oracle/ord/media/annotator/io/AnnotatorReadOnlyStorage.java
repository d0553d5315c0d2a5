package oracle.ord.media.annotator.io;

import oracle.ord.media.annotator.sysconf.AnnotatorSysConfLoader;

/**
 A read-only storage system for data files inside the jar. 
*/

public class AnnotatorReadOnlyStorage implements StorageSystem
{
	// The class implements singleton design pattern. 
	
	private static AnnotatorReadOnlyStorage ro_sys_instance_ = null;

	// The resource folder that names under lib/ map into.
	private static final String SYSCONF_PATH = "/oracle/ord/media/annotator/sysconf/";
	
	// The  AnnotatorSysConfLoader object is used to actually load the configuration
	// files.
	
	private AnnotatorSysConfLoader conf_loader_ = new AnnotatorSysConfLoader();
	
	/**
	 * Private, so the only instance comes from getReadOnlyStorageSysInstance.
	 */
	private AnnotatorReadOnlyStorage() {}
	
	public static StorageSystem getReadOnlyStorageSysInstance()
	{
		if ( ro_sys_instance_ == null ) 
			ro_sys_instance_ = new AnnotatorReadOnlyStorage();
			
		return ro_sys_instance_;
	}
	
	
	public boolean exists(String rsrcname) throws AnnotatorIOException
	{
		String internal_rsname = rsname2fpath(rsrcname);
		
		if ( conf_loader_.exists( internal_rsname ) )
			return true;
	
		// In case of native configuration file, search for all files as unix_ww.config
	    internal_rsname = addOsName(internal_rsname);	
	   	return conf_loader_.exists( internal_rsname);			
	}
	
	/**
	 * Any mode containing 'w', such as "rw", returns null rather than throwing. If the plain name
	 * is missing, the OS-prefixed name is used without checking that it exists.
	 */
	public Seekable getResource(String rsrcname, String mode) throws AnnotatorIOException
	{
		// The storage is read-only, so any write mode is refused
		if (mode.indexOf('w') >  -1) return null;
		
		String internal_rsname = rsname2fpath(rsrcname);
		
		// make sure the resource exists
		if ( !conf_loader_.exists( internal_rsname ) )
			// In case of native configuration file, search for all files as unix_ww.config
			internal_rsname = addOsName(internal_rsname);
		
		try
		{
		  return conf_loader_.getResource( internal_rsname );
		}
		catch (Exception ex)
		{
		  throw new AnnotatorIOException("Access read only system resource failed" + internal_rsname,ex);
		}		
	}
	
	public String getDescription(String rsrcname) throws AnnotatorIOException
	{
		StringBuilder desc=new StringBuilder();
		// the read only storage only contains system data files inside the jar
		
	    String internal_rsname = rsname2fpath(rsrcname);
		
		desc.append(rsrcname);
		desc.append(" is a readonly system resource in the");
		desc.append(" read-only storage system.\n");
		desc.append("Its internal resource name is :<");
		desc.append(internal_rsname);
		desc.append(">");
		
		return desc.toString();
	}
	
	public String getFileExtension( String rsrcname) throws AnnotatorIOException
	{
		String internal_rsname = rsname2fpath(rsrcname);
		
		// return the substring begin at the last . char
		int lastdot= internal_rsname.lastIndexOf('.');
		if (lastdot == -1) return "";
		
		return internal_rsname.substring(lastdot);
	}
	
	public boolean isWriteSupported()
	{
	   // read only system 
	   return false;
	}
	
	public boolean isCreateSupported()
	{
		return false;
	}
	
	public boolean createResource( String rsrcname) throws AnnotatorIOException
	{
		// as we don't support resource creation, we will not support any resource
		// writing operations
		throw new AnnotatorIOException("operation not supported");
	}
	
	public String createTempResource( String extension_or_nullptr ) throws AnnotatorIOException
	{
		throw new AnnotatorIOException("operation not supported");
	}
	
	public boolean isRemoveSupported()
	{
		return false;
	}
	
	public boolean removeResource(String rsrcname) throws AnnotatorIOException
	{
		throw new AnnotatorIOException("operation not supported");
	}
	
	public boolean isHierarchySupported()
	{
		return true;
	}
	
	public boolean isContainer(String rsrcname) throws AnnotatorIOException
	{
		String internal_rsname = rsname2fpath(rsrcname);
	  	return internal_rsname.endsWith("/");
	}
	
	public String getRoot() throws AnnotatorIOException
	{
		return fpath2rsname(".");
	}
	
	public String[] list(String rsrcname) throws AnnotatorIOException
	{
		String internal_rsname = rsname2fpath(rsrcname);
		
		try
		{
		  return conf_loader_.list( internal_rsname );
		}
		catch (Exception ex)
		{
		  throw new AnnotatorIOException("List read only system resource denied" + internal_rsname,ex);
		}		
	}
	
	public String getParent(String rsrcname) throws AnnotatorIOException
	{
		String internal_rsname = rsname2fpath(rsrcname);
		
		// Trailing slashes are stripped first, so the parent of a name ending in "/" is found from
		// its last real segment.
		while (internal_rsname.endsWith("/"))
		{
			internal_rsname = internal_rsname.substring(0,internal_rsname.length() - 1);
		}
		int slashpos = internal_rsname.lastIndexOf('/');
		// The parent is named relative to the lib directory, as fpath2rsname expects.
		int rootlen = SYSCONF_PATH.length();
		if (slashpos < rootlen) return fpath2rsname(".");
		return fpath2rsname(internal_rsname.substring(rootlen,slashpos));
	}
	
	public boolean createResource(String rsrcname, String parentname, String type)
		throws AnnotatorIOException
	{
		throw new AnnotatorIOException("function not supported");
	}
	
	public String createTempResource(String extension, String parentname) 
		throws AnnotatorIOException
	{
		throw new AnnotatorIOException("function not supported");
	}
	
	public String mapSystemNameToResourceName(String system_path) throws AnnotatorIOException
	{
		return system_path;
	}
	
	public String createResourceNameFromUri(String protocol, String uri_path) 
		throws AnnotatorIOException 
		{
			return null;
		}
	
	
	/*
	The read-only storage system uses the following format for resource names
	   file:///annotator/lib/***
	*/
	public String rsname2fpath( String rsrcname ) throws AnnotatorIOException
	{
		if (rsrcname.startsWith("file:///annotator"))
		{
			// trim of the begin part
			String  fpath=rsrcname.substring(17, rsrcname.length());
			
			// Windows path separator into unix path separator
			fpath = fpath.replace('\\','/');
			
			// trim off all / at begin. Hope it is never expected to refer
			// to the root of a storage system
			int len = fpath.length();
			// Runs once per character, so any number of leading slashes is removed, e.g.
			// "///lib/a" becomes "lib/a".
			for (int i=0; i<len; i++)
			{
				// trim off / at begin that is not expected at begin in most api calls
				if ( fpath.startsWith("/") )
				{
				fpath=fpath.substring(1,fpath.length());
				}
			}
			
			// The read-only storage system currently only supports 
			// the special lib directory 
			if (fpath.startsWith("lib/"))
			{
				// 4 is the length of "lib/".
				fpath = fpath.substring(4,fpath.length());
				
				return SYSCONF_PATH+fpath;
			}
			else
			{
				throw new AnnotatorIOException("invalid resource name <" +
					rsrcname + ">");
			}
		}
		else 
		{
			throw new AnnotatorIOException("invalid resource name" +
				"for read-only storage <" + rsrcname + ">");
		}  	
		
	}
	
	public String fpath2rsname( String fpath ) throws AnnotatorIOException
	{
		return "file:///annotator/lib/" + fpath;
	}
	
	public void shutdown() throws AnnotatorIOException 
	{
	}
	
	/**
	 * Inserts an OS prefix before the last path segment. The prefix is unix_ by default, or win_
	 * or mac_ depending on os.name. If reading os.name fails, unix_ is kept. Example:
	 * /x/sysconf/a.config becomes /x/sysconf/win_a.config on Windows.
	 */
	public String addOsName(String internal_rsname)
	{
		int slashpos=internal_rsname.lastIndexOf('/');
		String result = "unix_";
		
		/*
		In case of reading native config file, we need the os.name of the running
		machine to find the unix_*, win_* or mac_* files.
		*/
		try
		{
		  String os_str = System.getProperty("os.name").toLowerCase();
		  if (os_str.startsWith("windows"))
		  {
		    result="win_";
		  }
		  if (os_str.startsWith("mac"))
		  {
		    result="mac_";
		  }		  
		}
		catch (Exception ex)
		{}
		
		if (slashpos == -1)
		   result += internal_rsname; 
		else
		   result = internal_rsname.substring(0,slashpos+1) +
		   result + internal_rsname.substring(slashpos+1);

		return result;
		 
	}
	

}
