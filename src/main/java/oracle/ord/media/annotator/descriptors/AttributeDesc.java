/*
 * Describes one attribute inside an annotation descriptor. AnnotationDesc builds it from each
 * AttributeDescriptor element, and the base class reads its properties, including AttributeName.
 */
package oracle.ord.media.annotator.descriptors;

import java.io.File;

public class AttributeDesc extends Descriptor
{

  // XML Tags
  public static final String ms_szAttributeDescriptor = "AttributeDescriptor";
  public static final String ms_szAttributeProperties = "AttributeProperties";
  public static final String ms_szAttributeName       = "AttributeName";

  protected String getDescriptorPath()
  {
    return "annotations";
  }

  protected String getDTDName()
  {
    // Points at the annotation DTD, which defines the nested attribute elements.
    return getDescriptorPath() + File.separator
      + AnnotationDesc.ms_szAnnotationDescriptor + ".dtd";
  }

  protected String getRootElemName()
  {
    return ms_szAttributeDescriptor;
  }

  protected String getPropertiesElemName()
  {
    return ms_szAttributeProperties;
  }
}
