package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stcoAtom extends Atom 
{
	private static final int const_VersionLength = 1;
	private static final int const_FlagsLength   = 3;

	// Number of entries in the the table
	private int 		m_iNumberOfEntries;
	// Vector holding table's entries
	private Vector 		m_vctChunkOffsetTable;

	/**
	 * Returns <code>m_vctChunkOffsetTable</code> vector
	 * @return Vector chunk offset table vector
	 */
	public Vector GetChunkOffsetTable()
	{
		return m_vctChunkOffsetTable;
	}
	
	public stcoAtom(FourCC fccType, int iSize, QtParser qtPars) 
	{
		super(fccType, iSize, qtPars);
	}

	public long ParseAtom(MADataInputStream dis)
		throws IOException
	{
		dis.startBlock(m_iSizeLeft);
		// skip version and flags
		dis.skipBytes(const_VersionLength+const_FlagsLength);
		// get how many entries do we have
		m_iNumberOfEntries  = dis.readInt();
		
		// create the chunk-offset vector
		m_vctChunkOffsetTable = new Vector();
		
		// start filling the table
		for(int i=0; i<m_iNumberOfEntries; i++)
		{
			int iOffset = dis.readInt();
			m_vctChunkOffsetTable.addElement(new Integer(iOffset));
		}
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	public int GetChunkOffsetFromNumber(int i) 
	{
    /* 
	* TODO: If its not there. Should we throw an Exception or return ???
	*/
		return ((Integer)m_vctChunkOffsetTable.elementAt(i - 1)).intValue();

	}

	/**
	 * Print method
	 */
	public void Print()
	{
		super.Print();
		Enumeration e = m_vctChunkOffsetTable.elements();
		int iSampleNumberIdx = 1;
		Print(
"+-----------------------------+\n"+
"| Chunk Number | Chunk Offset |\n"+
"+-----------------------------+");
		while(e.hasMoreElements())
		{
			int iElem = ((Integer)e.nextElement()).intValue();
			Print("| \t"+iSampleNumberIdx+"\t"+"| \t"+iElem+"\t |");
			iSampleNumberIdx++;
		}
		Print("+-----------------------------+");
	}
}
