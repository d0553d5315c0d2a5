/*
 * Carries annotation creation failures as an AnnotatorException, with a message alone or a message
 * and the underlying cause.
 */
package oracle.ord.media.annotator.handlers.annotation;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when creating an annotation fails.
 */
public class AnnotationFactoryException extends AnnotatorException
{
  public AnnotationFactoryException(String sMsg)
  {
    super(sMsg);
  }

  public AnnotationFactoryException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
