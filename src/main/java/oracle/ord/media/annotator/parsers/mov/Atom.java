package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/************************************************************************
 Atom classes:
This is the base class for all types of atoms. An atom is a
structure that defines the layout of a sequence of bytes. This base
class allows the creation of new atoms that have no specific format.

************************************************************************/
public abstract class Atom
{

   protected FourCC  m_fccAtom;   /* Type of Atom */
   protected int     m_iAtomSize; /* Size of Atom */
   protected int     m_iSizeLeft; /* Data left to be parsed */
   protected Vector    m_vctAtoms;  /* subatoms */

   protected Status m_sStatus = Status.getStatus();
   protected QtParser m_qtp;
   protected AnnotationFactory m_annFactory;

  static  protected final int ATOM_HEADER_LENGTH = 8;




   protected Atom (FourCC fccAtomT, int iAtomSizeT, QtParser qtpT)
   {
      m_fccAtom   = fccAtomT;
      m_iAtomSize = iAtomSizeT;

      m_vctAtoms = new Vector();
      /* Size left to be read is the size of the data (identified by the
         size of the atom minus the size of the atom header (FourCC+int) */
      m_iSizeLeft = m_iAtomSize - ATOM_HEADER_LENGTH;

      m_qtp=qtpT;
   }

   /**
    * Creates the subatom for the given type; container atoms override this.
    */

   protected Atom AtomDispatcher(FourCC fccAtomT, int iAtomSizeT)
   {
       return null;
   }


   /**
    * Parses information from the atom source.
    * @param madis stream that will be used by the parser
    * @return size of the parsed atom
   **/
   public long ParseAtom(MADataInputStream madis) throws IOException {

      Status.Trace("Atom.ParseAtom", "Atom type = "+ m_fccAtom + ", Atom size = "+ m_iAtomSize);

      int iBytesRead = 0;
      long lBytesParsed = 0;

      while (m_iSizeLeft - iBytesRead > 0) {

         int iAtomSize     = madis.readInt();
         FourCC  fccAtomType = madis.readFourCC();

         if (iAtomSize < ATOM_HEADER_LENGTH || iAtomSize > m_iSizeLeft - iBytesRead) {
             throw new IOException(
                     "Invalid size (" + iAtomSize + ") of " + fccAtomType +
                     " atom in " + m_fccAtom + " atom");
         }

         /* Length includes size and tag fields. */
         iBytesRead += iAtomSize;

         Atom atm = AtomDispatcher(fccAtomType, iAtomSize);
         long lBytesReadRecursively = atm.ParseAtom(madis);
         lBytesParsed += lBytesReadRecursively;


         m_vctAtoms.addElement(atm);
      }

      if(lBytesParsed != iBytesRead) {

          throw new IOException(
                  "Mismatch between read bytes (" + iBytesRead + ")" +
                  " and parsed bytes (" + lBytesParsed + ")" +
                  " in " + m_fccAtom + " atom");
      }

      return m_iAtomSize;
   }





   public static Atom CreateOuterAtom(MADataInputStream madis, QtParser qtp ) throws IOException, QtParser.ParsingSuspended, ParserException
   {
       Atom atm = null;

      int     iAtomSizeT = madis.readInt();
      FourCC  fccAtomT   = madis.readFourCC();


      switch(fccAtomT.intValue()) {

      case  CONST.ATOMTYPE_moov:     DebugLog("Created a moovAtom");     atm = new moovAtom(fccAtomT, iAtomSizeT,qtp);      break;
      case  CONST.ATOMTYPE_pnot:     DebugLog("Created a pnotAtom");     atm = new pnotAtom(fccAtomT, iAtomSizeT,qtp);      break;
      case  CONST.ATOMTYPE_mdat:     DebugLog("Created a mdatAtom");     atm = new mdatAtom(fccAtomT, iAtomSizeT,qtp);      break;
      case  CONST.ATOMTYPE_ftyp:     DebugLog("Created a ftypAtom");     atm = new ftypAtom(fccAtomT, iAtomSizeT,qtp);      break;

      case CONST.ATOMTYPE_clip:
      case CONST.ATOMTYPE_cmov:
      case CONST.ATOMTYPE_cmvd:
      case CONST.ATOMTYPE_crgn:
      case CONST.ATOMTYPE_ctab:
      case CONST.ATOMTYPE_dcom:
      case CONST.ATOMTYPE_dinf:
      case CONST.ATOMTYPE_dref:
      case CONST.ATOMTYPE_edts:
      case CONST.ATOMTYPE_free:
      case CONST.ATOMTYPE_gmhd:
      case CONST.ATOMTYPE_gmin:
      case CONST.ATOMTYPE_hdlr:
      case CONST.ATOMTYPE_imap:
      case CONST.ATOMTYPE_kmat:
      case CONST.ATOMTYPE_load:
      case CONST.ATOMTYPE_matt:
      case CONST.ATOMTYPE_mdhd:
      case CONST.ATOMTYPE_mdia:
      case CONST.ATOMTYPE_minf:
      case CONST.ATOMTYPE_mvhd:
      case CONST.ATOMTYPE_skip:
      case CONST.ATOMTYPE_smhd:
      case CONST.ATOMTYPE_stbl:
      case CONST.ATOMTYPE_stco:
      case CONST.ATOMTYPE_stsc:
      case CONST.ATOMTYPE_stsd:
      case CONST.ATOMTYPE_stsh:
      case CONST.ATOMTYPE_stss:
      case CONST.ATOMTYPE_stsz:
      case CONST.ATOMTYPE_stts:
      case CONST.ATOMTYPE_tkhd:
      case CONST.ATOMTYPE_trak:
      case CONST.ATOMTYPE_tref:
      case CONST.ATOMTYPE_udta:
      case CONST.ATOMTYPE_vmhd:
      case CONST.ATOMTYPE_wide:
          atm = new LeafAtom(fccAtomT, iAtomSizeT,qtp);
           break;

      default:
           throw new ParserException("Got invalid Qt Atom type," +

                                     "int value: <" + fccAtomT.intValue() + ">" +
                                     "char value: <" + fccAtomT.toString() + ">");

      }

      return atm;



   }


/**
 * Sets the annotation factory for this classs.
 * @param annFactory
 */
   public void setAnnotationFactory(AnnotationFactory annFactory)
   {
	m_annFactory = annFactory;
   }

/**
 * Populates given annotation with data extracted from the track.
 * This is the default implementation and should be overrided by the
 * inheriting classes in order to provide different customization.
 * @param ann annotation to be populated with parsed data
 */
  public void SaveIntoAnnotation(Annotation ann)
   {
      Enumeration e = m_vctAtoms.elements();

      while(e.hasMoreElements())
      {
         Atom atm = (Atom) e.nextElement();
         atm.setAnnotationFactory(m_annFactory);
         atm.SaveIntoAnnotation(ann);
      }

   }


   public void Print()
   {

      Print("Atom Type = " + m_fccAtom + ", Atom Size = " + m_iAtomSize);

      Enumeration e = m_vctAtoms.elements();

      while (e.hasMoreElements()){
         Atom atm = (Atom) e.nextElement();
         atm.Print();
      }


   }

   protected static void DebugLog (String sReport)
   {
   }


   protected void Print (String sReport)
   {
      m_sStatus.Report ((short) 2, sReport);
   }

}
