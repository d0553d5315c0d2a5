package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/** 
 * Descriptor is the base class of all MPeg-4 descriptors. This class providesthe generic implementation.
 * 
 */
public abstract class Mp4Descriptor {

    protected int m_iDescTag;
    protected int m_iDescSize;
    /**
     * Starts equal to the declared size; subclasses decrease it as they consume payload.
     */
    protected int m_iSizeLeft;
    /**
     * Child descriptors in parse order; saveIntoAnnotation and print visit them in that order.
     */
    protected Vector m_vctDescs;
    protected Status m_sStatus = Status.getStatus();
    protected Mp4Parser m_mp4p;
    protected AnnotationFactory m_annFactory;

    /**
     * Constructor for the Mp4Descriptor object
     * 
     * @param iTag
     *            Tag of the descriptor
     * @param iSize
     *            Size of the descriptor
     * @param mp4Parser
     *            Parser to manage the parsing activities
     */
    protected Mp4Descriptor(int iTag, int iSize, Mp4Parser mp4Parser) {
        m_iDescTag = iTag;
        m_vctDescs = new Vector();
        m_mp4p = mp4Parser;
        m_iDescSize = iSize;
        m_iSizeLeft = iSize;
    }

    /**
     * Descriptor dispatcher
     * 
     * @param iTag
     *            Tag of the subdescriptor
     * @param iSize
     *            Size of the subdescriptor
     * @return Descriptor object for the tag
     */
    protected Mp4Descriptor descDispatcher(int iTag, int iSize) {
        // Subclasses calling parseSubDescriptors must override this to return a descriptor for
        // every tag, since the result is used without a null check.
        return null;
    }

    /**
     * Parse the descriptor data.
     * 
     * @param in
     *            Stream to read the descriptor from
     * @return Number of bytes of the descriptor
     * @throws IOException
     *             On read errors
     */
    public long parseDescriptor(MADataInputStream in) throws IOException {
        return 0;
    }

    /**
     * Handle subdescriptor
     * 
     * @param in
     *            Stream to read the subdescriptor from
     * @return Number of bytes read, header included
     * @throws IOException
     *             On read errors
     */
    protected long parseSubDescriptors(MADataInputStream in)
            throws IOException {
        int iTag = 0;
        int iSize = 0;
        int iHeaderLength = 0;

        iTag = in.readByte() & 0xff;
        iHeaderLength++;

        // size is coded in 7-bit groups; the high bit flags a following byte
        int iMore = 0;
        // The size comes in 7-bit groups, most significant first, while the high bit is set; e.g.
        // 0x81 0x10 give (1 << 7) | 0x10 = 144.
        do {
            int iTemp = in.readByte();
            iHeaderLength++;
            if ((iTemp & 0x80) != 0)
                iMore = 1;
            else
                iMore = 0;
            iSize = (iSize << 7) | (iTemp & 0x7f);
        } while (iMore != 0);

        Mp4Descriptor child = descDispatcher(iTag, iSize);
        // The child is added before parsing, so it stays listed even if its parse throws.
        m_vctDescs.addElement(child);

        long lSizeRead = child.parseDescriptor(in);
        // Includes the tag and size bytes, so callers can subtract it directly from their
        // remaining size.
        return iHeaderLength + lSizeRead;
    }

    /**
     * Set the annotation factory.
     * 
     * @param annFactory
     *            Annotation factory object
     */
    public void setAnnotationFactory(AnnotationFactory annFactory) {
        m_annFactory = annFactory;
    }

    /**
     * Saves the attributes of the object in annotation
     * 
     * @param ann
     *            Annotation object
     */
    public void saveIntoAnnotation(Annotation ann) {
        // Save attributes of all subdescriptors.
        Enumeration enumer = m_vctDescs.elements();
        while (enumer.hasMoreElements()) {
            Mp4Descriptor child = (Mp4Descriptor) enumer.nextElement();
            // The factory is handed down before each child saves.
            child.setAnnotationFactory(m_annFactory);
            child.saveIntoAnnotation(ann);
        }
    }

    /**
     * Print info of the descriptor
     */
    public void print() {
        print("Object Descriptor Type = " + m_iDescTag + ", "
                + "Object Descriptor Size = " + m_iDescSize);

        Enumeration enumer = m_vctDescs.elements();
        while (enumer.hasMoreElements()) {
            Mp4Descriptor child = (Mp4Descriptor) enumer.nextElement();
            child.print();
        }
    }

    /**
     * Prints message at the appropriate trace level.
     * 
     * @param sText
     *            Message to be printed
     */
    protected void print(String sText) {
        m_sStatus.Report((short) 2, sText);
    }

    protected static void debugLog(String sMsg) {
    }

    ;

} // end of Mp4Descriptor class
