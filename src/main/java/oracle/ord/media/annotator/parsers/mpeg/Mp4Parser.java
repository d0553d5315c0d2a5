/*
 * Drives MP4 parsing. parse checks that the resource reports a positive length, parses the whole
 * stream as one root atom spanning that length, then writes the atom tree into the annotation and
 * prints it. An IOException during parsing is reported through the status object and raised again
 * as a ParserException, so no annotation is written in that case. Sample extraction is not
 * supported.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

/**
 * The main class responsible for managing the parsing of an MP4 media stream.
 */
public class Mp4Parser extends Parser
{
  private Mp4RootAtom m_rootAtom;
  private long m_lBytesRead;

  /* flags to track the existance of important objects in an mp4 file */
  private boolean m_bFoundMoov;

  public void parse () throws ParserException
  {
    try
    {
      if (!m_madisResource.lengthSupported () ||
        (m_madisResource.length () <= 0))
      {
        throw new ParserException (
          "fail to get length of stream or stream length is 0");
      }

      // The root has no type code and no header, so its whole size is the stream length.
      m_rootAtom = new Mp4RootAtom (null, m_madisResource.length (), 0, this);
      m_lBytesRead = m_rootAtom.parseAtom (m_madisResource);
    }
    catch (IOException ioe)
    {
      m_sStatus.ReportError ((short) 1, ioe);
      throw new ParserException ("ParseAtom failed");
    }

    saveToAnnotation ();

    print ();
  }

  public void saveToAnnotation ()
  {
    m_rootAtom.setAnnotationFactory (m_annFactory);
    m_rootAtom.saveIntoAnnotation (m_annInst);
  }

  public boolean isExtractable (Annotation ann)
  {
    return false;
  }

  public void extractSamples () throws ParserException
  {
    m_sStatus.Report ((short) 0,
      "Mp4Parser currently does not support any sample extraction.");

    m_annTaskMan.done ();
  }

  public void print ()
  {
    m_rootAtom.print ();
  }

  public void setBMoovFound ()
  {
    m_bFoundMoov = true;
  }

  public boolean getBMoovFound ()
  {
    return m_bFoundMoov;
  }

  public long getBytesRead ()
  {
    return m_lBytesRead;
  }

  Mp4RootAtom getRootAtom ()
  {
    return m_rootAtom;
  }

  String createStringWithStreamEncoding (byte[] in)
  {
    return m_madisResource.createStringWithStreamEncoding (in);
  }
}
