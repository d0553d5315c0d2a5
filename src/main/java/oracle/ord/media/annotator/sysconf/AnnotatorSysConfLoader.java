/*
 * Reads system configuration files as classpath resources resolved against this class; it can test
 * for a resource and open it, but cannot list names.
 */
package oracle.ord.media.annotator.sysconf;

import java.io.InputStream;

import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.Seekable;
import oracle.ord.media.annotator.io.SeekableInputStream;

public class AnnotatorSysConfLoader {

  public boolean exists(String szFilename) throws AnnotatorIOException
  {
    if (AnnotatorSysConfLoader.class.getResource(szFilename) == null)
    {
      return false;
    }
    else
      return true;
  }
  
  public Seekable getResource(String szFilename) throws AnnotatorIOException
  {
    // A name without a leading slash resolves inside this class's package; one with a slash
    // resolves from the classpath root.
    InputStream is = AnnotatorSysConfLoader.class.getResourceAsStream(szFilename);
    return new SeekableInputStream(is);
  }
  
  public String[] list(String szName) throws AnnotatorIOException
  {
    throw new AnnotatorIOException("not supported");
  }
}
