package oracle.ord.media.annotator.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * This is the base class Parser that defines the interface a Parser class should implement.
 * All format specific Parsers must be derived from this
 */
public abstract class Parser
{

    /**
     * A <code>ParserDesc</code> object associated with the Parser
     **/
    protected ParserDesc m_pd;
    
    /**
    * The resource stream associated to this Parser
    */
    protected MADataInputStream m_madisResource;
    
    /**
     * The <code>Status</code> object associated to the Parser
     **/
    protected Status m_sStatus;
    
    /**
    * Reference to <code>Annotation</code> object associated with this parser
    */
    protected Annotation m_annInst;
        
    /**
    * Reference to <code>AnnTaskManager</code> object associated with this parser
    */
    protected AnnTaskManager m_annTaskMan;
    
    /**
    * Reference to <code>AnnotationFactory</code> object associated with this parser
    */
    protected AnnotationFactory m_annFactory;
    
    /**
     * A flag to indicate if the associated parser can extract samples or not
     **/
    protected boolean m_bExtractable; 
    
    /**
     * To hold the character encoding of the associated <code>InputStream</code>
     */
    private String m_szCharEncoding;
    

    
    /**
     * Constructs a <code>Parser</code> object with the default <code>Status</code> object
     */
    public Parser()
    {

        m_bExtractable = false;// by default we cannot extract samples
        m_szCharEncoding = MADataInputStream.getDefaultEncoding();
        m_sStatus = Status.getStatus();        
    }
    
    /**
     * Parses the input stream and fill the attributes of the <code>Annotation</code> object 
     * associated with the Parser
     * @exception ParserException if an input stream is invalid or if the Annotation Object 
     * has a null reference
     */
    public abstract void parse() throws ParserException;
    
       
    /**
    * Sets the specific attributes of the <code>Annotation</code> object associated with this Parser
    */
    public abstract void saveToAnnotation();
    
    /**
    * Extracts the individual samples from the resource stream.
    * @exception ParserException when the resrouce is invalid or when the format doesnot support 
    * the sample extraction
    */
    public abstract void extractSamples() throws ParserException;
    

   
    
    /**
    * Sets the source stream of the Parser
    * @param url The <code>URL</code> object
    * @exception <code>ParserException</code> if the source could not be retireved 
    */
    public void setSource(URL url)
        throws ParserException
    {
        m_sStatus.Report( (short) 2,"Initializing " + Utils.GetShortName(this.getClass().toString())
            + "... ");
        MADataInputStream tmpMADIS = null;
        try
        {
            tmpMADIS = new MADataInputStream(url.openStream(), MADataInputStream.getDefaultEncoding());
            m_madisResource = tmpMADIS;
        }

        catch(IOException e)
        {          
            throw new ParserException("Cannot open source stream. ", e);
            
        }
    }
    
   /**
    * Sets the source stream of the Parser
    * @param is The <code>InputStream</code> input stream.    
    * @exception <code>ParserException</code> if the source could not be retireved 
    */
    public void setSource(InputStream is)
        throws ParserException
    {
        m_sStatus.Report( (short) 2,"Initializing " + Utils.GetShortName(this.getClass().toString()) + "... ");        
        MADataInputStream tmpMADIS = null;
        
        try
        {
            tmpMADIS = new MADataInputStream(is, MADataInputStream.getDefaultEncoding());
            m_madisResource = tmpMADIS;
        }

        catch(Exception e)
        {          
            throw new ParserException("Error in initalizing the input stream.", e);                
        }
    }

    /**
     * Return the character set encoding of the <code>InputStream</code> associated with this parser.
     * @return the character set encoding.
     */
    public String getCharEncoding()
    {
        return m_szCharEncoding;
    }

    /**
     * Set the character set encoding for this parser stream.
     * @param szCharEncoding the character encoding to set the stream with. A null argument
     * will set the stream encoding to the default
     */
    public void setCharEncoding(String szCharEncoding)
    {
        // set the current encoding
        m_szCharEncoding = (szCharEncoding == null ? 
                            MADataInputStream.getDefaultEncoding() : szCharEncoding);
    }
    
    /**
    * gets the Decsriptor 
    * @returns a <code>ParserDesc</code>
    */
    public ParserDesc getDescriptor()
    {
        return m_pd;
    }
    
    /**
    * sets the Decsriptor 
    * @param pd The new <code>ParserDesc</code>
    */
    public void setDescriptor(ParserDesc pd)
    {
        m_pd = pd;
    }
        
   /**
    * returns the associated <code>AnnotationFactory</code>
    * @return <code>AnnotationFactory</code>
    */
    public AnnotationFactory getAnnotationFactory()
    {
        return m_annFactory;
    }
    
   /**
    * sets the associated <code>AnnotationFactory</code>
    * @param annFactory <code>AnnotationFactory</code>
    */
    public void setAnnotationFactory(AnnotationFactory annFactory)
    {
        m_annFactory = annFactory;
    }
    
   /**
    * sets the associated <code>AnnTaskManager</code>
    * @param annTaskMan <code>AnnTaskManager</code>
    */
    public void setAnnTaskManager(AnnTaskManager annTaskMan)
    {
        m_annTaskMan = annTaskMan;
    }    
        
   /**
    * returns the associated <code>AnnTaskManager</code>
    * @return <code>AnnTaskManager</code>
    */
    public AnnTaskManager getAnnTaskManager()
    {
        return m_annTaskMan;
    }

   /**
    * Sets the associated <code>Annotation</code> object to the Parser
    * @param ann <code>Annotation</code> object
    */
    public void setAnnotation(Annotation ann)
    {
        m_annInst = ann;
    
    }
    
    /**
    * gets the associated <code>Annotation</code> of the Parser 
    * @returns a <code>Annotation</code>
    */
    public Annotation getAnnotation()
    {
        return m_annInst;    
    }
        
    /**
    * Returns whether the Parser is extractable or not so that calls to <code>extractSamples()</code> 
    * are valid.
    * @param ann The <code>Annotation</code> object
    * @return boolean true if the source is extractable. false, otherwise
    */
    public boolean isExtractable(Annotation ann)
    {
        return m_bExtractable;
    
    }
    
    /**
     * Closes this parser access to the input stream and releases any system resources associated 
     * with this stream. It should be called when the Parser is not being used for data extraction
     * 
     */
    public void close()
    {
        try
        {
            m_madisResource.close();
        }
        catch(Exception e){}
    }
    
    /**
    * Adds the passed <code>String</code> as an attribute of type "temporary resource" to the 
    * associated <code>Annotation</code>
    * @param szFileName name of the file to be added as an extracted resource attribute.
    */
    public void addTempResource(String szFileName)
    {
        if (szFileName != null)
        {
            m_annInst.addTempResource(szFileName);
        }
    }

}
