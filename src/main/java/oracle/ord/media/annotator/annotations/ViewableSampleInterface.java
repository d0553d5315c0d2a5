/*
 * Lets a sample report its drawn height and width for a Graphics and build a display panel.
 */
package oracle.ord.media.annotator.annotations;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Interface definition for sample viewing.
 */

public interface ViewableSampleInterface
{
  public int getHeight(Graphics g);
  public int getWidth(Graphics g);
  public JPanel getSample(int w, int h);
}
