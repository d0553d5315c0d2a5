/*
 * Connection for cd URLs that reads no data: connect is empty, getInputStream returns null, and
 * the content type is audio/x-cd- followed by the URL's fragment.
 */
package oracle.ord.media.annotator.urlProtocols;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CdURLConnection
extends URLConnection
{
    public CdURLConnection(URL url)
    {
        super(url);

        m_url = url;
    }

    public void connect() throws IOException
    {}

    public String getContentType()
    {
        return ("audio/x-cd-" + m_url.getRef());
    }

    public InputStream getInputStream()
    {
        return null;
    }

    private URL m_url;
}
