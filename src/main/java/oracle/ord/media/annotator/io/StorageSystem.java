package oracle.ord.media.annotator.io;

/**
 * StorageSystem provides the Seekable interface to
 * store documents.  This way annotations can be stored
 * using any kind of seekable.  This interface allows
 * listing and creating temporary docuemnts.
 *
 */
public interface StorageSystem
{
    /**
     * returns true if the resource exists
     */
    public boolean exists (String uri)
	throws AnnotatorIOException;

    /**
     * retrieve a Seekable resource given the
     * system name
     */
    public Seekable getResource
	(String resourceName, String mode)
	throws AnnotatorIOException;

    /**
     * retreive a description (i.e. mostly title) for
     * the resource
     */
    public String getDescription
	(String resourceName)
	throws AnnotatorIOException;

    /**
     * Get the file extension from the uri name.
     */
    public String getFileExtension 
	(String uri)
	throws AnnotatorIOException;

    // ---------------------- CUD functions ----------------------

    /**
     * Returns true if writing is supported for this
     * system.  This means that seekables retrieved
     * from this storage system are writable.
     */
    public boolean isWriteSupported ();

    /**
     * Returns true if creation of resources is
     * supported.
     */
    public boolean isCreateSupported ();

    /**
     * Create a storage system Resource given the name
     * in the storage system
     */
    public boolean createResource
    	(String name)
	throws AnnotatorIOException;

    /**
     * Create a temporary storage system Resource.
     */
    public String createTempResource
	(String protocol)
	throws AnnotatorIOException;

    /**
     * Returns true if removing of resources is
     * supported.
     */
    public boolean isRemoveSupported ();

    /**
     * Remove a resource from storage system
     * given system name
     */
    public boolean removeResource
    	(String name)
	throws AnnotatorIOException;

// ---------------------- functions to deal with hierarchy of files ----------

    /**
     * Returns true if hierarchy is supported. Thus there are
     * functions which returns parents of a resource in a
     * storage system, like directory, and a heirarchiral name
     * of the resource.
     */
    public boolean isHierarchySupported ();

    /**
     * returns true if the resource is a container
     */
    public boolean isContainer (String name) throws AnnotatorIOException;

    /**
     * returns the root of the storage system.
     */
    public String getRoot() throws AnnotatorIOException;

    /**
     * returns a list of children
     */
    public String[] list (String name) throws AnnotatorIOException;

    /**
     * returns the parent resource.
     */
    public String getParent (String name) throws AnnotatorIOException;

    /** 
     * Create a storage system Resource given the name
     * in the storage system
     */
    public boolean createResource
    	(String name, String uri, String protocol)
	throws AnnotatorIOException;

    /** 
     * Create a temporary storage system Resource
     * in the storage system.
     * @return storage system name 
     */
    public String createTempResource
	(String prefix, String protocol)
	throws AnnotatorIOException;

    /**
     * Maps a system name to a resource name.
     */
    public String mapSystemNameToResourceName 
	(String protocol)
	throws AnnotatorIOException;

    /**
     * Creates a resource name from a base name and a uri.
     */
    public String createResourceNameFromUri
	(String base_name, String uri)
	throws AnnotatorIOException;

    /**
     * Free up any resources
     */
    public void shutdown() throws AnnotatorIOException;
}
