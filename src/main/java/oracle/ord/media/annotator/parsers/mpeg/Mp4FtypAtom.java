package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/** 
 * Class that represents the MP4 file type atom.
 *
 *
 */

public class Mp4FtypAtom extends Mp4Atom {
    private FourCC m_fccMajorBrand;

    /**
     * Constructor for the Mp4FtypAtom object
     *  
     */
    public Mp4FtypAtom(FourCC atomType, long atomSize, int parentAtomsCount,
            Mp4Parser mp4FtypParser) {
        super(atomType, atomSize, parentAtomsCount, mp4FtypParser);
    }

    /**
     * Parse the atom data.
     *  
     */
    public long parseAtom(MADataInputStream in) throws IOException {
        in.startBlock(m_lSizeLeft);
        // Only the major brand, the first four bytes, is read here.
        m_fccMajorBrand = in.readFourCC();
        in.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
     * Save the parser attributes in the annotation.
     * 
     * @param ann
     *            Annotation object
     */
    public void saveIntoAnnotation(Annotation ann) {
        // only 3GPP major brands set the file format
        String fileFormat = m_fccMajorBrand.toString();
        // Only brands starting with "3gp" in any case write attributes; e.g. brand 3gp6 gives
        // "3gp6 File Format" and code "3GP".
        if (fileFormat.toLowerCase().startsWith("3gp")) {
            ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT",
                    fileFormat + " File Format");
            ann.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE",
                    fileFormat.substring(0, 3).toUpperCase());
        }
    }

    /**
     * Prints ftyp atom.
     *  
     */
    public void print() {
        super.print();
        print("\t Major brand: \t\t" + m_fccMajorBrand + "\n");
    }

} // end of Mp4FtypAtom top-level class
