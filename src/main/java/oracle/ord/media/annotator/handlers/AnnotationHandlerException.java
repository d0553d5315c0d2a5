package oracle.ord.media.annotator.handlers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when an operation of the AnnotationHandler fails.
 */
public class AnnotationHandlerException extends AnnotatorException
{
  public AnnotationHandlerException(String sMsg)
  {
    super(sMsg);
  }

  public AnnotationHandlerException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
