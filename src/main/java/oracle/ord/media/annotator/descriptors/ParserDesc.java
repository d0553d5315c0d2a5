/*
 * Reads a parser descriptor from a URL or stream through the inherited parse, and keeps that
 * parser's operations in a table keyed by operation name. The superclass is given the DTD path,
 * root element name and properties element name through the overridden hooks. The
 * OperationDescriptors element is handed to parseSpecificElements, which turns each
 * OperationDescriptor child into an OperationDesc. Lookups, the enablement check, saving and
 * updateDescriptorSpecific all work on that one table.
 */
package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;


import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserDesc extends Descriptor {

  public static final String ms_szParserDescriptor   = "ParserDescriptor";
  public static final String ms_szParserProperties   = "ParserProperties";
  public static final String ms_szOpDescriptors      = "OperationDescriptors";

  //////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////////
  public ParserDesc(URL url) throws DescriptorException {

    // m_htOpDescs is filled by parseSpecificElements, so it must exist before any call that can
    // reach that method, which is why it is created ahead of parse.
    super();

    // Initialize descriptor list
    m_htOpDescs = new Hashtable();

    // Parse
    parse(url);
  }

  public ParserDesc(InputStream is) throws DescriptorException {
    super();

    // Initialize descriptor list
    m_htOpDescs = new Hashtable();

    // Parse stream.
    parse(is);
  }

  //////////////////////////////////////////////////////////////////
  //
  // Public services
  //
  //////////////////////////////////////////////////////////////////

  public Enumeration getOperations() {
    // Keys come back in Hashtable order, not in the order the descriptors appeared in the
    // document.
    return m_htOpDescs.keys();
  }

  public OperationDesc getOperationDesc(String operation) {
    return (OperationDesc)m_htOpDescs.get(operation);
  }

  /**
   * Fails with DescriptorException for an operation the parser does not define; otherwise the
   * answer is only the operation's isEnabled flag.
   */
  public boolean isEnabledAndExecutable(String operation) 
                                             throws DescriptorException {
    // The parser's Name property is read only to build the error message.
    String szName = getProperty("Name");
    OperationDesc oprdesc = getOperationDesc(operation);
    if (oprdesc == null) 
      throw new DescriptorException("Invalid operation <" +
                                     operation + "> for parser <" + szName + ">");
    return oprdesc.isEnabled();
  }

  //////////////////////////////////////////////////////////////////
  //
  // Abstract methods definition
  //
  //////////////////////////////////////////////////////////////////


  // Abstract methods required by the super class
  protected  String   getDescriptorPath() {
    return "parsers";
  }

  /**
   * For example, with a "/" separator this yields "parsers/ParserDescriptor.dtd".
   */
  protected  String   getDTDName() {
    return getDescriptorPath() + File.separator + 
           ms_szParserDescriptor + ".dtd";
  }

  protected  String   getRootElemName() {
    return ms_szParserDescriptor;
  }

  protected  String   getPropertiesElemName() {
    return ms_szParserProperties;
  }

  protected  void     parseSpecificElements(Element child) 
             throws DescriptorException {
    // Other child elements are ignored here, so only the OperationDescriptors element adds
    // operations.
    if (child.getNodeName().equals(ms_szOpDescriptors)) {
      m_st.Trace("Extracting " + ms_szOpDescriptors + "...");

      // Parse OperationDescriptor element(s)
      NodeList nl  = child.getChildNodes();
      int      num = nl.getLength();

      for (int i = 0; i < num; i++) {
        Node    gch = nl.item(i);
        String  sz  = gch.getNodeName();
        // Every other child node is reported at level 2 and skipped, including text nodes, whose
        // DOM name is "#text".
        if (!sz.equals("OperationDescriptor")) {
          m_st.Report((short) 2, "Warning: Unexpected element " +
                sz + " while parsing " + "OperationDescriptor");
          continue;
        }
        OperationDesc desc = new OperationDesc();
        desc.parseElement((Element)gch);

        // The operation's own OperationName property becomes its key in the table.
        String ops = desc.getProperty("OperationName");

        m_st.Trace("Adding " + ms_szOpDescriptors + " definition for " + ops);
        addOperationDesc(ops, desc);
        m_st.Trace("Added " + ms_szOpDescriptors + " definition for " + ops);
      }
    }
  }

  protected  void     saveSpecificElement(FileWriter fw, int tb) 
                                               throws IOException {
    // An empty table writes nothing at all, not even an empty OperationDescriptors wrapper.
    if (m_htOpDescs.isEmpty()) return;

    // Write out descriptor elements
    String  tabs = writeTabs(tb);
    fw.write(tabs + '<' + ms_szOpDescriptors + ">\n");

    Enumeration e = m_htOpDescs.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      OperationDesc desc = (OperationDesc)m_htOpDescs.get(key);
      // Each operation is written one tab level deeper than the wrapper, in Hashtable order.
      desc.save(fw, tb+1);
    }

    fw.write(tabs + "</" + ms_szOpDescriptors + ">\n");
  }

  protected void updateDescriptorSpecific(Descriptor desc) {
    // Only the reference is assigned, so afterwards both descriptors share and change the same
    // table.
    m_htOpDescs = ((ParserDesc)desc).m_htOpDescs;
  }

  //////////////////////////////////////////////////////////////////
  //
  // Private methods
  //
  //////////////////////////////////////////////////////////////////
  private void addOperationDesc(String ops, OperationDesc desc) {
    // The first definition of a name wins; a later duplicate is dropped, though the trace after
    // the call still says it was added.
    if (!m_htOpDescs.containsKey(ops)) {
      m_htOpDescs.put(ops, desc);
    }
  }
    //////////////////////////////////////////////////////////////////
  //
  // Members
  //
  //////////////////////////////////////////////////////////////////

  /** List of operations associated with the parser and their definitions */
  private   Hashtable   m_htOpDescs;
 }
