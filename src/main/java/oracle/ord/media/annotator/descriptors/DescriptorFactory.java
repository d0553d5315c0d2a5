package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * Caches descriptors by key. Each one is loaded from "<descriptors folder><directory
 * name>/<key>.xml" through the storage system. Subclasses choose the directory and the descriptor
 * class.
 */
abstract public class DescriptorFactory
{
  // Descriptor cache
  protected Hashtable m_descriptors;
  // File modification date refreshness
  protected Hashtable m_descModDate;

  // Current singleton instance of the Status manager class.
  protected Status      m_stCurrent;

  public DescriptorFactory()
  {
    m_descriptors = new Hashtable();
    m_descModDate = new Hashtable();

    m_stCurrent = Status.getStatus();
  }

  /*************************************************************************
   * Gets the descriptor corresponding to this key.
   *************************************************************************/
  public Descriptor getDescriptor(String szKey) throws DescriptorException
  {
    // Called first, so that a stale cached entry is dropped and then reloaded below.
    checkUpdatedDescriptor(szKey);
    Descriptor desc = (Descriptor)m_descriptors.get(szKey);
    // Cache miss: load from storage and cache the result.
    if(desc == null) {
      desc = findDescriptor(szKey);
    }

    return desc;
  }

  /*************************************************************************
   * Gets the current directory for this descriptor factory
   * (preferences specific).
   *************************************************************************/
  public String getDirectory()
  {
    Preferences appPref = Preferences.getPrefs();
    String szDescrFold = appPref.getProperty(Preferences.SZ_DESCRIPTORS_DIR);

    // No separator is inserted, so the folder preference must end with one. For example, "/d/" +
    // "parsers" gives "/d/parsers".
    return szDescrFold+getDirectoryName();
  }

  /*************************************************************************
   * Lists the names of the XML descriptors found in the directory of
   * this descriptor factory.
   *************************************************************************/
  public Enumeration getDescriptors() throws DescriptorException
  {
    String szDescrFold = getDirectory();
    Vector v = new Vector();

    String[] parsers = new String[0];

    StorageSystem ss = null;

    try {
      ss = AnnotationHandler.getStorageSystem();
      String s = ss.mapSystemNameToResourceName(szDescrFold);
      if (ss.isHierarchySupported())
        parsers = ss.list(s);
    }
    catch(Exception e) {
      throw new DescriptorException("Cannot load descriptor list.", e);
    }

    int num = 0;
    for (int i=0; i<parsers.length; i++) {
        if (parsers[i] != null) {
            // For example, "/d/parsers/Foo.xml" gives "Foo". The name runs from after the last
            // separator up to the first ".xml".
            num = parsers[i].indexOf(".xml");
            if (num > -1) {
                int pos = parsers[i].lastIndexOf(File.separatorChar);
                // Falls back to '/' because storage names may use it whatever the platform
                // separator is.
                if (pos == -1) pos = parsers[i].lastIndexOf('/');
                if (pos == -1) pos = 0;
                v.addElement(parsers[i].substring(pos+1,
                                                  num));
            }
        }
    }

    return v.elements();
  }

  /*************************************************************************
   * Gets the directory name to be used in this descriptor factory.
   *************************************************************************/
  abstract protected String getDirectoryName();

  /*************************************************************************
   * Finds the descriptor and creates a descriptor class.
   *************************************************************************/
  abstract protected Descriptor newDescriptor(URL url) throws DescriptorException;

  /*************************************************************************
   * Finds the descriptor and creates a descriptor class.
   *************************************************************************/
  abstract protected Descriptor newDescriptor(InputStream in)
    throws DescriptorException;

  /*************************************************************************
   * Obtains the corresponding descriptor to this key.
   *************************************************************************/
  private Descriptor findDescriptor(String szKey) throws DescriptorException
  {
    Descriptor descriptor;
    SeekableInputStream in;
    long lModDate;

    try {
      String szDescFullPath = getDescriptorFileName(szKey);
      try {
        StorageSystem ss = AnnotationHandler.getStorageSystem();
        String s = ss.mapSystemNameToResourceName(szDescFullPath);
        // taken before reading, so an edit made meanwhile still counts as an update
        lModDate = new File(new URL(s).getFile()).lastModified();
        in = new SeekableInputStream(ss.getResource(s, "r"));
      } catch (Exception ex){
        throw new DescriptorException(ex);
      }
      // The descriptor is cached only after parsing succeeds. Any failure, including a missing
      // resource, surfaces as a single DescriptorException naming the key.
      descriptor = newDescriptor(in);
      descriptor.setDescriptorFactory(this);
      descriptor.setDescriptorKey(szKey);
      m_descriptors.put(szKey, descriptor);
      m_descModDate.put(szKey, new Long(lModDate));
      return descriptor;
    } catch(Exception e) {
      throw new DescriptorException("Cannot load descriptor for <"
                                    + szKey + ">", e);
    }
  }

  /*************************************************************************
   * Checks if the requested descriptor has been updated in disk; in that
   * case drops it from the cache so that it gets reloaded.
   *************************************************************************/
  protected boolean checkUpdatedDescriptor(String szKey)
                    throws DescriptorException
  {
    // Can proceed only if the descriptor is already loaded
    Descriptor desc;
    // Only cached descriptors can be stale.
    desc = (Descriptor)m_descriptors.get(szKey);
    if(desc == null) {
      return false;
    }

    try {
      // Checks the modification time of the XML descriptor file.
      String szDescFullPath = getDescriptorFileName(szKey);
      File dbFile = new File(new URL(AnnotationHandler.getStorageSystem()
                                     .mapSystemNameToResourceName(szDescFullPath)).getFile());

      Object ref = m_descModDate.get(szKey);
      // An entry with no recorded modification time is treated as current.
      if(ref == null) {
        return false;
      }
      long lastKnownModDate = ((Long)ref).longValue();
      // File.lastModified returns 0 for a missing or unreadable file, so such a file never counts
      // as updated.
      long currModDate = dbFile.lastModified();
      if(currModDate > lastKnownModDate) {
        // Both entries are dropped together, so the next getDescriptor reloads the descriptor and
        // no old time is left behind.
        m_descriptors.remove(szKey);
        m_descModDate.remove(szKey);
      } else {
        return false;
      }

      return true;
    } catch(Exception e) {
      throw new DescriptorException("Cannot load descriptor <"
                                    + szKey + ">",
                                    e);
    }
  }

  private String getDescriptorFileName(String szKey)
  {
    return getDirectory()+"/"+szKey+".xml";
  }

}
