/*
 * Parses the file type atom described by the class documentation and uses its brands to mark the
 * annotation as a QuickTime file. ParseAtom must run before SaveIntoAnnotation, which reads the
 * brand fields it fills.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * File type atom: a major brand, a minor version and the list of
 * compatible brands.
 */

public class ftypAtom extends Atom
{
    private FourCC m_major_brand;
    private int m_minor_version;
    private FourCC[] m_compatible_brands;

    public ftypAtom(FourCC fccAtomType, int iSize, QtParser qtp)
    {
        super(fccAtomType, iSize, qtp);
    }

    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        mistr.startBlock(m_iSizeLeft);
        m_major_brand = mistr.readFourCC();
        m_minor_version = mistr.readInt();
        // After the 8-byte header, major brand and minor version (16 bytes), each four bytes is
        // one compatible brand, so an atom of 32 bytes holds 4.
        int size = (m_iAtomSize-16)/4;
        m_compatible_brands = new FourCC[size];
        for (int i=0; i<size; i++)
            m_compatible_brands[i] = mistr.readFourCC();
        mistr.endBlock(this.m_fccAtom);
        return this.m_iAtomSize;
    }

    public void SaveIntoAnnotation(Annotation annot)
    {
        // The format attributes are set only when the QuickTime brand is the major brand and also
        // one of the compatible brands. The loop stops at the first match.
        if (m_major_brand.intValue() == CONST.QT_MAJOR_BRAND) // qt
        {
           for (int i=0; i<m_compatible_brands.length; i++)
           {
               if (m_compatible_brands[i].intValue()  ==  CONST.QT_MAJOR_BRAND)
               {
                   annot.setAttribute("MEDIA_SOURCE_FILE_FORMAT", 
                                       "QuickTime File Format");
                   annot.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE",
                                      "MOOV");
                    break;  
               }
           }
        }
        // The common attributes are saved in every case, after the brand check.
        super.SaveIntoAnnotation(annot);
    }

}
