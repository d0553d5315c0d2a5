package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.listeners.ListenerOutputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.PropertiesGroupException;
import oracle.ord.media.annotator.utils.Status;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for XML-backed descriptors. Subclasses supply the root tag, properties tag, directory and
 * DTD name. This class parses the properties group and the Parameters element, hands every other
 * child element to parseSpecificElements, and writes all three back in a fixed order.
 */
public abstract class Descriptor
{
  // Local attributes
  private String       m_szDescKey;  // the descriptor key within the factory
  private Parameters   m_params;
  private PropertiesGroup m_pg;
  private DescriptorFactory m_df;

  protected Status       m_st;

  private OutputStream m_out;
  /*******************************************************
   * Base constructor from descriptor factories.
   *******************************************************/

  public Descriptor(URL url) throws DescriptorException
  {
    m_st = Status.getStatus();
    m_out = new ListenerOutputStream((short) 0);
  }

  /*************************************************************************
   * Dummy constructor for AnnotationDesc.
   ************************************************************************/
  public Descriptor()
  {
    m_st = Status.getStatus();
    m_out = new ListenerOutputStream((short) 0);
  }

  /*************************************************************************
   * Gets the descriptor key within the factory.
   ************************************************************************/
  public String getDescriptorKey()
  {
    return m_szDescKey;
  }

  /*************************************************************************
   * Sets the descriptor key within the factory.
   ************************************************************************/
  public void setDescriptorKey(String szDescKey)
  {
    m_szDescKey = szDescKey;
  }

  /************************************************************************
   * Gets a property value from the PropertiesGroup.
   ************************************************************************/
  public String getProperty(String szKey)
  {
    if(m_pg != null) {
      return m_pg.getProperty(szKey);
    } else {
      return null;
    }
  }

  /*************************************************************************
   * Set the properties variable to a value.
   * @param key The variable.
   * @param value The value to associate to the variable.
   *************************************************************************/
  public void setProperty(String key, String value)
  {
    // Creates the group lazily and names it after the subclass's properties element, so that
    // save() writes the right tag.
    if(m_pg == null) {
      String szPropName = getPropertiesElemName();
      m_pg = new PropertiesGroup(szPropName);
    }
    m_pg.setProperty(key, value);
  }

  /************************************************************************
   * Used to obtain the property keys.
   ************************************************************************/
  public Enumeration getProperties()
  {
    // Returns null, not an empty enumeration, when no properties group has been parsed or set.
    if(m_pg != null) {
      return m_pg.getProperties();
    } else {
      return null;
    }
  }

  /************************************************************************
   * Returns the parameters to be used for this operation.
   * @return The parameters to be used for operation.
   ************************************************************************/
  public Parameters getParameters()
  {
    return m_params;
  }

  /*************************************************************************
   * Set the parameters of this descriptor.
   *************************************************************************/
  public void setParameters(Parameters params)
  {
    m_params = params;
  }

  /*************************************************************************
   * Sets the current descriptor factory.
   *************************************************************************/
  public void setDescriptorFactory(DescriptorFactory df)
  {
    m_df = df;
  }

  /*************************************************************************
   * Gets the descriptor factory containing this descriptor.
   *************************************************************************/
  public DescriptorFactory getDescriptorFactory()
  {
    return m_df;
  }

  /*************************************************************************
   * Updates the descriptor if necessary.
   * If the descriptor has been updated in disk then it reloads the descriptor
   * from disk.
   *************************************************************************/
  public void updateDescriptor()
  {
    try {
      // m_df must be set before this is called. A true result means the factory dropped its cached
      // entry, so getDescriptor below reloads it from storage. The fresh copy's fields are then
      // taken over, so existing references to this object see the new content.
      if(m_df.checkUpdatedDescriptor(m_szDescKey)) {
        Status.Verbose("Updating descriptor <" + m_szDescKey + ">");
        Descriptor updateDesc = m_df.getDescriptor(m_szDescKey);
        m_pg = updateDesc.m_pg;
        m_params = updateDesc.m_params;
        updateDescriptorSpecific(updateDesc);
      }
    } catch(DescriptorException e) {
      // Failures are reported rather than thrown, and the current contents stay in place.
      Status.getStatus().ReportError((short) 0, e);
    }
  }

