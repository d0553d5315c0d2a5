/*
 * Acts as the container for one track. AtomDispatcher builds a child atom for each type it meets
 * and keeps the header, media and user-data children in fields. SaveIntoAnnotation reads the
 * handler from the media child to choose a video, audio or text sub-annotation, fills it through
 * the inherited save, and copies the language up to the parent. Both SaveIntoAnnotation and
 * getTrackID depend on the matching children having been dispatched first.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.CONST;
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

	/**
	 * Types not listed here become LeafAtom. If a type appears twice, its field keeps the last
	 * instance.
	 */
	protected Atom AtomDispatcher(FourCC fccAtomType, int iAtomSize)
	{
		switch(fccAtomType.intValue())
		{
			case CONST.ATOMTYPE_clip:
				return new clipAtom(fccAtomType, iAtomSize, m_qtp);
			case CONST.ATOMTYPE_mdia:
				m_mdiaAtom = new mdiaAtom(fccAtomType, iAtomSize, m_qtp, this); 
				return m_mdiaAtom;
			case CONST.ATOMTYPE_tkhd:
				m_tkhdAtom = new tkhdAtom(fccAtomType, iAtomSize, m_qtp);
				return m_tkhdAtom;
			case CONST.ATOMTYPE_udta:
				m_udtaAtom = new udtaAtom(fccAtomType, iAtomSize, m_qtp);
				return m_udtaAtom;
		}
		return new LeafAtom(fccAtomType, iAtomSize, m_qtp);
	}
	
	public void SaveIntoAnnotation(Annotation ann)
	{
		// This needs an mdia child to have been dispatched, otherwise m_mdiaAtom is null.
		hdlrAtom hdlra = m_mdiaAtom.getHeaderAtom();
		
		// only media handlers ('mhlr') describe a track
		if(hdlra.GetCompType().equals(CONST.HDLRTYPE_mhlr))
		{
			Annotation subAnn = null;
			
			switch(hdlra.GetCompSubtype().intValue())
			{
				// MPEG falls through to the video case, so both kinds get a VideoAnn.
				case CONST.MEDIATYPE_MPEG:
				case CONST.MEDIATYPE_vide:
					subAnn = createSubAnnotation(ann, "VideoAnn");				
					break;
					
				 // Hint tracks only mark the parent as streamable. No sub-annotation is made for
				 // them, so their child atoms are not saved.
				 case CONST.MEDIATYPE_hint:
					ann.setAttribute("MEDIA_SOURCE_STREAMABLE", 
							"QTSS");
					break;
					
				 case CONST.MEDIATYPE_soun:
					subAnn = createSubAnnotation(ann, "AudioAnn");				
					break;
					
				 case CONST.MEDIATYPE_text:
					subAnn = createSubAnnotation(ann, "TextAnn");				
					break;					
					
				 default:
					break;
			}		
		
			if(subAnn != null)
			{
				// The children save into the sub-annotation, not into ann.
				super.SaveIntoAnnotation(subAnn);
				// Language is lifted from the track's sub-annotation to the parent, so a later
				// track overwrites the value set by an earlier one.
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
			// On failure the error is reported and subAnn stays null. Null is then passed on and
			// returned, so the caller skips the save.
			m_sStatus.ReportError ((short) 0, afe);
		}
		ann.addSubAnnotation (subAnn);
		return subAnn;
	}
	
	int getTrackID()
	{
		// This needs a tkhd child to have been dispatched, otherwise m_tkhdAtom is null.
		return m_tkhdAtom.getTrackID();
	}
}
