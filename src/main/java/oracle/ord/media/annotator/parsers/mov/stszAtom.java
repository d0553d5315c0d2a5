package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class stszAtom extends Atom 
{
	private static final int const_iVersionLength   = 1;
	private static final int const_iFlagsLength     = 3;
	private static final int const_iSampleSizeLength= 4;

	private byte 	m_bVersion;
	private byte 	m_iFlags[];
	private int 	m_iSampleSize;
	/* 
	* if there are no samples with the same size in our track, 
	* then we will set `m_iNumberOfEntries' and `m_vSampleSizeTable'
	* members
	*/
	public int 		m_iNumberOfEntries;
	public Vector 	m_vSampleSizeTable;
	
	public stszAtom(FourCC fccType, int iSize, QtParser qtPars) 
	{
		super(fccType, iSize, qtPars);
	}

	public long ParseAtom(MADataInputStream dis)
		throws IOException
	{
		dis.startBlock(m_iSizeLeft);
		dis.skipBytes(const_iVersionLength + const_iFlagsLength);
		
		m_iSampleSize = dis.readInt();
		
		if(m_iSampleSize != 0)
		{
			// skip the rest of the atom
			int i = m_iSizeLeft - 1 - const_iFlagsLength 
						- const_iSampleSizeLength;
			if(i > 0)
			{
				dis.skipBytes(i);
			}			
		}
		else
		{
			m_iNumberOfEntries 	= dis.readInt(); 
			m_vSampleSizeTable 	= new Vector();
			
			for(int i=0; i<m_iNumberOfEntries; i++)
			{
				// read the sample size;
				int iSampleSize = dis.readInt();
				m_vSampleSizeTable.addElement(new Integer(iSampleSize));
			}
		}
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	public int GetSampleSizeFromNumber(int iSampleNumber) 
	{
		/* 
		* If m_iSampleSize is not 0, then this means
		* that all the samples are with same size 
		*/
		if(m_iSampleSize != 0)
		{
			return m_iSampleSize;
		}
		else
		{
			return ((Integer)m_vSampleSizeTable.elementAt(iSampleNumber-1)).intValue();			
		}
	}

	/** 
	 * Print method
	 */
	public void Print() 
	{
		super.Print();

		if(m_iSampleSize != 0)
		{
			Print("+---------------------------------+\n"+
				  "| All Samples have size = "+m_iSampleSize+" bytes |\n" +
				  "+---------------------------------+");
		}
		else
		{
			Enumeration e = m_vSampleSizeTable.elements();
			int iSampleNumberIdx = 1;
			Print(
"+-----------------------------+\n"+
"| Sample Number | Sample Size |\n"+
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
}
