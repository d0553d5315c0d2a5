package oracle.ord.media.annotator.parsers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when parsing or extracting media fails.
 */
public class ParserException extends AnnotatorException
{
  public ParserException(String sMsg)
  {
    super(sMsg);
  }

  public ParserException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
