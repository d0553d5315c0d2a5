package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Parser for RIFF (little-endian) and FORM (big-endian) containers. Top-level chunks are collected
 * in m_vctChunks and then dumped into the annotation in file order.
 */
public class IFFParser extends Parser
{
  private FourCC m_fccSpecifier;
  private Vector m_vctChunks;

  private int m_iTrackCounter = 0;
 /**
  * Stack of parent annotations, so you can switch focus temporarily and then
  * restore it.
  *
  */
  private Stack m_annStack; // Annotation

  /**
   * This contructor.
   */
   public IFFParser()
   {
      m_vctChunks = new Vector(); // Chunk
   }

  /**
   * IFF parser method.
   *
   * @exception ParserException
   *                   General error class for errors found during parsing.
   */
  public void parse() throws ParserException
  {
    m_iTrackCounter = 0;
    // Chunks reach the parser only through this static field, so it must be set before any chunk
    // is created. A second parser running at the same time would replace it.
    Chunk.ms_gParser = this;
    // A fresh stack on each parse, so focus saved by an earlier run cannot be restored into this
    // one.
    m_annStack = new Stack();

    FourCC fccIFF = null; // FourCC

    long lTotalSize = 0; // unknown size

    try
    {
      fccIFF = m_madisResource.readFourCC();
    }
    catch (IOException e)
    {
      throw new ParserException("Failed reading IFF Specifier");
    }

    if (fccIFF.equals(CONST.IFF_SPEC_RIFF) ||
        fccIFF.equals(CONST.IFF_SPEC_FORM))
    {
      // RIFF is little endian, FORM is big endian
      m_madisResource.setLittleEndian(fccIFF.equals(CONST.IFF_SPEC_RIFF));
    }
    else
    {
      // Isn't IFF at all
      throw new ParserException("Not a valid IFF file");
    }

    // This must follow setLittleEndian, because the size field is stored in the container's byte
    // order.
    try
    {
      lTotalSize = m_madisResource.readUnsignedInt();
    }
    catch (IOException e)
    {
      throw new ParserException("Failed reading size");
    }

    // The size field excludes the 8-byte container header (ID plus size), so it is added back. A
    // size field of 1000 gives MEDIA_SIZE 1008.
    m_annInst.setAttribute("MEDIA_SIZE", new Long(lTotalSize + 8));

    try
    {
      parse(m_madisResource.readFourCC(),lTotalSize);
      saveToAnnotation();
      Print();
    }
    catch (IOException e)
    {
      // An IOException here is reported and not rethrown, so the caller sees a normal return.
      m_sStatus.ReportError((short) 1, e);
    }
  }

  /**
   * Helper function for parse(). Parses once down the whole tree of
   * RIFF chunks, and builds chunk objects used to generate Annotations.
   *
   * @exception ParserException General error type for exceptions
   * thrown during parsing.
   */
  private void parse(FourCC fccIFF, long lSize) throws ParserException
  {
    // Set File Type specifier
    m_fccSpecifier = fccIFF;

    // The container ID alone is not enough. Only these four form types are accepted.
    if (!(m_fccSpecifier.equals(CONST.AIFF_SPEC_AIFF) ||
          m_fccSpecifier.equals(CONST.AIFF_SPEC_AIFC) ||
          m_fccSpecifier.equals(CONST.RIFF_SPEC_AVI) ||
          m_fccSpecifier.equals(CONST.RIFF_SPEC_WAVE)))
    {
      throw new ParserException("Not a valid EA IFF 85 File ");
    }

    long lSizeLeft = lSize;
    // The form type read by the caller is counted in the size. A size field of 1000 leaves 996
    // bytes for chunks.
    lSizeLeft -= 4; // Remove 4 for the FourCC

    m_annTaskMan.setTask(0, ((int)lSize));
    m_annTaskMan.setTaskCurrent(0, "Parsing RIFF File...");

    // A remainder under 8 bytes cannot hold a chunk header and is left unread.
    while (lSizeLeft >= 8) // at least one chunk header left
    {
      try
      {
        Chunk Head = Chunk.CreateDataInstance(m_madisResource);
        m_vctChunks.addElement(Head);

        // Each child consumes its body plus its header, which is 12 bytes for a list chunk.
        lSizeLeft -= (Head.GetSize() +
                      Head.GetHeaderSize());

      }
      catch (IOException e)
      {
        m_sStatus.ReportError((short) 1, e);
        throw new ParserException("Can't create data instance");
      }
    }

    // Progress jumps to the end, because the per-chunk increments need not sum to the task total.
    m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
    m_annTaskMan.done();
  }

