/*
 * Every method takes the configuration file name and may throw AnnotatorIOException. Preference,
 * MIME type and MIME map each come back as one SeekableInput. Annotation and parser descriptors
 * are addressed by name, with a method listing the names and a method returning one descriptor's
 * content.
 */
package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.SeekableInput;

/**** <CODE>AnnotatorConfigLoader</CODE> interface defines methods to load the Annotator configuration
 ****/
public interface AnnotatorConfigLoader
{
    public SeekableInput getAnnotatorPreference(String sConfigFile)
      throws AnnotatorIOException;

    public SeekableInput getAnnotatorMimeType(String sConfigFile)
      throws AnnotatorIOException;

    public SeekableInput getAnnotatorMimeMap(String sConfigFile)
      throws AnnotatorIOException;

    public String[] getAnnotationDescriptorList(String sConfigFile)
      throws AnnotatorIOException;

    public SeekableInput getAnnotationDescriptor(String sDescriptorName, String sConfigFile)
       throws AnnotatorIOException;

    public String[] getParserDescriptorList(String sConfigFile)
      throws AnnotatorIOException;

    public SeekableInput getParserDescriptor(String sDescriptorName, String sConfigFile)
      throws AnnotatorIOException;
}
