/*
 * Reads an atom holding a version, a component type and subtype, and a component name, and exposes
 * the type and subtype through getters. ParseAtom fills all fields, and the getters return null
 * before that. SaveIntoAnnotation adds an MPEG encoding attribute when the subtype equals the MPEG
 * media constant, then saves the common attributes.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class hdlrAtom extends Atom
{
    private byte m_cVersion;
    private String m_sCompName;
    private FourCC m_fccCompType;
    private FourCC m_fccCompSubtype;

    public hdlrAtom(FourCC fccAtomType, int iAtomSize, QtParser qtp)
    {
        super(fccAtomType, iAtomSize, qtp);
    }
    public FourCC GetCompType()
    {
        return m_fccCompType;
    }
    public FourCC GetCompSubtype()
    {
        return m_fccCompSubtype;
    }
    public long ParseAtom(MADataInputStream mistr) throws IOException
    {
        mistr.startBlock(m_iSizeLeft);
        m_cVersion = mistr.readByte();
        mistr.skipBytes(3); // flags
        m_fccCompType = mistr.readFourCC();
        m_fccCompSubtype = mistr.readFourCC();
        // Twelve bytes of manufacturer, flags and flags mask are skipped unread.
        mistr.skipBytes(4); // component manufacturer
        mistr.skipBytes(4); // component flags
        mistr.skipBytes(4); // component flags mask
        // The component name is the string after the fixed fields, read up to the block end.
        m_sCompName = mistr.readPascalString();
        mistr.endBlock(this.m_fccAtom);
        return this.m_iAtomSize;
    }

    public void SaveIntoAnnotation(Annotation annot)
    {
        // Requires ParseAtom to have run, since the subtype is used here directly.
        if (m_fccCompSubtype.equals(CONST.MEDIATYPE_MPEG))
            annot.setAttribute("MEDIA_FORMAT_ENCODING", new String("MPEG"));

        super.SaveIntoAnnotation(annot);
    }
    
    /**
     * Prints the common atom data, then version, name, subtype and type.
     */
    public void Print()
    {
        super.Print();
        Print("\t Version: \t\t" + m_cVersion + "\n"
               + "\t Component Name: \t" + m_sCompName + "\n"
               + "\t Component Subtype: \t" + m_fccCompSubtype + "\n"
               + "\t Component Type: \t" + m_fccCompType + "\n");
    }
}
