/*
 * Reads the sync-sample (key frame) table: after skipping version and flags it reads a count and
 * then that many 4-byte sample numbers, which it stores in file order. GetKeyFrameEnumeration and
 * Print both read the stored vector, so ParseAtom must run before either of them.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stssAtom extends Atom 
{
	private static final int const_iVersionLength = 1;
	private static final int const_iFlagsLength   = 3;

	// Number of entries in the the table
	private int 		m_iNumberOfEntries;
	// Vector holding table's entries
	private Vector 		m_vSynchSampleTable;

	public stssAtom(FourCC fccType, int iSize, QtParser qtPars) 
	{
		super(fccType, iSize, qtPars);
	}

	public long ParseAtom(MADataInputStream dis)
		throws IOException
	{
		dis.startBlock(m_iSizeLeft);
		dis.skipBytes(const_iVersionLength + const_iFlagsLength);
		m_iNumberOfEntries = dis.readInt();
		m_vSynchSampleTable = new Vector();
		// A zero or negative count skips this loop and leaves an empty table.
		for(int i=0; i<m_iNumberOfEntries; i++)
		{
			int iKeyFrameNumber = dis.readInt();
			m_vSynchSampleTable.addElement(new Integer(iKeyFrameNumber));			
		}
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	/** 
	 * Get methods
	 */
	public Enumeration GetKeyFrameEnumeration()
	{
		// The enumeration runs over the stored vector itself, and calling this before ParseAtom
		// throws NullPointerException.
		return m_vSynchSampleTable.elements();
	}
	
	/**
	 * Print method
	 */
	public void Print()
	{
		super.Print();
		Print(
"+--------------------------+\n"+
"| Key Frame Sample Numbers |\n"+
"+--------------------------+"); 
		Enumeration e = m_vSynchSampleTable.elements();
		while(e.hasMoreElements())
		{
			int iElem = ((Integer)e.nextElement()).intValue();
			Print("|     \t"+iElem+"\t     |");
		}
		Print("+--------------------------+");
	}	
}
