package oracle.ord.media.annotator.handlers.parser;

import java.io.InputStream;
import java.net.URL;

import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.DescriptorFactory;
import oracle.ord.media.annotator.descriptors.ParserDesc;

/**
 * The factory for parser descriptors
 * @see oracle.ord.media.annotator.descriptors.DescriptorFactory
 */
public class ParserDescriptorFactory extends DescriptorFactory
{
    /**
     * @see oracle.ord.media.annotator.descriptors.DescriptorFactory
     *@return the directory name of the descriptor
     */
    protected String getDirectoryName()
    {
        // Each call returns a new String equal to "parsers", so callers must compare it with
        // equals rather than ==.
        return new String ("parsers");
    }

    /**
     * @see oracle.ord.media.annotator.descriptors.DescriptorFactory#newDescriptor(InputStream)
     * @param stream the InputStream from which the Descriptor is created
     * @return the newly-created Descriptor
     */
    protected Descriptor newDescriptor (InputStream stream) 
	throws DescriptorException
    {
	// Any DescriptorException raised while building the ParserDesc from the stream passes straight
	// to the caller.
	return new ParserDesc (stream);
    }
   
    /**
     * @see oracle.ord.media.annotator.descriptors.DescriptorFactory#newDescriptor(URL)
     * @param url the URL from which the Descriptor is created
     * @return the newly-created Descriptor
     */
    protected Descriptor newDescriptor (URL url)
        throws DescriptorException
    {
        // Same as the stream variant, but the ParserDesc is built from the URL.
        return new ParserDesc (url);
    }
}
