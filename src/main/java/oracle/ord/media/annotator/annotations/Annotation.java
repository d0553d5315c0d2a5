package oracle.ord.media.annotator.annotations;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.AttributeDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnXMLHandler;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 *  Data structure to maintain the annotation information. An annotation can
 *  consist of many sub-annotations which in turn can consists of many a
 *  sub-sub-annotations. There is a one to one correspondence between the
 *  Annotation and the AnnotationDesc, except in the case of SampleAnn
 *  (this is because of the run time nature of the SampleAnn class).
 */
public class Annotation 
{
  /**
   * Reports errors and traces for this annotation. Most failures in this class are reported here
   * instead of being thrown.
   */
  protected Status           m_statCurr;
  // Notes:
  //  m_annParent -- one to many relationship
  //  m_prsrInst -- not all Annotation has a parser
  protected Vector           m_vctSubAnnotation  = null;
  protected URL              m_url               = null;
  protected Annotation       m_annParent         = null;
  protected AnnotationDesc   m_annDesc           = null;
  protected Parser           m_prsrInst;

  // the key of m_htIndex is a string which is the attribute name,
  // the value is the Attribute object
  private Hashtable         m_htIndex; 

  /**
   * List of temporary resources (file names) registered with this
   * annotation.
   */
  protected Vector          m_vct_tmp_resource    = null;

  public Annotation() 
  {
    m_htIndex           = new java.util.Hashtable();
    m_vctSubAnnotation  = new Vector();
    m_vct_tmp_resource  = new Vector();
    // setDescriptor must be called before getAttribute, setAttribute, getName or isDescendentOf,
    // because they all use m_annDesc.
    m_statCurr          = Status.getStatus();
    m_annParent         = null;
    m_prsrInst          = null; // sub-class has its specific parser

  }

  public Annotation getParent() { return m_annParent; }

  public void setParent(Annotation a) { m_annParent = a; }

  public void setParser(Parser a) { m_prsrInst = a; }

  public Parser getParser() { return m_prsrInst; }

  public AnnotationDesc getDescriptor() { return m_annDesc; };

  public void setDescriptor(AnnotationDesc annDesc) 
  { 
    // Must be assigned before the loop, because getAttribute and setAttribute below read
    // m_annDesc.
    this.m_annDesc  = annDesc;

    // build up the entries and set the DEFAULT values
    String       sAttrName;
    AttributeDesc   attrDesc;
    java.util.Enumeration  enumAttrKey;

    // iterate all the supported attributes for the given annotations
    enumAttrKey = annDesc.getSuppAttributes();
    while (enumAttrKey.hasMoreElements())
    {
      sAttrName = (String) enumAttrKey.nextElement();
      // Keeps values that are already set, so calling this again does not reset them to defaults.
      if (getAttribute(sAttrName) != null) continue; // to prevent n-th recall
      attrDesc = annDesc.getAttributeDesc(sAttrName);
      if (attrDesc == null)
      { 
        m_statCurr.ReportError((short) 0, 
          new AnnotationException("AttributeDescr not found for " +
                                  "attribute <"+sAttrName+">"));   
        continue;
      }
      try {
        // Attributes without a default value stay unset. A bad default is reported and the loop
        // goes on with the next attribute.
        Object oDefVal = Attribute.defaultValueOf(attrDesc);
        if (oDefVal != null) setAttribute(sAttrName, oDefVal);
      }
      catch (AnnotationException aex)
      {
       m_statCurr.ReportError((short) 0, aex);
      }
    }

  }

  public URL getURL() { return m_url; }

  public void setSource(URLHelper iurl, boolean bSetMediaAttr) 
    throws IOException 
  { 
    // The URL is stored even when bSetMediaAttr is false.
    m_url = iurl.getURL();
    if (bSetMediaAttr == false) return;

    URLConnection urlCon;
    if (isDescendentOf("MediaAnn"))
    {
      setAttribute("MEDIA_SOURCE_URL",      iurl.getURLString());
      setAttribute("MEDIA_SOURCE_PROTOCOL", iurl.getProtocol());
      setAttribute("MEDIA_SOURCE_DIRECTORY",iurl.getDirectory());
      setAttribute("MEDIA_SOURCE_FILENAME", iurl.getFileName());
      setAttribute("MEDIA_SOURCE_MIME_TYPE",iurl.getMimeType());
      // set the content-size only if the connection reports a positive length
      urlCon = m_url.openConnection();
      // URLConnection reports -1 when the length is unknown or larger than Integer.MAX_VALUE, so
      // MEDIA_SIZE is then left unset.
      int iContLen = urlCon.getContentLength();
      URLHelper.release(urlCon);
      if (iContLen > 0)
      {
        setAttribute("MEDIA_SIZE", new Long(iContLen));
        Status.Trace("MEDIA_SIZE (from the URL) is "+iContLen);
      }
      else
      {
        Status.Trace("ContentLength from the URL is not positive. "+
                     "MEDIA_SIZE is "+iContLen);
      }
    }
    else 
    {
      Status.Trace("The annotation is not a descendant of MediaAnn, no media "+
                   "related attribute is initalized.");
    }
  }

