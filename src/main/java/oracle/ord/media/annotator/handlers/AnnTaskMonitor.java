/*
 * Read-only view of an AnnTaskManager; each query forwards to the wrapped manager, and no setters
 * are exposed.
 */
package oracle.ord.media.annotator.handlers;

public class AnnTaskMonitor  {

  AnnTaskManager   m_annTaskMngr;

  /**
   * The manager is not checked, so a null here fails on the first query.
   */
  public AnnTaskMonitor(AnnTaskManager annTaskMngr) {
    m_annTaskMngr  = annTaskMngr;
  }

  public boolean isInitialized() {
    return m_annTaskMngr.isInitialized();
  }

  public int getTaskStart() {
    return m_annTaskMngr.getTaskStart();
  }

  public int getTaskCurrent() {
    return m_annTaskMngr.getTaskCurrent();
  }

  public int getTaskEnd() {
    return m_annTaskMngr.getTaskEnd();
  }

  public String getMessage() {
    return m_annTaskMngr.getMessage();
  }

  public boolean isDone() {
    return  m_annTaskMngr.isDone();
  }
}
