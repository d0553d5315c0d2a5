/*
 * Turns the element children of a DOM node list into named string properties and writes them back
 * out as one XML element with one child element per property. m_ht maps each element name to its
 * joined text, and m_vct holds the names in the order they were parsed. save walks m_vct, not the
 * table, so output follows document order. Elements nested inside a property element add nothing
 * to its value.
 */
package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertiesGroup
{
  /**
   * Name-to-value table used for lookups.
   */
  private Hashtable m_ht=new Hashtable();
  /**
   * Names in the order parseNodeList stored them; save iterates this list.
   */
  private Vector m_vct  =new Vector();

  private String m_szElemName;

  public PropertiesGroup(String szElemName)
  {
    m_szElemName=szElemName;
  }
  /**
   * Parses immediately, so a DOM failure surfaces as PropertiesGroupException from the
   * constructor.
   */
  public PropertiesGroup(String szElemName,NodeList list) throws PropertiesGroupException
  {
    m_szElemName=szElemName;

    parseNodeList(list);
  }


  public String getProperty(String szName)
  {
    return(String)m_ht.get(szName);
  }
  public Object setProperty(String szName,String szValue)
  {
    return m_ht.put(szName,szValue);
  }
  public Enumeration getProperties()
  {
    return m_ht.keys();
  }
  public void save(FileWriter fw,int tabLevel) throws IOException
  {
    // An empty table writes nothing at all, not even an empty wrapper element.
    if(m_ht.isEmpty())
      return;

    fw.write(writeTabs(tabLevel)+"<"+m_szElemName+">\n");

    for(int i=0;i<m_vct.size();i++)
    {
      String szName=(String)m_vct.elementAt(i);
      String value =getProperty(szName);

      // The ampersand is escaped before the angle bracket, or the "&" in "&lt;" would be escaped
      // again; for example "a<b&c" becomes "a&amp;b" style output "a&lt;b&amp;c".
      fw.write(writeTabs(tabLevel+1)+"<"+szName+">"+value.replace("&","&amp;").replace("<","&lt;")+"</"+szName+">\n");
    }

    fw.write(writeTabs(tabLevel)+"</"+m_szElemName+">\n");
  }
  private void parseNodeList(NodeList list) throws PropertiesGroupException
  {
    int nlistLength = list.getLength();

    for(int i=0;i<nlistLength;i++)
    {
      Node node = list.item(i);

      short type = node.getNodeType();

      // Text, comments and other non-element nodes at the top level are ignored.
      if(type!=Node.ELEMENT_NODE)
        continue;

      String szName =node.getNodeName();
      String szValue="";

      Status.Trace("Found Property <"+szName+">");

      /*------------------------------------------------------------------------
       *
       * Nested elements are not handled; all text and CDATA children
       * are joined together into the value.
       *
       *----------------------------------------------------------------------*/

      /* parse node*/
      try
      {
        Status.Trace("Getting Property Value for <"+szName+">...");

        szValue="";

        NodeList nl=node.getChildNodes();
        int len=nl.getLength();

        // Only text and CDATA children count; for example "x<![CDATA[<y>]]>z" yields the value
        // "x<y>z".
        for(int k=0;k<len;k++)
         {
          /* get items */
          Node item=nl.item(k);

          switch(item.getNodeType())
          {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
              szValue+= item.getNodeValue();
              break;

            case Node.ATTRIBUTE_NODE:
            case Node.COMMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_TYPE_NODE:
            case Node.ELEMENT_NODE:
            case Node.ENTITY_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.NOTATION_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
            break;

          }
        }

        Status.Trace("Getting Property Value for <"+szValue+">...Done");
      }
      catch(DOMException e)
      {
        throw new PropertiesGroupException(e);
      }

      try
      {
        // The table and the order list are updated together so save sees each parsed name.
        m_ht.put (szName,szValue);            //Map the value to property name
        m_vct.insertElementAt(szName,m_vct.size());
      }
      catch(Exception e)
      {
        throw new PropertiesGroupException("Failed inserting into properties hasttable."+
                                           "Name:"+szName+" Value:"+szValue,e);
      }
    }
  }

  /**
   * Builds nTab tab characters; zero or a negative count gives an empty string.
   */
  protected String writeTabs(int nTab)
  {
    StringWriter sw=new StringWriter();

    for (int i = 0; i < nTab; i++) {
      sw.write("\t");
    }

    return sw.toString();
  }
}
