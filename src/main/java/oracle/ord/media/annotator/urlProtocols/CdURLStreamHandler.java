/*
 * Stream handler that answers every openConnection call with a new CdURLConnection for the given
 * URL.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CdURLStreamHandler
extends URLStreamHandler
{
    public URLConnection openConnection(URL url)
    {
        return new CdURLConnection(url);
    }
}
