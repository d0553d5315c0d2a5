package oracle.ord.media.annotator.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Vector;

import oracle.ord.media.annotator.utils.Status;

// Class description: A storage system to access file system

public class FileSystem implements StorageSystem
{
  /**
   * Created on the first call to getFileSystemInstance and returned by every later call.
   */
  private static FileSystem filesys_instance_ = null;
  private String sz_ann_home_;

  // paths of the temporary files created, deleted on shutdown
  Vector tmp_filelist_ = null;

  private FileSystem()
  {
    sz_ann_home_ = "";
    try
    {
      tmp_filelist_ = new Vector();

      // check if the system is pointed to ANN_HOME dir
      sz_ann_home_ = System.getProperties().getProperty("ANN_HOME");

      // ANN_HOME wins, ORACLE_HOME comes second, and the working directory is the last fallback.
      if ( sz_ann_home_ == null )
      {
        String ord_home = System.getProperties().getProperty("ORACLE_HOME");
        if ( ord_home != null ) sz_ann_home_ = ord_home+"/ord/Annotator";
        // Use the current user directory as the default root directory
        else sz_ann_home_ = System.getProperties().getProperty("user.dir");
      }
    }
    catch(Exception e)
    {
		// Errors are only reported, and construction goes on with whatever root value was set at
		// that point.
		Status.getStatus().ReportError( (short) 1, e ); 
    }
	// the root is kept as a resource name
	sz_ann_home_ = fpath2rsname( sz_ann_home_ );	
  }

  /**
   * Return a singleton object to access the file system.
   * @return StorageSystem the reference to the instance.
   */
  public static StorageSystem getFileSystemInstance()
  {
    if ( filesys_instance_ == null ) filesys_instance_ = new FileSystem();
    return filesys_instance_;
  }

  public boolean exists(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    if ( fp == null )
    {
      return false;
    }

    try
    {
      return new File(fp).exists();
    }
    catch (NullPointerException np)
    {
      throw new AnnotatorIOException(np);
    }
    catch (SecurityException ex)
    {
      throw new AnnotatorIOException("Check resource existence failed", ex);
    }
  }

  public Seekable getResource(String rs, String mode) throws
      AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    if ( fp == null )
    {
      throw new AnnotatorIOException("Invalid resource name <"+rs+">");
    }

