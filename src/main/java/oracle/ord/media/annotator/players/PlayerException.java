/*
 * Carries playback failures as an AnnotatorException, with a message alone or with the exception
 * that caused it.
 */
package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when playing media fails.
 */
public class PlayerException extends AnnotatorException
{
  public PlayerException(String sMsg)
  {
    super(sMsg);
  }

  public PlayerException(String sMsg, Exception e)
  {
    super(sMsg, e);
  }
}