  /*************************************************************************
   * Saves the descriptor to the SZ_DESCRIPTORS_DIR preference.
   *************************************************************************/
  public void saveDescriptor() throws DescriptorException
  {
    // The file name comes from the "Name" property. Without that property, string concatenation
    // puts "null" into the path.
    String szName = getProperty("Name");

    try {
      Preferences appPref = Preferences.getPrefs();
      String szDescrFold =
                    appPref.getProperty(Preferences.SZ_DESCRIPTORS_DIR);
      // For example, a descriptors folder "/d", path "annotations" and Name "X" give
      // "/d/annotations/X.xml".
      String szDescrFullPath = szDescrFold + "/" + getDescriptorPath()
                               + "/" + szName + ".xml";
      // Saved where the factory reads, through the storage system's name mapping.
      StorageSystem ss = AnnotationHandler.getStorageSystem();
      if (!ss.isWriteSupported())
        throw new IOException("The storage system is read-only");
      File file = new File(new URL(ss.mapSystemNameToResourceName(szDescrFullPath)).getFile());

      // Written in ISO-8859-1, the charset parse(InputStream) reads.
      FileWriter fstream = new FileWriter(file, StandardCharsets.ISO_8859_1);
      try {
      fstream.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?> \n");
      // The DOCTYPE names the DTD by root element only, relative to the saved file.
      fstream.write("<!DOCTYPE " + getRootElemName()
                    + " SYSTEM \"" + getRootElemName() + ".dtd\" > \n");
      save(fstream, 0);
      } finally {
      fstream.close();
      }
    } catch(IOException | AnnotatorException e) {
      throw new DescriptorException("Unable to save "
                                    + getRootElemName() + " "
                                    + szName + " back to file", e);
    }
  }

  /*************************************************************************
   * Updates specific elements to the descriptor class.
   *************************************************************************/
  protected void updateDescriptorSpecific(Descriptor desc)
  {
    // Do nothing, to be overwritten be descendants.
  }

  /*************************************************************************
   * Gets the base XML file path (according to preference defined paths) for
   * this type of descriptor.
   * @return A string with the descriptor path.
   *************************************************************************/
  abstract protected String getDescriptorPath();

  /************************************************************************
   * Gets the DTD file name for this type of descriptor.
   * @return A string with the DTD file name.
   ************************************************************************/
  abstract protected String getDTDName();

  /************************************************************************
   * Gets the root element name.
   ************************************************************************/
  abstract protected String getRootElemName();

  /*************************************************************************
   * Gets the name of the properties group XML element.
   **************************************************************************/
  abstract protected String getPropertiesElemName();

  /************************************************************************
   * This function is overloaded here to allow XML URL parsing within
   * the Descriptor class.
   ************************************************************************/
  protected void parse(URL descriptorInstance) throws DescriptorException
  {
    m_st.Trace("Creating new XML Parser...");
    DOMParser xmlParser = new DOMParser();
    xmlParser.setValidationMode(2);
    // Parser warnings are shown only in output mode 2.
    if(m_st.GetOutputMode() == 2) {
      xmlParser.showWarnings(true);
    }

    m_st.Trace("Parsing XML Descriptor... <" + descriptorInstance.toString() + ">");
    // Unlike the stream variant, no DTD is preloaded before parsing from a URL.
    parse(xmlParser, descriptorInstance);

    Element xmlElem = xmlParser.getDocument().getDocumentElement();
    m_st.Trace("Extracting XML elements...");
    parseElement(xmlElem);
  }

