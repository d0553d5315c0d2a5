/*
 * Holds the progress of an annotation task for a worker and its observers. It keeps start, current
 * and end positions, a status message, an initialized flag set by setTask, and an iteration
 * counter that alone decides completion. The task-position and message methods are synchronized;
 * the iteration-counter methods other than done are not.
 */
package oracle.ord.media.annotator.handlers;

public class AnnTaskManager {

  /**
   * -1 marks a position that has not been set yet.
   */
  private static final int    ANN_TASK_MANAGER_UNKNOWN   = -1;

  // States
  //
  protected int     m_iTaskStart   = ANN_TASK_MANAGER_UNKNOWN;
  protected int     m_iTaskCurrent = ANN_TASK_MANAGER_UNKNOWN;
  protected int     m_iTaskEnd     = ANN_TASK_MANAGER_UNKNOWN;
  protected String  m_szMessage    = "Initializing...";
  protected boolean m_bInitialized;  // Initialized or not
  /**
   * Starts at 1, so one call to done makes isDone true; after setIterCounter(3), three done calls
   * are needed.
   */
  protected int     m_iIterCounter   = 1;
  
  public AnnTaskManager() {
  	m_bInitialized = false;
  }
  
  public synchronized int getTaskStart() {
    return m_iTaskStart;
  }
  public synchronized int getTaskCurrent() {
    return m_iTaskCurrent;
  }
  public synchronized int getTaskEnd() {
    return m_iTaskEnd;
  }
  public synchronized String getMessage() {
    return m_szMessage;
  }
  public synchronized boolean isDone() {
    // Using "<= 0" keeps isDone true even after extra done calls push the counter below zero.
    if (m_iIterCounter <= 0) return true;
    else
      return false;
  }

  public synchronized boolean isInitialized() {
    return m_bInitialized;
  }

  public void setIterCounter(int iterCounter) {
    m_iIterCounter = iterCounter;
  }
  public void addIterCounter(int addValue) {
    m_iIterCounter += addValue;
  }
  public void decrIterCounter() {
    m_iIterCounter--;
  }
  public void incrIterCounter() {
    m_iIterCounter++;
  }
  public int getIterCounter() {
    return  m_iIterCounter;
  }


  /**
   * The current position is not reset here and stays -1 until setTaskCurrent or incrTaskCurrent is
   * called.
   */
  public synchronized void setTask(int taskStart, int taskEnd) {
  	m_iTaskStart   = taskStart;
  	m_iTaskEnd     = taskEnd;
  	m_bInitialized = true;
  }

  public synchronized void setTaskCurrent(int taskCurrent) {
    m_iTaskCurrent = taskCurrent;
  }

  public synchronized void setTaskCurrent(int taskCurrent, String message) {
    m_iTaskCurrent = taskCurrent;
    m_szMessage    = message;
  }
  public synchronized void incrTaskCurrent(int increment) {
    m_iTaskCurrent += increment;
  }

  public synchronized void setMessage(String message) {
    m_szMessage    = message;
  }
  public synchronized void done() {
  	// The counter is decremented, not zeroed: with a counter of 2, the first done sets the message
  	// to "Done" while isDone is still false.
  	m_iIterCounter--;
    m_szMessage    = "Done";
  }
}
