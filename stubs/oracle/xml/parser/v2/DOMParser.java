/*
 * Stand-in for the maker's DOM parser, handing the work on to the JDK's
 * javax.xml.parsers. Validation mode 2 validates, against the DTD given to
 * parseDTD when there is one (also when the document names none), and
 * drops element-content whitespace; mode 0 does not validate.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser
{
  private int m_iValidationMode;
  private boolean m_bShowWarnings;
  private boolean m_bResolveExternalEntities = true;
  private URL m_baseURL;
  private String m_szDTD;
  private String m_szDTDRoot;
  private Document m_doc;

  public void setValidationMode(int mode)
  {
    m_iValidationMode = mode;
  }

  public void showWarnings(boolean b)
  {
    m_bShowWarnings = b;
  }

  /** With false, external entities and an external DTD are neither read nor fetched. */
  public void setResolveExternalEntities(boolean b)
  {
    m_bResolveExternalEntities = b;
  }

  public void setBaseURL(URL url)
  {
    m_baseURL = url;
  }

  /**
   * Keeps the DTD for the documents parsed next; szRootElem names their
   * root element, as "<Root>" or "Root".
   */
  public void parseDTD(InputStream in, String szRootElem) throws IOException
  {
    m_szDTD = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    m_szDTDRoot = szRootElem.replace("<", "").replace(">", "").trim();
  }

  public void parse(URL url) throws XMLParseException, IOException
  {
    parse(new InputSource(url.toString()));
  }

  public void parse(Reader reader) throws XMLParseException, IOException
  {
    InputSource src;
    if (m_szDTD != null)
      src = new InputSource(new StringReader(withDocType(readAll(reader))));
    else
      src = new InputSource(reader);
    if (m_baseURL != null)
      src.setSystemId(m_baseURL.toString());
    parse(src);
  }

  public Document getDocument()
  {
    return m_doc;
  }

  private void parse(InputSource src) throws XMLParseException, IOException
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(m_iValidationMode == 2);
    dbf.setIgnoringElementContentWhitespace(m_iValidationMode == 2);
    final XMLParseException errors = new XMLParseException();
    try
    {
      if (!m_bResolveExternalEntities)
      {
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      DocumentBuilder db = dbf.newDocumentBuilder();
      if (m_szDTD != null)
        db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(m_szDTD)));
      db.setErrorHandler(new ErrorHandler() {
        public void warning(SAXParseException e)
        {
          if (m_bShowWarnings)
            System.err.println("XML warning l:" + e.getLineNumber() + " c:" + e.getColumnNumber() + " " + e.getMessage());
        }
        public void error(SAXParseException e)
        {
          errors.addMessage(e);
        }
        public void fatalError(SAXParseException e) throws SAXException
        {
          errors.addMessage(e);
          throw e;
        }
      });
      m_doc = db.parse(src);
    }
    catch (SAXParseException e)
    {
      // already recorded by fatalError
    }
    catch (SAXException | ParserConfigurationException e)
    {
      throw new IOException(e);
    }
    if (errors.getNumMessages() > 0)
    {
      m_doc = null;
      throw errors;
    }
  }

  /** Names the kept DTD in a document that has no DOCTYPE of its own. */
  private String withDocType(String szDoc)
  {
    if (szDoc.contains("<!DOCTYPE"))
      return szDoc;
    int iStart = szDoc.startsWith("<?xml") ? szDoc.indexOf("?>") + 2 : 0;
    return szDoc.substring(0, iStart) + "<!DOCTYPE " + m_szDTDRoot + " SYSTEM \"descriptor.dtd\">"
      + szDoc.substring(iStart);
  }

  private static String readAll(Reader reader) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = reader.read(buf)) != -1; )
      sb.append(buf, 0, n);
    return sb.toString();
  }
}