  public void setSource(URLHelper iurl) 
    throws IOException 
  { 
    m_url = iurl.getURL();
  }

  public String exportToXML() {
    AnnXMLHandler h = new AnnXMLHandler();
    StringWriter sw = new StringWriter();
    try {
      h.exportToXML(sw, this);
    } catch (IOException e) {
      // a StringWriter does not fail
    }
    return sw.toString();
  }

  public void setSource(String mime, boolean bSetMediaAttr)
    throws IOException
  {
    // A null URL makes ContainerAnn.initChild pass the MIME type to children instead of a URL.
    m_url  = null;
 
    if (bSetMediaAttr == false) return;

    if (isDescendentOf("MediaAnn"))
    {
      setAttribute("MEDIA_SOURCE_MIME_TYPE", mime);
    }
  }

  public void setSource(String mime)
    throws IOException
  {
    m_url  = null;
  }


  /**
   * This method will parse the main annotation and all it's sub-annotations.
   */
  public void parse() throws AnnotationException {
    Status.Trace("Starting "+Utils.GetShortName(this.getClass().toString())+
                 ".Parse... ");

    // delegate call to the m_prsrInst that this annotation refers to
    try {
      // Requires a parser. The parser is pointed at this annotation before parsing, because the
      // parser may be shared with others.
      m_prsrInst.setAnnotation(this);
      m_prsrInst.parse();
    }
    catch (ParserException pex)
    {
      // The parser is closed before the failure is wrapped.
      m_prsrInst.close();
      throw new AnnotationException("Parse failed.", pex);
    }
  }

  /**
   * Extract the sample for the Annotation and all its sub-annotations.
   */
  public void extractSamples(AnnTaskManager annTasks) 
    throws AnnotationException
  {
    Annotation   boss;

    // The iteration counter is raised by one for each sub-annotation plus
    // one for this annotation; it is decremented once after each
    // sub-annotation and once for this annotation itself.
    annTasks.addIterCounter(m_vctSubAnnotation.size() + 1);
    Enumeration e = m_vctSubAnnotation.elements();

    // go top-down through the sub-annotations to get the right order 
    // (from top to bottom) when listing down the properties
    while(e.hasMoreElements()) {
      ((Annotation)e.nextElement()).extractSamples(annTasks);
      // One decrement per child, matching the size() counted above.
      annTasks.decrIterCounter();
    }

    // skip annotations whose parser cannot extract samples
    if ((m_prsrInst == null) || (m_prsrInst.isExtractable(this) == false)) 
    {
      // Annotations the parser cannot sample still use up their own count.
      annTasks.decrIterCounter();
      return;
    }

    if (m_prsrInst == null)
    {
      m_statCurr.ReportError((short) 1, 
        new Exception("Annotation has no parser defined. "+
                      "Probably loaded from file."));
      throw new AnnotationException("Sample extraction failed.");
    }
    // keep a reference to the parser's annotation (this parser instance is
    // shared with others), perform the sample-extract and hand back the ref
    // so that the parser goes back to its usual operation
    boss = m_prsrInst.getAnnotation();

    // now look up the samples
    m_prsrInst.setAnnotation(this);

    // set the task manager to keep track of long-running process and
    // determine when the sample-extraction has finished...
    m_prsrInst.setAnnTaskManager(annTasks);

    try {
      m_prsrInst.extractSamples();

      // decrement by 1 for this annotation
      annTasks.decrIterCounter();
    }
    catch (ParserException pex)
    {
      m_prsrInst.close();
      throw new AnnotationException("Sample extraction failed.", pex);
    }


    // from now on, we have to retrieve the samples in the main
    m_prsrInst.setAnnotation(boss);
    m_statCurr.Report((short) 0, "Sample extraction completed.");
  }

