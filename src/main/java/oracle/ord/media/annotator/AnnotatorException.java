package oracle.ord.media.annotator;

import java.io.PrintWriter;

import oracle.ord.media.annotator.utils.Utils;

/**
 *  The base exception of the Annotator exception hierarchy. It can wrap
 *  the exception that caused it.
 */
public class AnnotatorException extends Exception
{
  /**
   * Null for the message-only constructors. getEmbExceptionName, getMessage and both
   * printStackTrace methods check this field.
   */
  protected Exception    m_eInternal;

  /**
   * Constructor.
   * @param e Exception the root cause of the exception
   */
  public AnnotatorException(Exception e)
  {
    // super(e) is not called, so the own message is null and toString() returns null for this
    // constructor.
    m_eInternal = e;
  }

  /**
   * Constructor.
   * @param sMsg Exception description
   */
  public AnnotatorException(String sMsg)
  {
    super(sMsg);
    m_eInternal = null;
  }

  /**
   * Constructor.
   * @param sMsg Exception description
   * @param e Exception the root cause of the exception
   */
  public AnnotatorException(String sMsg, Exception e)
  {
    super(sMsg);
    m_eInternal = e;
  }

  /**
   * Obtain the root cause of the exception.
   * @return Exception
   */
  public Exception getException()
  {
    return m_eInternal;
  }

  /**
   * Retrieves the name of the exception that was thrown
   * to cause this exception.
   * 
   * @return self.getException().getClass().getName() - a String object holding the 
   * the name of the exception that was thrown to cause this exception.
   */
  public String getEmbExceptionName()
  {
    // After the message-only constructor there is no cause, and this exception's own name is given.
    return (m_eInternal == null ? this : m_eInternal).getClass().getName();
  }

  /**
   * Get the message Annotator, and all nested Exception objects.
   * @return Message of this exception and all the nested Exceptions.
   */
  public String getMessage()
  {
    // Nested AnnotatorExceptions add their own getMessage(), so a chain prints one tab-indented
    // line per level. Any other cause is added through its toString().
    String sMsg = "{" + getShortExceptionName() + "} " + toString();
    if (m_eInternal != null)
    {
      if (m_eInternal instanceof AnnotatorException) 
        sMsg += "\n\t" + m_eInternal.getMessage();
      else
        sMsg += "\n\t" + m_eInternal;
    }
    return sMsg;
  }


  /**
   * Get the message of this particular exception.
   * @return Message of this exception only.
   */
  public String toString()
  {
    // getMessage() builds on this, so overriding toString() also changes getMessage().
    return super.getMessage();
  }

  /**
   * When a cause exists, only the cause's stack is printed and this exception's own frames are
   * not.
   */
  public void printStackTrace()
  {
    if (m_eInternal != null) {
      m_eInternal.printStackTrace();
    } 
    else 
    {
      super.printStackTrace();
    }
  }

  public void printStackTrace(PrintWriter aWriter) 
  {
    if (m_eInternal != null) {
      m_eInternal.printStackTrace(aWriter);
    }
    else
    {
      super.printStackTrace(aWriter);
    }
  }

  private String getShortExceptionName()
  {
    return Utils.GetShortName(getClass().getName());
  }

}
