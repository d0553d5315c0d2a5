/*
 * Models the time-to-sample table, where each entry is a run of consecutive samples that share one
 * duration. ParseAtom reads the version, the flags and a count, then (sample count, duration)
 * pairs in file order. The query methods walk these runs with 1-based sample numbers to find a
 * start time, an average duration or one sample's duration.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class sttsAtom extends Atom 
{
	// -------------- Members --------------
	private static final int flagsLength   = 3;

	// version and flags
	private byte  		m_bVersion;
	private byte 		m_iFlags[];
	
	// Number of entries in the the table
	private int 		m_iNumberOfEntries;
	// Vector holding table's entries
	public Vector 		m_vTimeToSampleTable;
	// Media Type
	public int			m_iMediaType;
	
	public class TimeToSampleEntry
	{
		public int m_iSampleCount;
		public int m_iDuration;
		
		public TimeToSampleEntry(int iSampleCount,int iDuration)
		{
			m_iSampleCount = iSampleCount;
			m_iDuration	   = iDuration;
		}
	}
	
	/**
	 * Constructor 
	 */
	public sttsAtom(FourCC fccType, int iSize, QtParser qtPars) 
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
		// Version and flags are kept in fields here, not skipped, though none of the methods shown
		// read them.
		m_bVersion = dis.readByte();
		m_iFlags   = dis.readByteArray(flagsLength);
		
		m_iNumberOfEntries  = dis.readInt();
		
		// create the Time To Sample table
		m_vTimeToSampleTable = new Vector();
		
		// read the entries
		for(int i=0; i<m_iNumberOfEntries; i++)
		{
			// read sample count and duration
			int iSampleCount = dis.readInt();
			int iDuration    = dis.readInt();
			
			TimeToSampleEntry tTse = new TimeToSampleEntry(iSampleCount, iDuration);
			m_vTimeToSampleTable.addElement(tTse);
		}
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	public void Print()
	{
		super.Print();
		Enumeration e = m_vTimeToSampleTable.elements();
		TimeToSampleEntry tse = null;
		Print(
"+---------------------------------+\n"+
"| Sample Count | Sample Durationt |\n"+
"+---------------------------------+");
		while(e.hasMoreElements())
		{
			tse = (TimeToSampleEntry)e.nextElement();
			Print("| \t"+tse.m_iSampleCount+"\t"+
			"| \t"+tse.m_iDuration+" \t |");
		}
		Print("+---------------------------------+");
	}
	
	/**
	 * The loop keeps iSampleCounter as the first sample number of the current run and iCounter as
	 * the total duration of all earlier runs. It stops at the run holding the sample. With entries
	 * (3,10),(2,20) and sample 5, the first run moves the counter to 4 and iCounter to 30, the
	 * second run matches, and the result is 30+(5-4)*20=50. A sample past the table is
	 * extrapolated with the last run's duration.
	 */
	public int GetSampleStartTime(int iSampleNumber) 
	{
		int 	iCounter 			= 0;		
		int 	iSampleCounter 		= 1;
		Enumeration e 				= m_vTimeToSampleTable.elements();
		TimeToSampleEntry tse 		= null;
		
		while(e.hasMoreElements())
		{
			tse = (TimeToSampleEntry)e.nextElement();
			if(iSampleCounter + tse.m_iSampleCount   > iSampleNumber)
			{
				break;
			}
			iSampleCounter += tse.m_iSampleCount;
			iCounter       += tse.m_iSampleCount * tse.m_iDuration;
			
		}
		return iCounter + (iSampleNumber-iSampleCounter) * tse.m_iDuration;
	}

	/**
	 * A single run returns its duration directly. Otherwise the sums are kept in long so that the
	 * products cannot overflow int, and the average is weighted by sample count and truncated:
	 * (3,10),(2,20) gives 70/5=14.
	 */
	public int GetSampleDuration()
	{
		if(m_vTimeToSampleTable.size() == 1)
		{
			return ((TimeToSampleEntry)m_vTimeToSampleTable.elementAt(0)).m_iDuration;
		}
		else
		{
			long lDuration 	= 0;
			long lSamples 	= 0;
			Enumeration e = m_vTimeToSampleTable.elements();
			TimeToSampleEntry tse = null; 
			while(e.hasMoreElements())
			{
				tse 	 = (TimeToSampleEntry)e.nextElement(); 
				lSamples+= tse.m_iSampleCount;
				lDuration+= (long)tse.m_iDuration * tse.m_iSampleCount;
			}
			return (int)(lDuration / lSamples);
		}
	}

	/**
	 * iCurrSampleNumber becomes the last sample number of each run read, and the loop stops at the
	 * first run reaching iSampleNumber. With (3,10),(2,20), sample 4 reaches 5 in the second run
	 * and returns 20. Numbers below 1 return the first run's duration, and numbers past the end
	 * return the last run's.
	 */
	public int GetSampleDuration(int iSampleNumber) 
	{
		int iCurrSampleNumber 		= 0;
		Enumeration e 				= m_vTimeToSampleTable.elements();
		TimeToSampleEntry tse 		= null;
		do
		{
			tse = (TimeToSampleEntry)e.nextElement();
			iCurrSampleNumber += tse.m_iSampleCount;
		}while((e.hasMoreElements())&&(iCurrSampleNumber < iSampleNumber));
		return tse.m_iDuration;
	}
}
