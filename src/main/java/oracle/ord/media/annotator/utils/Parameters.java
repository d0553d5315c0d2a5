package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains a list of Parameters.<br>
 * 
 * <b>Conceptual Model:</b><br>
 * 
 * <pre>
 * 			- Each Annotation can contain several parameters.
 * 			- A parameter is key-value pair where key, value are strings.
 * 			
 * 			examples of parameters: 
 * 				Width=1, Height=2 ,F-rate=23.59		
 *  		example of <Parameter>
 *  		<ParameterProperties>
 *  			<ParameterName>Algorithem</ParameterName>
 *  			<Method>Chroma-key</Method>
 *  		</ParameterProperties>
 *  		</Parameter>
 *  
 * 				
 * 			<font color=red>*</font> we assume all elements on the same level within the <Paramter> tag are all propriayies value.
 * </pre>
 */
public class Parameters {
    public static final String ms_szParameters = "Parameters";

    public static final String ms_szParameter = "Parameter";

    public static final String ms_szParamProp = "ParameterProperties";

    public static final String ms_szParamName = "ParameterName";

    /**
     * Parameter name mapped to its PropertiesGroup.
     */
    private Hashtable m_htParams;

    /**
     * Parameter names in insertion order; getParameters and save follow this order. setParameter
     * appends even when the name already exists. The table then keeps one entry while this list
     * repeats the name, and save writes that parameter once per repeat.
     */
    private Vector m_vctParams;

    /**
     * Creates a new instance of Parameters from the children of a Parameters
     * XML element.
     * 
     * @param rgNodes
     *            Nodes parsed as path from the parent PARAMETERS element
     */
    public Parameters(NodeList rgNodes) throws AnnotatorException {
        m_htParams = new Hashtable();
        m_vctParams = new Vector();

        parseNodeList(rgNodes);
    }

    /**
     * Creates a new instance of Parameters from a vector of PropertiesGroup
     * 
     * @param rgParams
     *            Vector of PropertiesGroup
     */
    public Parameters(Vector rgParams) {
        int i = 0;
        m_htParams = new Hashtable();
        m_vctParams = new Vector();

        for (Enumeration enu = rgParams.elements(); enu.hasMoreElements();) {
            PropertiesGroup parameter = (PropertiesGroup) enu.nextElement();
            String szName = parameter.getProperty(ms_szParamName);
            // Hashtable rejects null keys, so every group passed in must carry a ParameterName or
            // this throws NullPointerException.
            m_htParams.put(szName, parameter);
            m_vctParams.insertElementAt(szName, i++);
        }
    }

    /**
     * Get the properties of the named parameter.
     * 
     * @return properties of the parameter, or null if not present
     */
    public PropertiesGroup getParameter(String name) {
        return (PropertiesGroup) m_htParams.get(name);
    }

    /**
     * Put a parameter to the table
     * 
     * @param name
     *            Name of the parameter
     * @param params
     *            Properties for the parameter
     */
    public Object setParameter(String name, PropertiesGroup params) {
        m_vctParams.insertElementAt(name, m_vctParams.size());
        // Returns the group previously stored under the name, or null if there was none.
        return m_htParams.put(name, params);
    }

    /**
     * Get the names of all the parameters, in insertion order.
     * 
     * @return enumeration of parameter names
     */
    public Enumeration getParameters() {
        return m_vctParams.elements();
    }

    public void save(FileWriter out, int numTabs) throws IOException {
        // An empty table writes nothing, not even an empty Parameters element.
        if (m_htParams.isEmpty()) {
            return;
        }

        // Write out the parameters element
        out.write(writeTabs(numTabs) + "<" + Parameters.ms_szParameters + ">\n");

        // Write out the parameters
        Enumeration enum2 = this.getParameters();
        for (; enum2.hasMoreElements();) {
            String strName = (String) enum2.nextElement();
            PropertiesGroup prop = this.getParameter(strName);
            // Names with no stored group are skipped.
            if (prop != null) {
                out.write(writeTabs(numTabs) + "<" + Parameters.ms_szParameter
                        + ">\n");
                // Parameters and Parameter tags share one indent, and the properties go one level
                // deeper. For example, numTabs 1 puts both tags at one tab and the properties at
                // two.
                prop.save(out, numTabs + 1);
                out.write(writeTabs(numTabs) + "</" + Parameters.ms_szParameter
                        + ">\n");
            }
        }

        // Write out the end of the parameters element
        out.write(writeTabs(numTabs) + "</" + Parameters.ms_szParameters
                + ">\n");
    }

    /*
     * Parses the Parameter elements into the parameter table.
     * 
     * @param rgNodes Nodes to be parsed from a given parsed node
     * 
     * @throws AnnotatorException An exception during parsing
     */
    private void parseNodeList(NodeList rgNodes) throws AnnotatorException {
        int numElements = 0;
        int len = rgNodes.getLength();
        for (int i = 0; i < len; ++i) {
            Node node = rgNodes.item(i);

            // Text, whitespace and comment nodes between elements are ignored. Any element other
            // than Parameter aborts the parse.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if (!nodeName.equals(Parameters.ms_szParameter)) {
                    throw new AnnotatorException("Unexpected element <"
                            + nodeName + "> while expecting <"
                            + Parameters.ms_szParameter + ">");
                } else {
                    Status.Trace("Found Parameter <" + nodeName + ">");

                    // Get the parameter properties
                    Node nodePP = node.getFirstChild();
                    while (nodePP.getNodeType() != Node.ELEMENT_NODE)
                        nodePP = nodePP.getNextSibling();
                    PropertiesGroup propParams = null;

                    NodeList children = nodePP.getChildNodes();
                    try {
                        propParams = new PropertiesGroup(
                                Parameters.ms_szParamProp, children);
                    } catch (PropertiesGroupException ex) {
                        throw new AnnotatorException(
                                "Failed in parsing parameter properties", ex);
                    }

                    // Store the parameter properties under the parameter name
                    String strParamName = propParams
                            .getProperty(Parameters.ms_szParamName);
                    // A parameter without a ParameterName is parsed but not stored.
                    if (strParamName != null && propParams != null) {
                        // numElements keeps names in document order.
                        m_vctParams.insertElementAt(strParamName,
                                numElements++);
                        m_htParams.put(strParamName, propParams);
                    }
                    Status.Trace("Found Parameter Name <" + strParamName + ">");
                }
            }
        }
    }

    /**
     * Construct a string representing a number of tabs specified by index.
     * 
     * @param index
     *            Index, the number of tabs
     */
    protected String writeTabs(int index) {
        // For example, index 3 gives three tab characters, and 0 or a negative index gives an
        // empty string.
        StringWriter out = new StringWriter();
        int count;
        for (count = 0; count < index; count++) {
            out.write("\t");
        }

        return out.toString();
    }
}
