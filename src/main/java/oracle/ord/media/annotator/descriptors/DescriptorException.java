/*
 * Carries descriptor load or save failures as an AnnotatorException, built from a message, a
 * message with its cause, or a cause alone.
 */
package oracle.ord.media.annotator.descriptors;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when loading or saving a descriptor fails.
 */
public class DescriptorException extends AnnotatorException
{
  public DescriptorException(String sMsg)
  {
    super(sMsg);
  }

  public DescriptorException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }

  public DescriptorException(Exception e)
  {
    super(e);
  }
}