    try
    {
      File f=new File(fp);
	  // The mode goes unchanged to RandomAccessFile, so it takes that class's modes such as "r" or
	  // "rw". With "r", a missing file raises FileNotFoundException, an IOException that is
	  // wrapped below.
	  RandomAccessFile raf = new RandomAccessFile(f, mode);
      return new SeekableFile(raf);
    }
    catch (NullPointerException np)
    {
      throw new AnnotatorIOException(np);
    }
    catch (IOException ex)
    {
      throw new AnnotatorIOException("Access file resource failed" + fp, ex);
    }
  }

  public String getDescription(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    StringBuilder sb = new StringBuilder();

    sb.append(rs);
    sb.append(" is a file in file storage system.");
    sb.append(" Its file system path is :<");
    sb.append(fp);
    sb.append(">");

    return sb.toString();
  }

  public String getFileExtension(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    int lastdot = fp.lastIndexOf('.');
    if ( lastdot == -1 ) return "";
    return fp.substring(lastdot);
  }

  public boolean isWriteSupported()
  {
    return true;
  }

  public boolean isCreateSupported()
  {
    return true;
  }

  public boolean createResource(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    File f;
    try
    {
      f = new File(fp);
      // createNewFile returns false, not an error, when the file already exists.
      return f.createNewFile();
    }
    catch (Exception ex)
    {
      throw new AnnotatorIOException(ex);
    }
  }

  public String createTempResource(String ext) throws AnnotatorIOException
  {
    // A bare extension such as "tmp" is normalised to ".tmp" before it is used as the suffix.
    if (!ext.startsWith(".")) ext = "." + ext;
    File f = null;
    try
    {
      f = File.createTempFile("ann", ext);
      String fpath = f.getAbsolutePath();

      // The path is recorded so that shutdown can delete the file, and deleteOnExit covers the
      // case where shutdown is never called.
      tmp_filelist_.add(fpath);
      f.deleteOnExit();

      return this.fpath2rsname(fpath);
    }
    catch (Exception ex)
    {
	  ex.printStackTrace(System.out);
	  System.out.println(ex.getMessage());
      throw new AnnotatorIOException(ex);
    }
  }

  public boolean isRemoveSupported()
  {
    return true;
  }

  public boolean removeResource(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    try
    {
      return new File(fp).delete();
    }
    catch (SecurityException ex)
    {
      throw new AnnotatorIOException("Delete resource failed", ex);
    }
  }

  public boolean isHierarchySupported()
  {
    return true;
  }

  public boolean isContainer(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    try
    {
      return new File(fp).isDirectory();
    }
    catch (SecurityException ex)
    {
      throw new AnnotatorIOException("check container type failed", ex);
    }
  }

  public String getRoot() throws AnnotatorIOException
  {
    return sz_ann_home_;
  }

  public String[] list(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    try
    {
      File f = new File(fp);
      // Anything that is not a directory, including a missing path, yields null rather than an
      // empty array.
      if ( ! f.isDirectory() ) return null;
      else
      {
        String[] list = f.list();
        String dirpath = f.getAbsolutePath();
        for ( int i=0; i < list.length; i++ )
        {
          list[i] = fpath2rsname( dirpath+File.separatorChar+list[i] );
        }
        return list;
      }
    }
    catch (SecurityException ex)
    {
      throw new AnnotatorIOException("check container type failed", ex);
    }
  }

  public String getParent(String rs) throws AnnotatorIOException
  {
    String fp = rsname2fpath(rs);
    try
    {
      File f = new File(fp);
      // The parent path comes from File, so it follows the separators of the converted platform
      // path.
      return fpath2rsname( f.getParent() );
    }
    catch (SecurityException ex)
    {
      throw new AnnotatorIOException("check container type failed", ex);
    }

  }

  public boolean createResource(String rs, String parent, String type) throws
      AnnotatorIOException
  {
    // convert rs to filesystem path
    String fpath = rsname2fpath( rs );
    String parent_fpath = rsname2fpath( parent );
    File f;
    String f_canon_path;
    String parent_canon_path;

    try
    {
	f = new File( fpath );
	// Canonical paths resolve ".." and links, so the containment check compares real locations
	// rather than spellings.
	f_canon_path = f.getCanonicalPath();
	parent_canon_path = ( new File(parent_fpath) ).getCanonicalPath();
    }
    catch( Exception ex )
	{
		throw new AnnotatorIOException( ex );
	}

    if ( ! f_canon_path.startsWith( parent_canon_path ) )
    {
      throw new AnnotatorIOException( "Incorrect parameter for createResource.\n <" +
        parent + "> is not a pararent directory for the file <" +
        rs + ">. Note that bsolute path is required." ) ;
    }

    try
    {
      // Type "r" creates an empty file and "c" creates a single directory with mkdir, without
      // parents. Any other type returns false and creates nothing.
      if( type.equalsIgnoreCase("r") ) return f.createNewFile();
      else if ( type.equalsIgnoreCase("c") ) return f.mkdir();
      else return false;
    }
    catch( Exception ex )
    {
	throw new AnnotatorIOException( ex );
    }
  }

  public String createTempResource( String extension, String parent ) 
	  throws AnnotatorIOException
  {
    if ( ! extension.startsWith(".") ) extension =  "." + extension;

    String parent_fpath = rsname2fpath( parent );
    File f = null;
    File parent_f = null;
 
    try
    {
      parent_f = new File( parent_fpath );
      // The parent directory must already exist, otherwise createTempFile throws and the exception
      // is wrapped.
      f = File.createTempFile("ann", extension, parent_f );
      String fpath = f.getAbsolutePath();

      tmp_filelist_.add(fpath);
      f.deleteOnExit();

      return this.fpath2rsname(fpath);
    }
    catch( Exception ex )
    {
      throw new AnnotatorIOException( ex );
    }    
  }

   public String mapSystemNameToResourceName(String system_name) throws AnnotatorIOException
   {
   	  if (system_name.startsWith("file:///annotator") )
   	  {
   	     int lenth = system_name.length();
		 return sz_ann_home_+system_name.substring(17,lenth);
   	  }
   	  else
   	  {
   	  	throw new AnnotatorIOException("invalid system resource name <" + system_name + ">");
   	  }
   }
   
   public String createResourceNameFromUri(String prot_name, String uri) 
	   throws AnnotatorIOException 
   { 
   	  // URIs are not supported
   	  return null;
   }

  private String rsname2fpath( String rs ) throws AnnotatorIOException
  {
      // An absolute path may come in as "file://" followed by "/dir/file",
      // i.e. "file:///dir/file"; the protocol part is stripped here.
      rs = rs.trim();

      // The upper-cased copy is used only for case-insensitive prefix tests; substrings are cut
      // from the original so the path keeps its case.
      String prot_name = rs.toUpperCase(Locale.US);

      if ( !prot_name.startsWith("FILE://") )
      {
          throw new AnnotatorIOException("Only file protocol is allowed for specifying a resource name:" + rs);
      }

      int len = rs.length();
      String path = rs.substring(7, len);

      // empty host name is supported
      if ( prot_name.startsWith("FILE://LOCALHOST") )
      {
          path = rs.substring(16,len);
      }

      path = path.replace('\\', '/');

      String os = "";
      // For windows master, if file:///C:/temp  => '/C:/temp'
      try
	  {
	    os = System.getProperty("os.name");
	  }
      catch (Exception ex)
	  {
		Status.getStatus().ReportError( (short) 1, ex ); 
	  }

      if( os.toLowerCase().startsWith("windows") )
      {
      	// strip the leading slash before a drive letter
      	if(path.startsWith("/") && path.indexOf(':') > 0 && path.indexOf(':') < 4 )
      	{
      		path = path.substring(1);
      		// file:///C:/temp  => //C:/temp
      		if( path.startsWith("/") )
      		{
      			path = path.substring(1);
      		}
      	}
      }

          // Slashes become the platform separator, so on Windows "C:/temp" ends as "C:\temp".
          return path.replace('/',File.separatorChar);
  }

  private String fpath2rsname( String fpath )
  {
    return "file://"+fpath;
  }


  public void shutdown() throws AnnotatorIOException
  {
    try
    {
      // Files that still exist are deleted and any error is ignored. The list is not cleared, so a
      // later call walks it again.
      for (int i = 0; i < tmp_filelist_.size(); i++)
      {
        String fpath = (String) tmp_filelist_.get(i);
        File file = new File( fpath );
        if ( file.exists() ) file.delete();
      }
    }
    catch(Exception ex)
    {
    }
  }
}
