/*
 * Returns a CdURLStreamHandler for any protocol name starting with cd, including longer names; for
 * any other name it returns null, so the JVM falls back to its default handler.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ExtendedURLStreamHdlrFactory
implements URLStreamHandlerFactory
{
    public URLStreamHandler createURLStreamHandler(String sProtocol)
    {
        URLStreamHandler obStreamHandler = null;

        if (sProtocol.startsWith("cd")) {
            obStreamHandler = new CdURLStreamHandler();
        }
        return obStreamHandler;
    }
}
