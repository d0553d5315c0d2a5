/*
 * Holds an annotation descriptor loaded from XML. The base class parses the document and hands
 * each child element it does not recognise to parseSpecificElements. That method builds an
 * AttributeDesc for every AttributeDescriptor entry and files it under its AttributeName property.
 * Saving does the reverse, writing the collected attribute descriptors inside a single
 * AttributeDescriptors element. A separate ancestor list is kept only in memory and is filled only
 * through addAncestor and addAncestors.
 */
package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnotationDesc extends Descriptor
{
  // Local variables.
  private Hashtable m_htAttrDescs;
  /**
   * Ancestors added by callers, in insertion order; this class neither parses them from XML nor
   * writes them back.
   */
  private Vector    m_vctAncestors;

  // XML Tags
  public static final String ms_szAnnotationDescriptor  = "AnnotationDescriptor";
  public static final String ms_szAnnotationProperties  = "AnnotationProperties";
  public static final String ms_szAttributeDescriptors  = "AttributeDescriptors";

  /*************************************************************************
   * Constructor.
   *************************************************************************/
  public AnnotationDesc(URL url) throws DescriptorException
  {
    // Both collections must exist before parse runs, because parsing reaches addAttributeDesc
    // through parseSpecificElements and would otherwise hit a null table.
    m_vctAncestors = new Vector();
    m_htAttrDescs = new Hashtable();
    parse(url);
  }

  /*************************************************************************
   * Constructor.
   *************************************************************************/
  public AnnotationDesc(InputStream in) throws DescriptorException
  {
    m_vctAncestors = new Vector();
    m_htAttrDescs = new Hashtable();
    // Reads the stream as ISO-8859-1 and validates it against the annotation DTD before extracting
    // elements.
    parse(in);
  }

  /*************************************************************************
   * Returns an enumeration with all the supported attribute types.
   ************************************************************************/
  public Enumeration getSuppAttributes()
  {
    // The keys are AttributeName values, so this lists names rather than descriptors, in hash
    // table order rather than XML order.
    return m_htAttrDescs.keys();
  }

  public AttributeDesc getAttributeDesc(String szAttrName)
  {
    AttributeDesc attrDesc = null;

    // Returns null when no attribute of that name was parsed or added.
    attrDesc = (AttributeDesc)m_htAttrDescs.get(szAttrName);

    return attrDesc;
  }

  protected void updateDescriptorSpecific(Descriptor desc)
  {
    // Called after the factory reloads a changed file; takes over the fresh descriptor's attribute
    // table by reference, while the ancestor list stays as it was.
    m_htAttrDescs = ((AnnotationDesc)desc).m_htAttrDescs;
  }

  protected String getDescriptorPath()
  {
    return "annotations";
  }

  protected String getDTDName()
  {
    // For example, this yields annotations/AnnotationDescriptor.dtd where the separator is '/';
    // parseDTD places it directly after the descriptors directory preference.
    return getDescriptorPath() + File.separator
      + ms_szAnnotationDescriptor + ".dtd";
  }

  protected String getRootElemName()
  {
    return ms_szAnnotationDescriptor;
  }

  protected String getPropertiesElemName()
  {
    return ms_szAnnotationProperties;
  }

  /*************************************************************************
   * Parses all the XML elements within the root descriptor element.
   ************************************************************************/
  protected void parseSpecificElements(Element xmlElem)
                   throws DescriptorException
  {
    // Only the AttributeDescriptors element is handled; any other element passed down by
    // parseElement is ignored without a message.
    if (xmlElem.getNodeName().equals(ms_szAttributeDescriptors)) {
      // Create the AttributeDescriptor's structure from XML nodes.
      m_st.Trace("Extracting " + ms_szAttributeDescriptors + "...");
      NodeList atr_nl = xmlElem.getChildNodes();
      int nNodes = atr_nl.getLength();
      for (int i=0; i<nNodes; i++) {
        Node atr_node = atr_nl.item(i);
        String attr_name = atr_node.getNodeName();

        // Found an attribute property node
        if (!attr_name.equals(AttributeDesc.ms_szAttributeDescriptor)) {
          // Any child node not named AttributeDescriptor is reported at level 2 and skipped, so
          // only nodes with that name reach the Element cast below.
          m_st.Report((short) 2
                      , "Warning: Unexpected element " + attr_name
                      + " while parsing " + ms_szAttributeDescriptors);
          continue;
        }

        // Create a new AttributeDescriptor instance
        AttributeDesc attrDesc = new AttributeDesc();
        // parseElement is used rather than parse because the node already belongs to this
        // document; it throws if the tag differs from AttributeDescriptor, which the check above
        // rules out.
        attrDesc.parseElement((Element)atr_node);
        String szAttrName = attrDesc.getProperty(
                                      AttributeDesc.ms_szAttributeName);

        m_st.Trace("Adding " + ms_szAttributeDescriptors
                   + " definition for " + szAttrName);
        // A later descriptor with a name already present is not stored.
        addAttributeDesc(szAttrName, attrDesc);
        m_st.Trace("Added " + ms_szAttributeDescriptors
                   + " definition for " + szAttrName);

      }  // for each attr_node
    }
  }

  protected void saveSpecificElement(FileWriter file, int nInd)
    throws java.io.IOException
  {
    // With no attributes nothing is written, not even an empty wrapper element.
    if(m_htAttrDescs.isEmpty()) {
      return;
    }

    String szIndent = writeTabs(nInd);
    String szTitle = ms_szAttributeDescriptors;
    String szElemStart = szIndent + "<" + szTitle + ">\n";
    file.write(szElemStart);


    String key;
    Enumeration e = m_htAttrDescs.keys();

    while(e.hasMoreElements()) {
      key = (String)e.nextElement();
      AttributeDesc attrDesc = (AttributeDesc)m_htAttrDescs.get(key);

      // Each attribute descriptor writes its own element one tab deeper; with nInd 1 the wrapper
      // gets one tab and each AttributeDescriptor two. The order follows the hash table, so it can
      // differ from the file that was read.
      attrDesc.save(file, nInd+1);
    }

    String szElemEnd = szIndent + "</" + szTitle + ">\n";
    file.write(szElemEnd);
  }

  public Vector getAncestors()
  {
    // Returns the live list, so changes the caller makes affect this descriptor.
    return m_vctAncestors;
  }

  public void addAncestor(Object objDesc)
  {
    // Duplicates are not checked and are appended again.
    m_vctAncestors.addElement(objDesc);
  }

  public void addAncestors(Vector vctAncestors)
  {
    Enumeration e = vctAncestors.elements();

    while(e.hasMoreElements()) {
      addAncestor(e.nextElement());
    }
  }

  // Dynamic update functions
  public void addAttributeDesc(String szAttrName, AttributeDesc attrDesc)
  {
    // Existing names win: a call with a name already present leaves the stored descriptor
    // unchanged.
    if(!m_htAttrDescs.containsKey(szAttrName)) {
      m_htAttrDescs.put(szAttrName, attrDesc);
    }
  }
}
