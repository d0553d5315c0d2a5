/*
 * Builds annotation descriptors from a directory named annotations and resolves the Extends
 * property, so a descriptor takes on its parent's ancestors and attribute descriptors. The lookups
 * share the descriptor and modification-date maps inherited from DescriptorFactory. A child copies
 * its parent's attributes when it is built, so the update check walks the Extends chain and evicts
 * a child whose parent changed.
 */
package oracle.ord.media.annotator.handlers.annotation;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.DescriptorFactory;

/**
 * AnnDescriptorFactory is the implementation of the DescriptorFactory
 * class for annotation descriptors.
 */
public class AnnDescriptorFactory extends DescriptorFactory
{

/**
 * Returns true if the annotation descriptor with name 'name' is, or
 * extends (directly or indirectly), the annotation
 * descriptor with name 'ancestor'.
 */
public boolean isDescendentOf(String name, String ancestor)
{
  // The walk stops here when the previous descriptor had no Extends property.
  if(name==null)
    return(false);
  if(name.equals(ancestor))
    return true;

  // A descriptor that cannot be loaded anywhere on the chain gives false rather than an error; for
  // example, with C extends B and B extends A, isDescendentOf(C, A) goes from C to B to A and
  // matches.
  try{
    String ext = getDescriptor(name).getProperty("Extends");
    return isDescendentOf(ext, ancestor);
  }
  catch(DescriptorException e){
    return(false);
  }
}

protected String getDirectoryName()
{
  return new String("annotations");
}

protected Descriptor newDescriptor(URL url) throws DescriptorException
{
  AnnotationDesc desc = new AnnotationDesc(url);
  String ext = desc.getProperty("Extends");
  if(ext==null)
    return desc;

  // The direct parent is recorded first, then the parent's own ancestors, so the list runs nearest
  // first; getDescriptor may build the parent here, resolving its chain in turn.
  desc.addAncestor(ext);
  AnnotationDesc extmd = (AnnotationDesc) getDescriptor(ext);
  desc.addAncestors(extmd.getAncestors());
  // Each attribute descriptor the parent supports is copied into the child, so inherited
  // attributes are added the same way as the child's own.
  Enumeration attributes = extmd.getSuppAttributes();
  while(attributes.hasMoreElements()){
    String at = (String) attributes.nextElement();
    desc.addAttributeDesc(at,extmd.getAttributeDesc(at));
  }
  return desc;
}

protected Descriptor newDescriptor(InputStream is)throws DescriptorException
{
  // Same inheritance resolution as the URL variant, for a descriptor read from a stream.
  AnnotationDesc desc = new AnnotationDesc(is);
  String ext = desc.getProperty("Extends");
  if(ext==null)
    return desc;

  desc.addAncestor(ext);
  AnnotationDesc extmd = (AnnotationDesc) getDescriptor(ext);
  desc.addAncestors(extmd.getAncestors());
  Enumeration attributes = extmd.getSuppAttributes();
  while(attributes.hasMoreElements()){
    String at = (String) attributes.nextElement();
    desc.addAttributeDesc(at,extmd.getAttributeDesc(at));
  }
  return desc;
}

protected boolean checkUpdatedDescriptor(String name)
throws DescriptorException
{
  // Returns false for a name that is not yet cached, since it has nothing to be stale against.
  Descriptor md = (Descriptor) m_descriptors.get(name);
  if(md==null)
    return(false);
  boolean global = false;
  String ext = md.getProperty("Extends");
  // Ancestors are checked first; if any changed, this entry is dropped from both maps so the next
  // lookup rebuilds it with the new inherited attributes, and the superclass is only asked when
  // the chain is unchanged.
  if(ext!=null)
    global|=checkUpdatedDescriptor(ext);

  if(global){
    m_descriptors.remove(name);
    m_descModDate.remove(name);
  }
  else
    global|=super.checkUpdatedDescriptor(name);
  return global;
}

}
