/*
 * Describes an operation read from a descriptor file under the parsers directory, keeping its name
 * and enabled state as properties. The enabled flag is stored as text in the OperationIsEnabled
 * property, read by isEnabled and written by setEnabled.
 */
package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.util.Hashtable;

public class OperationDesc extends Descriptor
{

  // Local variables.
  private Hashtable m_htOoDescs;

  // XML Tags
  public static final String ms_szOperationDescriptor  = "OperationDescriptor";
  public static final String ms_szOperationProperties  = "OperationProperties";
  public static final String ms_szParameters           = "Parameters";
  public static final String ms_szParameter            = "Parameter";

  public OperationDesc()
  {
    m_htOoDescs = new Hashtable();
  }

  /*****************************************************************
   * Checks if this operation is enabled.
   *****************************************************************/
  public boolean isEnabled()
    throws DescriptorException
  {
    String szName = getProperty("OperationName");
    String szState = getProperty("OperationIsEnabled");
    // A missing state is an error rather than false; the name in the message is null if
    // OperationName is absent too.
    if(szState == null) {
      throw new DescriptorException("Missing state for operation <"
                                    + szName + ">");
    }

    // Boolean parsing gives true only for "true" in any letter case; any other text, such as
    // "yes", yields false.
    return new Boolean(szState).booleanValue();
  }

  /*****************************************************************
   * Enables or disables this operation.
   *****************************************************************/
  public void setEnabled(boolean flag)
  {
    // Stores "true" or "false", first creating an OperationProperties group if none was parsed.
    setProperty(
                    "OperationIsEnabled",
                    new Boolean(flag).toString());
  }

  protected String getDescriptorPath()
  {
    return "parsers";
  }

  protected String getDTDName()
  {
    // The DTD is named ParserDescriptor.dtd, not after the OperationDescriptor root element.
    return getDescriptorPath() + File.separator
      + "ParserDescriptor" + ".dtd";
  }

  protected String getRootElemName()
  {
    return ms_szOperationDescriptor;
  }

  protected String getPropertiesElemName()
  {
    return ms_szOperationProperties;
  }
}
