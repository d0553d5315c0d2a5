package oracle.ord.media.annotator.annotations;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when an operation on an annotation fails.
 */
public class AnnotationException extends AnnotatorException
{
  public AnnotationException(String sMsg)
  {
    super(sMsg);
  }

  public AnnotationException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
