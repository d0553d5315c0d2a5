/*
 * Mirrors AnnotatorConfigLoader item for item: the preference, MIME type and MIME map are each
 * replaced from a SeekableInput, while annotation and parser descriptors are managed by name with
 * add, update and remove. Every method names the target configuration file, returns a boolean
 * whose meaning is left to implementations, and declares AnnotatorIOException.
 */
package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.SeekableInput;

/**** <CODE>AnnotatorConfigWriter</CODE> interface defines the methods for managing the annotator configuration
 ****/
public interface AnnotatorConfigWriter
{
    public boolean updateAnnotatorPreference(SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean updateAnnotatorMimeType(SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean updateAnnotatorMimeMap(SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    /**
     * Add and update share one signature: the descriptor name, its content as a SeekableInput and
     * the configuration file; removal needs only the name and file.
     */
    public boolean addAnnotationDescriptor(String sDescriptorName, SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean updateAnnotationDescriptor(String sDescriptorName, SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean removeAnnotationDescriptor(String sDescriptorName, String sConfigFile)
      throws AnnotatorIOException;

    public boolean addParserDescriptor(String sDescriptorName, SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean updateParserDescriptor(String sDescriptorName, SeekableInput fropStream, String sConfigFile)
      throws AnnotatorIOException;

    public boolean removeParserDescriptor(String sDescriptorName, String sConfigFile)
      throws AnnotatorIOException;
}
