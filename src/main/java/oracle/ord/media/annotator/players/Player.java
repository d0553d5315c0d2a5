/*
 * Subclasses implement play; every instance keeps in m_sStatus the Status returned by
 * Status.getStatus() at construction.
 */
package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.Status;

/**
 * Plays the media an annotation describes.
 */
public abstract class Player {
  protected Status m_sStatus = Status.getStatus();

  public abstract void play(Annotation ann) throws PlayerException;
}
