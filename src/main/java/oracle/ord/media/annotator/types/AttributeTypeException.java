package oracle.ord.media.annotator.types;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when reading an attribute value fails.
 */
public class AttributeTypeException extends AnnotatorException
{
  public AttributeTypeException(String sMsg)
  {
    super(sMsg);
  }

  public AttributeTypeException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
