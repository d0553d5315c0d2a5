package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * The base class for MP4 atoms. It parses a run of child atoms that fill the body and hands each
 * one to atomDispatcher.
 */
public abstract class Mp4Atom {
  protected FourCC m_fccAtom;
  protected long m_lAtomSize;
  protected int m_iHdrSize;
  protected long m_lSizeLeft;
  protected Vector m_vctAtoms;
  protected Status m_sStatus;
  protected Mp4Parser m_mp4p;

  protected AnnotationFactory m_annFactory;

  /**
   * Construct an Mp4Atom with the atom information passed in.
   *
   * @param fccAtom The atom type.
   * @param lAtomSize The size of this atom.
   * @param iHdrSize The size of the atom header.
   * @param mp4p current Mp4Parser
   */
  protected Mp4Atom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p) {
    m_sStatus = Status.getStatus();

    m_fccAtom = fccAtom;
    m_lAtomSize = lAtomSize;
    m_iHdrSize = iHdrSize;

    // Pull out sub atoms
    m_vctAtoms = new Vector();

    // Compute the number of bytes to pull out (i.e. size - header)
    m_lSizeLeft = m_lAtomSize - iHdrSize;

    m_mp4p = mp4p;
  }

  /**
   * Based on the atom type, will return the appropriate Mp4Atom
   * implementation.  If no match is found, this returns <i>null</i>.  This
   * method can be overridden by subclasses to provide more atoms.
   *
   * @param fccType The atom type.
   * @param lAtomSize The size of the atom.
   * @param iHdrSize The size of the atom header.
   * @return An Mp4Atom based on the passed in fccType.
   */
  protected Mp4Atom atomDispatcher(FourCC fccType, long lAtomSize, int iHdrSize) {
    // The base version accepts no child type, so parseAtom throws for any child unless a subclass
    // overrides this.
    return null;
  }

  /**
   * Parses the atom information.
   *
   * @param mdis The MADataInputStream to parse.
   * @return long  Decoded Atom size.
   * @throws IOException
   */
  public long parseAtom(MADataInputStream mdis) throws IOException {
    // Child headers are 8 bytes. A size of 1 adds an 8-byte 64-bit size, and a uuid type adds 16
    // bytes, for up to 32 bytes.
    long lAccSize = 0, lAccRead = 0;
    int iHdrSize = 8;

    Status.Trace("Atom.ParseAtom", "Atom type = " + m_fccAtom + ", Atom size = " + m_lAtomSize);

    // Read until size left is 0
    while (m_lSizeLeft - lAccSize > 0) {
      // Reset header size
      iHdrSize = 8;
      // Read the atom size
      long lSize = mdis.readInt();

      // Get the atom type
      FourCC fccType = mdis.readFourCC();

      // Check for extended size
      if (lSize == 1) {
        lSize = mdis.readLong();
        iHdrSize += 8;
      }

      // Check for uuid atom, extended type
      if (fccType.intValue() == CONST.ATOMTYPE_uuid) {
        mdis.skip(16);
        iHdrSize += 16;
      }

      // Accumulate atom size
      lAccSize += lSize;

      // Create the appropriate Mp4Atom
      Mp4Atom mp4a = atomDispatcher(fccType, lSize, iHdrSize);

      if (mp4a == null) {
        throw new IOException("Unable to dispatch to subatoms");
      }
      else {
        m_vctAtoms.addElement(mp4a);
      }

      // Parse the atom
      lAccRead += mp4a.parseAtom(mdis);
    }

    // Each child must report exactly its declared size, or the whole atom is rejected.
    if (lAccRead != lAccSize) {
      throw new IOException("Mismatch between read bytes (" + lAccSize + ") and parsed bytes (" +
                            lAccRead + ") in " + m_fccAtom + " atom");
    }

    // Runs only after every child has been parsed and the sizes match.
    checkMandatoryAtoms();

    return m_lAtomSize;
  }

  /**
   * Checks mandatory atoms after parsing the atom to ensure the parsed
   * atom is valid.  Should be overridden by subclasses if there are any
   * mandatory atoms.
   *
   * @throws IOException
   */
  protected void checkMandatoryAtoms() throws IOException {
  }

  /**
   * Set the current AnnotationFactory used to extract annotations in this parser
   *
   * @param annFactory   The current AnnotationFactory in use.
   */
  public void setAnnotationFactory(AnnotationFactory annFactory) {
    m_annFactory = annFactory;
  }

  /**
   * Save values into the Annotation.
   *
   * @param theAnn The passed Annotation.
   */
  public void saveIntoAnnotation(Annotation theAnn) {
    Mp4Atom mp4Temp;

    Enumeration enAtoms = m_vctAtoms.elements();
    while (enAtoms.hasMoreElements()) {
      mp4Temp = (Mp4Atom)enAtoms.nextElement();
      // The factory is passed down before each child saves, in parse order.
      mp4Temp.setAnnotationFactory(m_annFactory);
      mp4Temp.saveIntoAnnotation(theAnn);
    }
  }

  /**
    * Prints out atom information and then prints out any child atoms.
    */
  public void print() {
      // Print summary
      print("Atom Type = " + m_fccAtom + ", Atom Size = " + m_lAtomSize);

      Enumeration enAtoms = m_vctAtoms.elements();
      while (enAtoms.hasMoreElements()) {
        Mp4Atom mp4a = (Mp4Atom)enAtoms.nextElement();
        mp4a.print();
      }
  }

  /**
   * Uses the Status instance of m_sStatus to Report information messages.
   *
   * @param sNext The message to report.
   */
  protected void print(String sNext) {
    m_sStatus.Report((short)2, sNext);
  }

  protected static void DebugLog(String a_sMsg) {
  }

}
