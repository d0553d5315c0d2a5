package oracle.ord.media.annotator.servclt;

import java.io.PrintWriter;

import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.Status;

public class AnnCltConsole implements OutputListener {

  private PrintWriter m_pw = null;
  
  public AnnCltConsole() {
    // Registers with status to receive console messages
    Status.initStatus(this);
  }

  /**
   * Defines the PrintWriter which will receive the console messages
   */
  public void setOutput(PrintWriter pw) {
    m_pw = pw;
  }
  
  /**
   * Implementation of the OutputListener interface: receives console
   * output sent via the Status mechanism and writes it to the
   * PrintWriter specified via the setOutput method.
   */
  public void ConsoleOutput(String szOutput) {
    // Messages that arrive before setOutput is called are dropped.
    if (m_pw != null) {
      m_pw.print(szOutput);
      m_pw.flush();
    }
  }
  
}
