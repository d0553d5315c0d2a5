/*
 * Stand-in for the maker's XML parse exception: every error and fatal
 * error of one parse, each with its line, column and text.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

public class XMLParseException extends Exception
{
  private final List<SAXParseException> m_errors = new ArrayList<SAXParseException>();

  void addMessage(SAXParseException e)
  {
    m_errors.add(e);
  }

  public int getNumMessages()
  {
    return m_errors.size();
  }

  public int getLineNumber(int i)
  {
    return m_errors.get(i).getLineNumber();
  }

  public int getColumnNumber(int i)
  {
    return m_errors.get(i).getColumnNumber();
  }

  public String getMessage(int i)
  {
    return m_errors.get(i).getMessage();
  }

  public String getMessage()
  {
    return m_errors.isEmpty() ? null : getMessage(0);
  }
}
