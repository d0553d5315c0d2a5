/*
 * Parses a track header by reading its fields in a fixed order and skipping the reserved areas and
 * the matrix by byte count. Of the parsed values, only the track ID leaves the class:
 * SaveIntoAnnotation writes it as an attribute and getTrackID hands it to the owning track atom.
 * The other fields feed only Print.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.FixedPoint32;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class tkhdAtom extends Atom 
{
	private byte 	m_cVersion;
	private Date 	m_dCreationTime;
	private Date 	m_dModificationTime;
	private int 	m_iTrackID;
	private int 	m_iDuration;
	private short 	m_sLayer;
	private short 	m_sAltGroup;
	private short 	m_sVolume;
	private FixedPoint32 m_fpTrackWidth;
	private FixedPoint32 m_fpTrackHeight;
	
	public tkhdAtom(FourCC fccType, int iSize, QtParser qtPars) 
	{
		super(fccType, iSize, qtPars);
	}

	public long ParseAtom(MADataInputStream dis) 
		throws IOException
	{
		dis.startBlock(m_iSizeLeft);
		// The reads and skips below do not branch on m_cVersion. Each one consumes bytes from the
		// stream, so reordering them or changing a skip count shifts every later field.
		m_cVersion = dis.readByte();
		// skip the flags
		dis.skipBytes(3);

		m_dCreationTime 		= dis.readDate();
		m_dModificationTime		= dis.readDate();
		m_iTrackID 				= dis.readInt();
		// skip reserved
		dis.skipBytes(4);
		m_iDuration 			= dis.readInt(); 
		// skip reserved
		dis.skipBytes(8);
		m_sLayer 				= dis.readShort();
		m_sAltGroup 			= dis.readShort();
		m_sVolume 				= dis.readShort();
		// skip reserved
		dis.skipBytes(2);
		// skip matrix
		dis.skipBytes(36);
		// Width and height follow directly after the 36-byte matrix skip.
		m_fpTrackWidth	 		= dis.readFixedPoint32();
		m_fpTrackHeight	 		= dis.readFixedPoint32();
		dis.endBlock(m_fccAtom);
		return m_iAtomSize;
	}

	public void SaveIntoAnnotation(Annotation ann) 
	{
		// A null annotation only produces a printed message, and no attribute is set.
		if(ann == null)
		{
			this.Print("Annotation is null");
			return;
		}
		ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));
	}

	/**
	 * Print method
	 */
	public void Print() 
	{
		super.Print();		
		Print("\t Version: \t\t"+m_cVersion+"\n" +
			  "\t Creation Time: \t"+m_dCreationTime+"\n"+
			  "\t Modification Time: \t"+m_dModificationTime+"\n"+
			  "\t Track ID: \t\t"+m_iTrackID+"\n"+
			  "\t Duration: \t\t"+m_iDuration+"\n"+
			  "\t Layer: \t\t"+m_sLayer+"\n"+
			  "\t Alternate Group: \t"+m_sAltGroup+"\n"+
			  "\t Volume: \t\t"+m_sVolume+"\n"+
			  "\t Track Width: \t\t"+m_fpTrackWidth+"\n"+
			  "\t Track Height: \t\t"+m_fpTrackHeight);
	}

	/**
	 * Package-private, so that trakAtom can read the ID.
	 */
	int getTrackID()
	{
		return m_iTrackID;
	}	
}