  /**
   * Adds an instance of a recognized annotation as a sub-ann.
   * @param annSub Annotation object that holds the sub-ann.
   */
  public void addSubAnnotation(Annotation annSub) 
  {
    // NOTE: because the original annotation might be imported (ie. not
    //       created from the parser), so always set it back to the current 
    //       thing.
    annSub.setParent(this);
    // Duplicates are not checked; the same child added twice is listed twice.
    m_vctSubAnnotation.addElement(annSub);
  }

  public void addTempResource(String tmpFile) 
  {  m_vct_tmp_resource.addElement(tmpFile); }

  /**
   * Returns the live list, not a copy.
   */
  public Vector getTempResourceList() 
  {  return m_vct_tmp_resource; }

  public boolean removeSubAnnotation(Annotation atnAnnot) 
  {
    // Removes only the first occurrence and leaves the child's parent set.
    return m_vctSubAnnotation.removeElement(atnAnnot);
  }

  public int getNumSubAnnotations() 
  {
    return m_vctSubAnnotation.size();
  }

  public Enumeration getSubAnnotations() 
  {
    // Enumerates the live Vector, so adding or removing children while iterating affects it.
    return m_vctSubAnnotation.elements();
  }

  /**
   * Retrieves the attribute object associated with this attribute name.
   * Note that the attributeName is different from the annotation name. 
   * For eg. PART_NUM_CHAN is an attribute name; whereas AudioAnn is an
   * annotation name. Attributes that are associated to this annotation
   * are enlisted into the annotation decsriptor as <Attribute> subelement(s).
   *
   * @param aAttrName Name of the attribute that you want to retrieve.
   *
   * @return value associated with the specified attribute in this annotation;
   * null if the attribute was not set for this annotation.
   * To verify, is attribute supported by this annotation or not, use...
   * <code>Returns htDef = annDesc.getSuppAttributes()</code>
   */
  public Object getAttribute(String aAttrName) 
  {
    // ensure that the attribute is valid
    if (m_annDesc.getAttributeDesc(aAttrName) == null)
    {
      // Unsupported names and supported-but-unset names both return null. Only the unsupported
      // case is reported.
      m_statCurr.Report((short) 1, "Attribute <"+aAttrName+"> is not " +
                        "supported by "+"Annotation <"+getName()+">");
      return null;
    }

    Attribute obj;
    Object oResult = null;
    String sKey;

    sKey = aAttrName;
    if (m_htIndex.containsKey(sKey) == false) 
    {
      return null;
    }
    obj = (Attribute) m_htIndex.get(sKey);
    // An attribute stored with a null value returns an Attribute.NullValue, not null.
    oResult = obj.getValue();

    return oResult;
  }

  /**
   * Retrieves the name of the annotation that is described by this object.
   *
   * @return nested AnnDesc Properties object's "Name" property.
   *
   * @see oracle.ord.media.annotator.descriptors.AnnotationDesc#getProperty(String)
   */
  public String getName()
  {
    return m_annDesc.getProperty("Name");
  }
 
  public void setAttribute(String aAttrName, Object oValue) 
  {
    String sAnnName     = getName();
    AttributeDesc       attrDesc;

    // Get the descriptions for the attribute,
    attrDesc = m_annDesc.getAttributeDesc(aAttrName);
    if (attrDesc == null)
    {
      m_statCurr.ReportError((short) 0, new AnnotationException(
          "Undefined attribute <"+aAttrName+"> in "+
          "Annotation <"+sAnnName+">"));
      return;
    }
    String sAttrType = attrDesc.getProperty("AttributeType");
    Class   cls  = null;
    String s = null;
    Attribute attrNew;
    String    sKey;

    try {
      // AttributeType must name a class loadable here. A null value passes this check.
      cls = Class.forName(sAttrType);
      if ((oValue != null) && (cls.isInstance(oValue) == false))
      {
        s = oValue.getClass().getName();
        m_statCurr.ReportError((short) 0, new AnnotationException(
          "Invalid attribute type <"+s+"> for " +
          "attribute <"+aAttrName+"> in "+"Annotation <"+sAnnName+">. " +
          "Should be "+"<"+sAttrType+">"));
        return;
      }
    } catch (Exception ex) {
      m_statCurr.ReportError((short) 0, new AnnotationException(
        "Invalid attribute type <"+s+"> for " +
        "attribute <"+aAttrName+"> in "+"Annotation <"+sAnnName+">. " +
        "Should be "+"<"+sAttrType+">", ex));
      return;
    }

    attrNew = new Attribute(attrDesc, oValue);
    sKey = aAttrName;
    if (m_htIndex.containsKey(sKey)) 
      m_htIndex.remove(sKey);
    // The new Attribute replaces any earlier value under the same name.
    m_htIndex.put(sKey, attrNew);

  }