  /************************************************************************
   * This function is overloaded here to allow XML InputStream parsing within
   * the Descriptor class.
   ************************************************************************/
  protected void parse(InputStream in) throws DescriptorException
  {
    m_st.Trace("Creating new XML Parser...");
    InputStreamReader reader;
    try {
      // The bytes are always decoded as ISO-8859-1, because the parser receives characters rather
      // than bytes. An encoding in the XML declaration therefore does not change the decoding.
      reader = new InputStreamReader(in, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException ueee) {
      // Falls back to the platform default charset.
      reader = new InputStreamReader(in);
    }

    DOMParser xmlParser = new DOMParser();
    xmlParser.setValidationMode(2);
    if(m_st.GetOutputMode() == 2) {
      xmlParser.showWarnings(true);
    }
    m_st.Trace("Parsing Descriptor DTD...");
    // The DTD is loaded from storage before the document is parsed, so the parser can validate the
    // stream against it.
    parseDTD(xmlParser);

    m_st.Trace("Parsing XML Descriptor... ");
    parse(xmlParser, reader);

    Element xmlElem = xmlParser.getDocument().getDocumentElement();
    m_st.Trace("Extracting XML elements...");
    parseElement(xmlElem);
  }

  /************************************************************************
   * Parses a XMLElement and add the corresponding elements to the descriptor
   * data structures.
   ************************************************************************/
  protected void parseElement(Element xmlElem) throws DescriptorException
  {
    // Rejects a document whose root tag does not belong to this descriptor type.
    if(!getRootElemName().equals(xmlElem.getTagName())) {
      throw new DescriptorException("Mismatch between Descriptor instance and XML root tag name");
    }

    NodeList child_nl = xmlElem.getChildNodes();
    int nNodes = child_nl.getLength();
    for (int i=0; i<nNodes; i++) {
      Node child_node = child_nl.item(i);

      // Text, comment and other non-element children are skipped.
      if(child_node.getNodeType() == Node.ELEMENT_NODE) {
        String child_elem = child_node.getNodeName();
        m_st.Trace("Found Element <" + child_elem + ">");

        // Found a properties group node
        if(child_elem.endsWith("Properties")) {
          m_st.Trace("Loading PropertiesGroup <" + child_elem + ">...");
          // Read properties
          NodeList prop_nl = child_node.getChildNodes();
          try {
            m_pg = new PropertiesGroup(child_elem, prop_nl);
          } catch (PropertiesGroupException pge) {
            throw new DescriptorException("Failed in parsing descriptor properties", pge);
          }

          m_st.Trace("Loading PropertiesGroup <" + child_elem + ">... Done");
        // Found a parameters group node
        } else if(child_elem.equals("Parameters")) {
          m_st.Trace("Loading Parameters <" + child_elem + ">...");
          // Read parameters
          NodeList param_nl = child_node.getChildNodes();
          try {
            m_params = new Parameters(param_nl);
          } catch (AnnotatorException ae) {
            throw new DescriptorException("Failed in parsing descriptor parameters", ae);
          }
        // Found and specific element, let the descendants do a parsing
        } else {
          // Every other element goes to the subclass. The base implementation ignores it.
          parseSpecificElements((Element)child_node);
        }
      }
    }
  }

  /*************************************************************************
   * Parses the unknown by the Descriptor element, must be overloaded within
   * each particular type of descriptor.
   *************************************************************************/
  protected void parseSpecificElements(Element xmlElem) throws DescriptorException
  {
    // Method to be overloaded
  }

  /*************************************************************************
   * Writes the contents of the Descriptor into a file using specific XML tags.
   *************************************************************************/
  protected void save(FileWriter file, int nInd) throws IOException
  {
    // Add the root element
    String szIndent = writeTabs(nInd);
    // Written in this order: root tag, properties, subclass-specific elements, parameters.
    // Children are indented one level deeper than the root.
    String szElemStart = szIndent + "<" + getRootElemName() + "> \n";
    file.write(szElemStart);
    nInd=nInd+1;
    // Add the properties and parameters
    if(m_pg != null) {
      m_pg.save(file, nInd);
    }

    saveSpecificElement(file, nInd);

    if(m_params != null) {
      m_params.save(file, nInd);
    }
    // Restored so that the closing tag lines up with the opening one.
    nInd=nInd-1;
    // Close the root element
    String szElemEnd = writeTabs(nInd) + "</" + getRootElemName() + "> \n";
    file.write(szElemEnd);
  }

  /*************************************************************************
   * Saves the particular descriptor data, must be overloaded within each
   * particular type of descriptor.
   *************************************************************************/
  protected void saveSpecificElement(FileWriter file, int nInd)
    throws java.io.IOException
  {
    // Method to be overloaded.
  }

  /*************************************************************************
   * Parses the DTD associated with this type of descriptor.
   *************************************************************************/
  private void parseDTD(DOMParser xmlParser) throws DescriptorException
  {
    Preferences appPref = Preferences.getPrefs();
    String szDescrFold = appPref.getProperty(Preferences.SZ_DESCRIPTORS_DIR);
    // The folder and DTD name are joined with no separator, so the folder preference must end with
    // one. For example, "/d/" + "annotations/AnnotationDescriptor.dtd".
    String szDTDName = szDescrFold + getDTDName();

    try {
      String szDocTypeElem = "<" + getRootElemName() + ">";
      StorageSystem ss = AnnotationHandler.getStorageSystem();
      String ssResourceName = ss.mapSystemNameToResourceName(szDTDName);
      xmlParser.parseDTD(new SeekableInputStream(ss.getResource(ssResourceName, "r")),
                         szDocTypeElem);
    }catch(Exception e) {
      throw new DescriptorException("Error parsing the descriptor DTD <"
                                    + szDTDName + ">");
    }
  }

  /*************************************************************************
   * Parses the XML.
   *************************************************************************/
  private void parse(DOMParser xmlParser, URL descriptorInstance)
            throws DescriptorException
  {
    try {
      xmlParser.parse(descriptorInstance);
    } catch(XMLParseException xmlpe) {
      // Collects every message the parser recorded, one line each with its line and column.
      String parseErrors = new String();
      int nMsgs = xmlpe.getNumMessages();
      for(int i=0; i<nMsgs; i++) {
        parseErrors = parseErrors + "\t l:" + xmlpe.getLineNumber(i)
                      +" c:" + xmlpe.getColumnNumber(i)
                      +" msg:" + xmlpe.getMessage(i)+"\n";
      }
      throw new DescriptorException("Error parsing the XML: \n" + parseErrors);
    } catch(Exception e) {
      throw new DescriptorException("Error parsing the XML descriptor", e);
    }
  }

  /*************************************************************************
   * Parses the XML.
   *************************************************************************/
  private void parse(DOMParser xmlParser, java.io.InputStreamReader reader)
    throws DescriptorException
  {
    try {
      // The base URL points at the DTD resource next to this class, and is null if that resource
      // is absent. It is used to resolve relative references in the document.
      URL url = Descriptor.class.getResource(getRootElemName() + ".dtd");
      xmlParser.setBaseURL(url);
      xmlParser.parse(reader);
    } catch(XMLParseException xmlpe) {
      String parseErrors = new String();
      int nMsgs = xmlpe.getNumMessages();
      for(int i=0; i<nMsgs; i++) {
        parseErrors = parseErrors + "\t l:" + xmlpe.getLineNumber(i)
                      +" c:" + xmlpe.getColumnNumber(i)
                      +" msg:" + xmlpe.getMessage(i)+"\n";
      }
      throw new DescriptorException("Error parsing the XML: \n" + parseErrors);
    } catch(Exception e) {
      throw new DescriptorException("Error parsing the XML descriptor", e);
    }
  }

  /*************************************************************************
   * Writes tabs into the xml descriptor files.
   * @param nTabs The number of tabs to write.
   ************************************************************************/
  protected String writeTabs(int nTabs)
  {
    // For example, writeTabs(2) returns two tab characters, and zero or a negative count returns
    // "".
    StringWriter tabStr = new StringWriter();
    for (int i=0; i<nTabs; i++) {
      tabStr.write("\t");
    }
    return tabStr.toString();
  }

}
