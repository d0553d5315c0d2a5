/*
 * Turns a media source, given as a URL or as a stream with a mime type, into a parsed Annotation.
 * The MimeMap maps the mime type to two names: an annotation descriptor, which selects the
 * Annotation class, and a parser descriptor, whose ClassName names the Parser class to load. The
 * parser gets its descriptor, a back-reference to this factory, the source, a character encoding
 * and a task manager. It is then attached to the annotation, which runs the parse.
 */
package oracle.ord.media.annotator.handlers.annotation;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.parser.ParserDescriptorFactory;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * AnnotationFactory creates Annotation objects given a URL referring
 * to a media source.
 * Each instance of AnnotationFactory has its own stable collection
 * of Annotation and Parser descriptors. This allows the given factory
 * instance to work consistently with the latest version of descriptors
 * it loaded.
 */
public class AnnotationFactory
{

private Vector m_vtAnnotations;
private MimeMap m_mimeMap;
private AnnDescriptorFactory m_annDescFactory;
private ParserDescriptorFactory m_parDescFactory;
private Status m_stCurrent;

/**
 * The MimeMap given here drives every lookup of annotation and parser names.
 */
public AnnotationFactory(MimeMap mm)
{
  m_vtAnnotations = new Vector();
  m_annDescFactory = new AnnDescriptorFactory();
  m_parDescFactory = new ParserDescriptorFactory();
  m_stCurrent = Status.getStatus();
  m_mimeMap = mm;
}

public Enumeration getAnnotationNames() throws DescriptorException
{
  return m_annDescFactory.getDescriptors();
}

public Enumeration getParserNames() throws DescriptorException
{
  return m_parDescFactory.getDescriptors();
}

/**
 * Loads the annotation descriptor by name and instantiates the class named by its ClassName
 * property, or the plain Annotation class when that property is absent; the descriptor is attached
 * before returning, and the result has no source or parser yet.
 */
private Annotation newAnnotation(String name)
throws AnnotationFactoryException
{
  Annotation an = null;

  AnnotationDesc desc = null;
  try{
    desc = (AnnotationDesc) m_annDescFactory.getDescriptor(name);
  }
  catch(DescriptorException e){
    throw new AnnotationFactoryException("Cannot load descriptor "+
                                         "for annotation <"+name+">",e);
  }

  String className = desc.getProperty("ClassName");
  if(className!=null)
    an = (Annotation) Utils.loadModule(className);
  else
    an = new Annotation();
  // A null from loadModule is reported as a failure to instantiate the annotation class.
  if(an==null)
    throw new AnnotationFactoryException("Cannot instantiate annotation "+
                                         "class for <"+name+">");

  an.setDescriptor(desc);
  return an;
}

public Annotation createAnnotation(String url,AnnTaskManager atm)
throws AnnotationFactoryException
{
  // Uses the default encoding of MADataInputStream when the caller gives none.
  return createAnnotation(url, atm, MADataInputStream.getDefaultEncoding());
}

public Annotation createAnnotation(String url,AnnTaskManager atm,
                                   String charEnc) throws AnnotationFactoryException
{
  URL u = null;
  String mimeType = null;

  try{
    u = new URL(url);
  }
  catch(MalformedURLException e){
    throw new AnnotationFactoryException("Invalid URL",e);
  }
  URLHelper uh = null;

  // The mime type comes from the URLHelper, not from the caller; any exception here is reported as
  // an unsupported type, and the message shows null if the helper failed before the type was read.
  try{
    uh = new URLHelper(u);
    mimeType = uh.getMimeType();
  }
  catch(Exception e){
    throw new AnnotationFactoryException("Unsupported media type: "+
                                          mimeType,e);
  }

  // No annotation is created unless a mapping exists; annName is reused below to hold the parser
  // descriptor name.
  String annName = m_mimeMap.getAnnotationName(mimeType);
  if(annName==null)
    throw new AnnotationFactoryException("No Annotation found for "+
                                         "mime type: "+mimeType);
  Annotation an = newAnnotation(annName);

  annName = m_mimeMap.getParserName(mimeType);
  if(annName==null)
    throw new AnnotationFactoryException("No Parser Descriptor found "+
                                         "for mime type: "+mimeType);
  ParserDesc pdesc = null;
  try{
    pdesc = (ParserDesc) m_parDescFactory.getDescriptor(annName);
  }
  catch(DescriptorException e){
    throw new AnnotationFactoryException("Cannot instantiate parser "+
                                         "descriptor for <"+annName+">",e);
  }

  // Unlike the annotation, the parser has no default class, so a missing ClassName is an error.
  String className = pdesc.getProperty("ClassName");
  
  if(className==null)
    throw new AnnotationFactoryException("No Parser class found for "+
                                         "mime type: "+mimeType);

  Parser par = (Parser) Utils.loadModule(className);
  if(par==null)
    throw new AnnotationFactoryException("Cannot instantiate parser "+
                                         "class for <"+annName+">");
  // The parser is fully configured before the annotation receives it; a ParserException from any
  // setter stops creation before anything is parsed.
  try {
    par.setDescriptor(pdesc);
    par.setAnnotationFactory(this); 
    par.setSource(u);
    par.setCharEncoding(charEnc);
    par.setAnnTaskManager(atm);
  }
  catch(ParserException e){
    throw new AnnotationFactoryException("Parser initialization failed",e);
  }

  try {
    // The URLHelper built above is passed as the source, so the type is not looked up again; on
    // any parse failure the annotation is handed to AnnotationHandler.removeTempResource before
    // the error is wrapped.
    an.setSource(uh,true);
    an.setParser(par);
    an.parse();
    return an;
  }
  catch(Exception e){
    AnnotationHandler.removeTempResource(an);
    throw new AnnotationFactoryException("Parse failed",e);
  }
}

public Annotation createAnnotation(InputStream in, String mimeType,
                                   AnnTaskManager atm)
throws AnnotationFactoryException
{
  return createAnnotation(in, mimeType, atm, MADataInputStream.getDefaultEncoding());
}

public Annotation createAnnotation(InputStream in, String mimeType,
                                   AnnTaskManager atm,String charEnc)
throws AnnotationFactoryException
{
  // Here the caller's mime type is used directly with no URL check; otherwise the steps match the
  // URL path up to the parse.
  String annName = m_mimeMap.getAnnotationName(mimeType);
  if(annName==null)
    throw new AnnotationFactoryException("No Annotation found for "+
                                         "mime type: "+mimeType);
  Annotation an = newAnnotation(annName);

  annName = m_mimeMap.getParserName(mimeType);
  if(annName==null)
    throw new AnnotationFactoryException("No Parser Descriptor found "+
                                         "for mime type: "+mimeType);
  ParserDesc pdesc = null;
  try{
    pdesc = (ParserDesc) m_parDescFactory.getDescriptor(annName);
  }
  catch(DescriptorException e){
    throw new AnnotationFactoryException("Cannot instantiate parser "+
                                         "descriptor for <"+annName+">",e);
  }

  String className = pdesc.getProperty("ClassName");
  
  if(className==null)
    throw new AnnotationFactoryException("No Parser class found for "+
                                         "mime type: "+mimeType);

  Parser par = (Parser) Utils.loadModule(className);
  if(par==null)
    throw new AnnotationFactoryException("Cannot instantiate parser "+
                                         "class for <"+annName+">");
  try {
    par.setDescriptor(pdesc);
    par.setAnnotationFactory(this); 
    par.setSource(in);
    par.setCharEncoding(charEnc);
    par.setAnnTaskManager(atm);
  }
  catch(ParserException e){
    throw new AnnotationFactoryException("Parser initialization failed",e);
  }

  try {
    // Only the mime type string serves as the annotation source, since a stream has no URL.
    an.setSource(mimeType,true);
    an.setParser(par);
    an.parse();
    return an;
  }
  catch(Exception e){
    // On failure the parser is closed and any error from closing is ignored, so the reported cause
    // stays the parse failure.
    try{
      par.close();
    }
    catch(Exception e2){
      // Do nothing...
    }
    throw new AnnotationFactoryException("Parse failed",e);
  }
}

/**
 * Returns an annotation built only from its descriptor, with no parser or source and without
 * parsing.
 */
public Annotation createAnnotationByName(String annName)
  throws AnnotationFactoryException
{
  return newAnnotation(annName);
}

}
