package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stscAtom extends Atom 
{
	private static final int const_VersionLength = 1;
	private static final int const_FlagsLength = 3;

	private int 	m_iNumEntries;
	private Vector 	m_vctSampleToChunkTable;
	
	public class SampleToChunkEntry
	{
		int m_iFirstChunk;
		int m_iSamplesPerChunk;
		int m_iSampleDescription;

		public SampleToChunkEntry(int iFirstChunk, int iSamplesPerChunk, int iSampleDescription)
		{
			m_iFirstChunk 			= iFirstChunk;
			m_iSamplesPerChunk 		= iSamplesPerChunk;
			m_iSampleDescription 	= iSampleDescription;
		}
		
		public int GetFirstChunk()
		{
			return m_iFirstChunk;
		}

		public int GetSamplesPerChunk()
		{
			return m_iSamplesPerChunk;
		}

		public int GetSampleDescription()
		{
			return m_iSampleDescription;
		}
	}
	
	/**
	 * Returns <code>m_vctSampleToChunkTable</code> vector
	 * @return Vector sample to chunk table vector
	 */
	public Vector GetSampleToChunkTable()
	{
		return m_vctSampleToChunkTable;
	}
	
	public stscAtom(FourCC fccType, int iSize, QtParser qtPars) 
	{
		super(fccType, iSize, qtPars);
	}

	/**
	 * Method to parse from the Input Stream.
	 */
	public long ParseAtom(MADataInputStream dis)
		throws IOException
	{
		dis.startBlock(m_iSizeLeft);
		dis.skipBytes(const_VersionLength+const_FlagsLength);
		m_iNumEntries = dis.readInt();
		m_vctSampleToChunkTable = new Vector();
		for(int i=0; i<m_iNumEntries; i++)
		{
			int iFirstChunk 		= dis.readInt();
			int iSamplesPerChunk 	= dis.readInt();
			int iSampleDescription 	= dis.readInt();
			
			SampleToChunkEntry stce = new SampleToChunkEntry(
				iFirstChunk, 
				iSamplesPerChunk, 
				iSampleDescription);
			m_vctSampleToChunkTable.addElement(stce);
		}
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	/*
	 * iRetVal[0] : ChunkNumber
	 * iRetVal[1] : Relative offset of sample at the chunk 
	 */
	public int[] GetChunkNumberFromSample(int iSampleNumber) 
	{

		// An entry covers the chunks from its first chunk up to the next entry's first chunk; the
		// last entry covers all chunks after it. iAggSampleNumbers counts the samples before stce.
		Enumeration e = m_vctSampleToChunkTable.elements();
		SampleToChunkEntry stce = null;
		int iAggSampleNumbers = 0;
		boolean bFlag = false;
		
		while((bFlag == false)&&(e.hasMoreElements()))
		{
			SampleToChunkEntry stceNext = (SampleToChunkEntry)e.nextElement();
			if(stce != null)
			{
				int iRunSamples = (stceNext.GetFirstChunk() - stce.GetFirstChunk()) * stce.GetSamplesPerChunk();
				if(iSampleNumber <= iAggSampleNumbers + iRunSamples)
					bFlag = true;
				else
					iAggSampleNumbers += iRunSamples;
			}
			if(bFlag == false)
				stce = stceNext;
		}
		int iChunkInRun = (iSampleNumber - iAggSampleNumbers - 1) / stce.GetSamplesPerChunk();
		int iRetVal[] = new int[2];
		iRetVal[0] = stce.GetFirstChunk() + iChunkInRun;
		iRetVal[1] = iAggSampleNumbers + iChunkInRun * stce.GetSamplesPerChunk();
		return iRetVal;
	}

	/**
	 * This is the print method which will print it the debug file. 
	 */
	public void Print()
	{
		super.Print();
		Print(
"+--------------------------------------------------+\n"+
"| First Chunk | Samples per Chunk | Sample Desc ID |\n"+
"+----- --------------------------------------------+");
		Enumeration e = m_vctSampleToChunkTable.elements();
		while(e.hasMoreElements())
		{
			SampleToChunkEntry stce = (SampleToChunkEntry)e.nextElement();
			Print(
				"| \t"+stce.GetFirstChunk()+"\t"+
				"| \t"+stce.GetSamplesPerChunk()+"\t"+
				"| \t"+stce.GetSampleDescription()+"\t |");
		}
		Print("+--------------------------------------------------+");
	}
}