  /**
   * Remove an attribute from this annotation.
   * @param sKey The key of the attribute that you like to remove from this
   * annotation.
   */
  public void removeAttribute(Object sKey) 
  {
    // No descriptor check, so unknown keys are ignored silently.
    if (m_htIndex.containsKey(sKey) == false) 
      return;
    m_htIndex.remove(sKey);
  }

  public Enumeration getAttributes() 
  {
    // Attribute names (keys), not values.
    return m_htIndex.keys();
  }

  /**
   * Retrieves whether this annotation is or descendent from any of the segments
   * defined in the list of descendents of the current segment.
   *
   * @param aAnnName String object holding the name of the annotation
   *
   * @return true if the annotation is a descendent of <code>aAnnName</code>;
   * false otherwise.
   */
  public boolean isDescendentOf(String aAnnName)
  {
    // A type test, not a tree test: true if this annotation's name equals aAnnName or the
    // descriptor lists aAnnName as an ancestor.
    return getName().equals(aAnnName) 
                || m_annDesc.getAncestors().contains(aAnnName);
  }

  /**
   * Retrieves whether this annotation or its descendents is of annotation type
   * aAnnName
   * 
   * @param aAnnName String object holding the name of the annotation
   * @return true if the annotation or its descendents is of annotation type
   * <code>aAnnName</code>; false otherwise.
   */
  public boolean hasAnnDescendent(String aAnnName)
  {
    if ( isDescendentOf(aAnnName) )
      return true;

    // Only direct children are checked, not grandchildren.
    Enumeration enumSubAnn = this.getSubAnnotations();
    while( enumSubAnn.hasMoreElements() )
    {
      Annotation ann = (Annotation) enumSubAnn.nextElement();
      if ( ann.isDescendentOf(aAnnName) )
        return true;
    }

    return false;
  }

  /**
   * Returns the first annotation that is of annotation type
   * aAnnName.
   * 
   * @param aAnnName String object holding the name of the annotation
   * @return the first annotation of type <code>aAnnName</code>;
   * null otherwise.
   */
  public Annotation getAnnDescendent(String aAnnName)
  {
    if ( isDescendentOf(aAnnName) )
      return this;

    // Children are searched in insertion order, so the earliest added match wins.
    Enumeration enumSubAnn = this.getSubAnnotations();
    while( enumSubAnn.hasMoreElements() )
    {
      Annotation ann =  (Annotation) enumSubAnn.nextElement();
      if ( ann.isDescendentOf(aAnnName) )
        return ann;
    }

    return null;
  }

  /**
   * Returns a Vector of the annotations that are of annotation type
   * aAnnName
   * 
   * @param aAnnName String object holding the name of the annotation
   * @return the Vector of the annotations that are of type <code>aAnnName</code>;
   * empty Vector otherwise.
   */
  public Vector getAnnDescendents(String aAnnName)
  {
    Vector vResult = new Vector();
    // If this annotation matches, the result is only this annotation and its children are not
    // examined.
    if ( isDescendentOf(aAnnName) )
      vResult.add( this );
    else
    {
      Enumeration enumSubAnn = this.getSubAnnotations();
      while( enumSubAnn.hasMoreElements() )
      {
        Annotation ann = (Annotation) enumSubAnn.nextElement();
        if ( ann.isDescendentOf(aAnnName) )
          vResult.add( ann );
      }
    }
    return vResult;
  }

  /**
   * Retrieve all of the samples for this annotation.
   * @return Enumeration of all samples.
   */
  public Enumeration getSampleAnns() {
    Vector vctSmpls = new Vector();
    Annotation ann;
    // Direct children only. The returned enumeration is over a new Vector, so later changes to the
    // children do not affect it.
    Enumeration e = this.getSubAnnotations();

    while(e.hasMoreElements()) 
    {
      ann = (Annotation)e.nextElement();
      if (ann.isDescendentOf("SampleAnn") == true)
        vctSmpls.addElement(ann);
    }

    return vctSmpls.elements();
  }

  /**
   * Remove all of the samples for this annotation.
   */
  public void removeSampleAnns() 
  {
    Annotation ann;
    for (int i=0; i<m_vctSubAnnotation.size(); )
    {
        ann = (Annotation)m_vctSubAnnotation.elementAt(i);
        // i only advances when nothing is removed, since removeElementAt shifts the next element
        // into slot i.
        if (ann.isDescendentOf("SampleAnn"))
          m_vctSubAnnotation.removeElementAt(i);
        else
        {
          i++;
        }
    }
  }


}