  public FourCC GetSpec()
  {
    return m_fccSpecifier;
  }

/**
 * Allows for dynamic focus shifting within the parser . . . MULTITRACK!.
 *
 * @param szType
 *  Switch m_annInst to the a sub-annotation of m_annInst based on given type.
 */
private void focusNewSubAnn(String szType)
  {
    // The parent is pushed before focus moves, so RestoreAnn can return to it.
    m_annStack.push(m_annInst);

    Annotation subAnn = null;
    try
    {
     subAnn = m_annFactory.createAnnotationByName(szType);
    }
     catch (AnnotationFactoryException e)
    {
      m_sStatus.ReportError((short) 0, e);
    }

    m_annInst.addSubAnnotation(subAnn);
    // Track IDs count up from 0 on each parse, in the order tracks are focused.
    subAnn.setAttribute("MEDIA_TRACK_ID", new Integer( m_iTrackCounter++));
    m_annInst = subAnn;
  }

/**
 * This is used by the media specific chunks inside the IFF media. When you
 * discover a new track call one of these. It will change the annotation focus
 * to a sub-annotation based on type.
 */
  public void FocusNewVidAnn()
  {
    focusNewSubAnn("VideoAnn");
  }

/**
 * This is used by the media specific chunks inside the IFF media. When you
 * discover a new track call one of these. It will change the annotation focus
 * to a sub-annotation based on type.
 */
  public void FocusNewAudAnn()
  {
    focusNewSubAnn("AudioAnn");
  }

/**
 * This is used by the media specific chunks inside the IFF media. When you
 * discover a new track call one of these. It will change the annotation focus
 * to a sub-annotation based on type.
 */
  public void FocusNewTxtAnn()
  {
    focusNewSubAnn("TextAnn");
    // This is set after the focus switch, so it lands on the text sub-annotation and not on the
    // parent.
    m_annInst.setAttribute("MEDIA_SOURCE_MIME_TYPE", "text/plain");
  }

/**
 * If you used any of the FocusNew* functions then you may want to restor the
 * annotation focus back to the parent annotation.
 */
  public void RestoreAnn()
  {
    // Unbalanced restores are ignored. With an empty stack, focus stays where it is.
    if (!m_annStack.empty())
      m_annInst = (Annotation)m_annStack.pop();
  }

  /**
   * This method causes the Annotation to be populated with values obtained
   * from parsing the file.
   */
  public void saveToAnnotation()
  {
    // Chunks dump in file order, so a later chunk overwrites an attribute set by an earlier one.
    for (Enumeration e = m_vctChunks.elements() ; e.hasMoreElements() ;) {
      ((Chunk)e.nextElement()).DumpToAnnotation();

    }
  }

  /**
   * No sample extraction. This only reports the fact and closes the task.
   */
  public void extractSamples() throws ParserException
  {
    m_sStatus.Report((short) 0, "IFFParser does not support any sample extraction.");
    m_annTaskMan.done();
  }

  /**
   * This method is useful for debugging.  It prints out all chunk objects
   * that have been parsed, and the string id and size of each chunk.
   */
  public void Print() throws IOException
  {
    for (Enumeration e = m_vctChunks.elements() ; e.hasMoreElements() ;) {
      ((Chunk)e.nextElement()).Print();
    }
  }
}
