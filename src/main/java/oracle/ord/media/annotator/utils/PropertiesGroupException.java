package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when reading or writing a properties group fails.
 */
public class PropertiesGroupException extends AnnotatorException
{
  public PropertiesGroupException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }

  public PropertiesGroupException(Exception e)
  {
    super(e);
  }
}
