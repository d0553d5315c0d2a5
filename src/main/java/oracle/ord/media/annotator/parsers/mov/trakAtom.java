package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;

public class trakAtom extends Atom
{
	private udtaAtom	m_udtaAtom;
	private tkhdAtom 	m_tkhdAtom;
	private mdiaAtom 	m_mdiaAtom;
	private Vector		m_vctStbls;
	
	public trakAtom(FourCC fccType, int iSize, QtParser qtPars)
	{
		super(fccType, iSize, qtPars);
		m_vctStbls = m_qtp.getStbls();
	}

	protected Atom AtomDispatcher(FourCC fccAtomType, int iAtomSize)
	{
		switch(fccAtomType.intValue())
		{
			case 1668049264: // 'clip'
				return new clipAtom(fccAtomType, iAtomSize, m_qtp);
			case 1835297121: // 'mdia'
				m_mdiaAtom = new mdiaAtom(fccAtomType, iAtomSize, m_qtp, this); 
				return m_mdiaAtom;
			case 1953196132: // 'tkhd'
				m_tkhdAtom = new tkhdAtom(fccAtomType, iAtomSize, m_qtp);
				return m_tkhdAtom;
			case 1969517665: // 'udta'
				m_udtaAtom = new udtaAtom(fccAtomType, iAtomSize, m_qtp);
				return m_udtaAtom;
		}
		return new LeafAtom(fccAtomType, iAtomSize, m_qtp);
	}
	
	public void SaveIntoAnnotation(Annotation ann)
	{
		hdlrAtom hdlra = m_mdiaAtom.getHeaderAtom();
		
		// only media handlers ('mhlr') describe a track
		if(hdlra.GetCompType().equals(1835560050))
		{
			Annotation subAnn = null;
			String fileFormat = (String) ann.getAttribute(
					"MEDIA_SOURCE_FILE_FORMAT");
			
			switch(hdlra.GetCompSubtype().intValue())
			{
				case 1297106247: // 'MPEG'
				case 1986618469: // 'vide'
					subAnn = createSubAnnotation(ann, "VideoAnn");				
					break;
					
				 case 1751740020: // 'hint'
					ann.setAttribute("MEDIA_SOURCE_STREAMABLE", 
							"QTSS");
					break;
					
				 case 1936684398: // 'soun'
					subAnn = createSubAnnotation(ann, "AudioAnn");				
					break;
					
				 case 1952807028: // 'text'
					subAnn = createSubAnnotation(ann, "TextAnn");				
					break;					
					
				 default:
					break;
			}		
		
			if(subAnn != null)
			{
				super.SaveIntoAnnotation(subAnn);
				Object lang = subAnn.getAttribute(
							   "MEDIA_LANGUAGE");
							   	
				if(lang != null)
				{
					ann.setAttribute("MEDIA_LANGUAGE", lang);
				}
			}
		}
	}
		
	private Annotation createSubAnnotation(Annotation ann, String annTypeName)
	{
		Annotation subAnn = null;
		
		try
		{
			subAnn = m_annFactory.createAnnotationByName(annTypeName);
		}
		catch (AnnotationFactoryException afe)
		{
			m_sStatus.ReportError ((short) 0, afe);
		}
		ann.addSubAnnotation (subAnn);
		return subAnn;
	}
	
	int getTrackID()
	{
		return m_tkhdAtom.getTrackID();
	}
}
