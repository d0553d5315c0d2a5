/*
 * Parses the sample description table of a track, building one description object per entry whose
 * concrete class is picked by the media type given at construction. ParseAtom skips version and
 * flags, reads and bounds-checks the entry count, then lets each description constructor read its
 * own entry from the stream, in order. SaveIntoAnnotation and Print then walk the array that
 * ParseAtom built.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stsdAtom extends Atom 
{ 
	private static final int const_VersionLength = 1;
	private static final int const_FlagsLength   = 3;
	
	private int 		m_iNumEntries;
	private SampDesc 	m_sdSampDesc[];
	private FourCC		m_fccMediaType;
	
	public stsdAtom(FourCC fccType, int iSize, QtParser qtPars, FourCC fccMediaType) 
	{
		super(fccType, iSize, qtPars);
		m_fccMediaType = fccMediaType;
	}

	public long ParseAtom(MADataInputStream dis) 
		throws IOException
	{
		// skip version and flags
		dis.skipBytes(const_VersionLength+const_FlagsLength);
		int iNumEntries = dis.readInt();
		// every sample description starts with a 4-byte size field
		if(iNumEntries < 0 || iNumEntries > m_iSizeLeft / 4)
		{
			// The check runs before the array is allocated, so a negative or oversized count
			// cannot size it; for example, m_iSizeLeft of 40 allows at most 10 entries, and 11
			// throws.
			throw new IOException(
				"stsdAtom.java: Invalid number of sample descriptions ("+
				iNumEntries+")");
		}
		m_iNumEntries = iNumEntries;
		m_sdSampDesc = new SampDesc[m_iNumEntries];
		for(int i=0; i<m_iNumEntries; i++)
		{
			// Every entry of one atom goes through the same case, because the media type is fixed
			// for the whole atom.
			switch(m_fccMediaType.intValue())
			{
				case CONST.MEDIATYPE_vide:
					m_sdSampDesc[i] = new VideoSampDesc(dis);
					break;
				case CONST.MEDIATYPE_soun:
					m_sdSampDesc[i] = new SoundSampDesc(dis);
					break;
				case CONST.MEDIATYPE_text:
					m_sdSampDesc[i] = new TextSampDesc(dis);
					break;
				// An unknown type is logged and still read with the base SampDesc, so the stream
				// keeps advancing past each entry.
				default:
					DebugLog(
					"stsdAtom.java: Invalid media type"+m_fccMediaType+
					"("+m_fccMediaType.intValue()+")");
					m_sdSampDesc[i] = new SampDesc(dis);
					break;
			}
		}
		return m_iAtomSize;
	}

	public void SaveIntoAnnotation(Annotation ann)
	{
		// Before ParseAtom runs, m_iNumEntries is 0, so this loop does nothing.
		for(int i=0; i<m_iNumEntries; i++)
		{
			m_sdSampDesc[i].SaveIntoAnnotation(ann);
		}
	}

	/**
	 * Print method
	 */
	public void Print()
	{
		super.Print();
		for(int i=0; i<m_iNumEntries; i++)
		{
			Print("Printing Sample Description #"+i);
			m_sdSampDesc[i].Print();
		}
	}
}
