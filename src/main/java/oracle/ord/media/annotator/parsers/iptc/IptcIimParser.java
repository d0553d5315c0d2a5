/*
 * Reads the IPTC IIM datasets of record 2 from the inherited input stream and writes each
 * recognised value into an Annotation as a String, Long, Character or Date attribute. parse sets
 * big-endian order and runs iptciimClassify. That method scans to the first 0x1c marker, then
 * loops: it checks the record byte and reads the dataset number, and doTagSwitcher either skips an
 * unknown dataset or decodes a known one through the tag table and the assign methods. The tag
 * table built in the constructor is shared state: each entry's count grows as datasets are read,
 * and the counts are checked afterwards against the mandatory, repeatable and associated-tag
 * rules. setAnnotation must be called before parse, and the stream must be set, since decoding
 * writes into the annotation and every read uses the stream.
 */
package oracle.ord.media.annotator.parsers.iptc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*
   DESCRIPTION
	This class provides parsing for the IPTC IIM4 tag format.
*/

public class IptcIimParser extends Parser
{
	/**
	 * Every IIM dataset begins with this marker byte, followed by the record number, the dataset
	 * number and the length field.
	 */
	private final static byte MS_Y_TAG_MARKER = 0x1c;
	/**
	 * Only record 2 datasets are handled; any other record number ends iptciimClassify as a
	 * failure.
	 */
	private final static byte MS_Y_REC_NUMBER = 0x02;
	/**
	 * Dataset numbers within record 2, used as keys of m_htTagLookup; doTagSwitcher skips any
	 * number without an entry.
	 */
	private final static int MS_I_RECORD_VERSION = 0;
    private final static int MS_I_OBJECT_NAME = 5;
	private final static int MS_I_KEYWORDS = 25;
	private final static int MS_I_SPECIAL_INSTRUCTION = 40;
	private final static int MS_I_ACTION_ADVISED = 42;
	private final static int MS_I_CREATION_DATE = 55;
	private final static int MS_I_CREATION_TIME = 60;
	private final static int MS_I_DIGITAL_CREATION_DATE = 62;
	private final static int MS_I_DIGITAL_CREATION_TIME = 63;
	private final static int MS_I_ORIGINATING_PROG = 65;
	private final static int MS_I_PROGRAM_VERSION = 70;
	private final static int MS_I_OBJECT_CYCLE = 75;
	private final static int MS_I_BYLINE = 80;
	private final static int MS_I_BYLINE_TITLE = 85;
	private final static int MS_I_CITY = 90;
	private final static int MS_I_SUB_LOCATION = 92;
	private final static int MS_I_PROVINCE_STATE = 95;
	private final static int MS_I_COUNTRY_CODE = 100;
	private final static int MS_I_LOCATION_NAME = 101;
	private final static int MS_I_TRANSMISSION_REF = 103;
	private final static int MS_I_HEADLINE = 105;
	private final static int MS_I_CREDIT = 110;
	private final static int MS_I_SOURCE = 115;
	private final static int MS_I_COPYRIGHT = 116;
	private final static int MS_I_CONTACT	=	118;
	private final static int MS_I_CAPTION=120;
	private final static int MS_I_WRITER = 122;
	private final static int MS_I_IMAGE_TYPE = 130;
	private final static int MS_I_LANGUAGE = 135;
	//Note: we will skip over 137, 140, 150 and 200

	// data types
	private final static int MS_I_STRING_TYPE	= 0;
	/**
	 * Decoding kinds stored in each tag entry, together with MS_I_STRING_TYPE above;
	 * assignIptciimValue picks the assign method by these and treats any other value as a string.
	 */
	private final static int MS_I_INT_TYPE = 1;
	private final static int MS_I_CHAR_TYPE = 2;
	private final static int MS_I_DATE_TYPE = 3;
	private final static int MS_I_TIME_TYPE = 4;

	/**
	 * Results of lookForFirstByte and assertFirstByte: keep looping, stop with success, or stop
	 * with failure.
	 */
	private final static int MS_I_CONTINUE = 0;
	private final static int MS_I_STOP_SUCC = 1;
	private final static int MS_I_STOP_FAIL = 2;

	/**
	 * Receives every decoded value; it is set only by setAnnotation and must be non-null before
	 * parse, because the assign methods read and write it.
	 */
	private Annotation m_iptciimAnn;
	//Data structure to match the tag values with the annotation attributes.
	Hashtable m_htTagLookup;
	/**
	 * True means the last parse failed; it starts true and parse replaces it with the result of
	 * iptciimClassify.
	 */
	public boolean m_bIsFailed ;

	public IptcIimParser()
	{
		//Unify common attributes with other metadata elements.
		m_bIsFailed		=	true;
		m_htTagLookup     = null;
		m_htTagLookup	=	new Hashtable();
		m_clsTagEntry temp;

		// The arguments are attribute name, mandatory, repeatable, maximum size in bytes, data
		// type and starting count; this is the only entry marked mandatory.
		temp		=	new m_clsTagEntry("IIM_RECORD_VERSION",	true,	false,	2,	MS_I_INT_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_RECORD_VERSION), temp);

        temp        =   new m_clsTagEntry("IIM_OBJECT_NAME", false,  false,  64,    MS_I_STRING_TYPE, 0);
        m_htTagLookup.put(new Integer(MS_I_OBJECT_NAME), temp);


		temp		=	new m_clsTagEntry("IIM_KEYWORDS", false,	false,	256,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_KEYWORDS), temp);

		temp		=	new m_clsTagEntry("IIM_SPECIAL_INSTRUCTION", false,	false,	256,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_SPECIAL_INSTRUCTION), temp);
		
		temp		=	new m_clsTagEntry("IIM_ACTION_ADVISED", false,	false,	2,	MS_I_INT_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_ACTION_ADVISED), temp);
		
		temp		=	new m_clsTagEntry("IIM_CREATION_DATE", false,	false,	8,	MS_I_DATE_TYPE,	0);
		m_htTagLookup.put(new Integer(MS_I_CREATION_DATE), temp);
		
		// The time entry reuses the date entry's attribute name, so assignDateValue and
		// assignTimeValue merge both parts into one Date, whichever dataset arrives first; the
		// digital creation pair below does the same.
		temp		=	new m_clsTagEntry("IIM_CREATION_DATE", false,	false,	11,	MS_I_TIME_TYPE,	0);
		m_htTagLookup.put(new Integer(MS_I_CREATION_TIME), temp);

		temp		=	new m_clsTagEntry("IIM_DIGITAL_CREATION_DATE", false,	false,	8,	MS_I_DATE_TYPE,	0);
		m_htTagLookup.put(new Integer(MS_I_DIGITAL_CREATION_DATE), temp);

		temp		=	new m_clsTagEntry("IIM_DIGITAL_CREATION_DATE", false,	false,	11,	MS_I_TIME_TYPE,	0);
		m_htTagLookup.put(new Integer(MS_I_DIGITAL_CREATION_TIME), temp);

		temp		=	new m_clsTagEntry("IIM_ORIGINATING_PROG", false,	false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_ORIGINATING_PROG), temp);

		temp		=	new m_clsTagEntry("IIM_PROGRAM_VERSION", false,	false,	10,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_PROGRAM_VERSION), temp);
		
		temp		=	new m_clsTagEntry("IIM_OBJECT_CYCLE", false,	false,	1,	MS_I_CHAR_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_OBJECT_CYCLE), temp);

		// Byline, byline title, contact and writer are the only entries marked repeatable;
		// assertMandatoryRestrictions traces any other entry seen more than once.
		temp		=	new m_clsTagEntry("IIM_BYLINE", false,	true,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_BYLINE), temp);

		temp		=	new m_clsTagEntry("IIM_BYLINE_TITLE", false,	true,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_BYLINE_TITLE), temp);

		temp		=	new m_clsTagEntry("IIM_CITY", false,			false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_CITY), temp);

		temp		=	new m_clsTagEntry("IIM_SUB_LOCATION", false,	false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_SUB_LOCATION), temp);

		temp		=	new m_clsTagEntry("IIM_PROVINCE_STATE", false,	false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_PROVINCE_STATE), temp);

		temp		=	new m_clsTagEntry("IIM_COUNTRY_CODE", false,	false,	3,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_COUNTRY_CODE), temp);
		
		temp		=	new m_clsTagEntry("IIM_LOCATION_NAME", false,	 false,	 64,	 MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_LOCATION_NAME), temp);

        temp        =   new m_clsTagEntry("IIM_TRANSMISSION_REF", false,     false,   32,  MS_I_STRING_TYPE, 0);
        m_htTagLookup.put(new Integer(MS_I_TRANSMISSION_REF), temp);

		temp		=	new m_clsTagEntry("IIM_HEADLINE", false,		false,	256,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_HEADLINE), temp);

		temp		=	new m_clsTagEntry("IIM_CREDIT", false,	false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_CREDIT), temp);

		temp		=	new m_clsTagEntry("IIM_SOURCE", false,			false,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_SOURCE), temp);
		
		temp		=	new m_clsTagEntry("IIM_COPYRIGHT", false,		false,	128,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_COPYRIGHT), temp);
		
		temp		=	new m_clsTagEntry("IIM_CONTACT", false,			true,	128,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_CONTACT), temp);

		temp		=	new m_clsTagEntry("IIM_CAPTION", false,			false,	2000,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_CAPTION), temp);
		
		temp		=	new m_clsTagEntry("IIM_WRITER", false,			true,	32,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_WRITER), temp);

		temp		=	new m_clsTagEntry("IIM_IMAGE_TYPE", false,		false,	2,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_IMAGE_TYPE), temp);
		
		temp		=	new m_clsTagEntry("IIM_LANGUAGE", false,		false,	3,	MS_I_STRING_TYPE, 0);
		m_htTagLookup.put(new Integer(MS_I_LANGUAGE), temp);
	}

	/**
	 * The same annotation collects values across all datasets, and string values already present
	 * in it are appended to.
	 */
	public void setAnnotation(Annotation ann)
       {
        m_iptciimAnn    =   ann;
       }

   private long
   assertedSkipBytes(long lCount) throws ParserException
   {
       try
       {
           if (lCount < 0L)
               throw new ParserException("In assertedSkipBytes: wrong intention to skip negative number of bytes.");

           // Returns the count reported by the stream's skipBytes; an end of stream during the
           // skip becomes a ParserException.
           return m_madisResource.skipBytes(lCount);
       }
       catch (EOFException eofexception)
       {
           throw new ParserException("Encounter the end of file beyond expectation in assertedSkipBytes. ", eofexception);
       }
       catch (IOException ioexception)
       {
           throw new ParserException("IOException raised while reading an array of bytes.", ioexception);
       }
   }

   private int
   assertedReadBytes(byte abBuffer[], int iOffset, int iLength) throws ParserException
   {
       try
       {
           if (iLength < 0)
               throw new ParserException("In assertedReadBytes: faultly intended to skip negative number of bytes.");

           int iTotalRead = 0;

           // A single read may return fewer bytes than asked for, so this loops until iLength
           // bytes are in. A negative return means the stream ended early.
           while (iTotalRead < iLength)
           {
               int iRead = m_madisResource.read(abBuffer, iOffset + iTotalRead, iLength - iTotalRead);

               if (iRead < 0)
                   throw new ParserException("Encounter the enf of file beyond expectation in assertedReadBytes. ");

               iTotalRead += iRead;
           }

           // With iLength zero nothing is read and 0 is returned.
           return iTotalRead;
       }
       catch (IOException ioexception)
       {
           throw new ParserException("IOException raised while reading an array of bytes.", ioexception);
       }
   }

	/**
	 * Decodes an IIM length field. If the top bit of the first byte is clear, the two bytes hold
	 * the data length directly, so 00 0A gives 10. If the top bit is set, the low 15 bits give how
	 * many following bytes hold the length, so 80 04 00 01 00 00 reads four bytes and gives 65536.
	 */
	private long getDataFieldLength() throws ParserException
	{
		try
		{
			long iLength;
			int iZeroMSB, iDataLength;
	
			// The first byte is only peeked, so the following readShort sees both length bytes
			// again; mark(2) keeps the reset valid.
			m_madisResource.mark(2);

			iZeroMSB = m_madisResource.readUnsignedByte();

			m_madisResource.reset();

			if (iZeroMSB >> 7 == 0)
				iZeroMSB = 1;
			else
				iZeroMSB = 0;

			if (iZeroMSB == 1)
				iLength		 = 0x7fff & m_madisResource.readShort();
			else
			{
				iDataLength = 0x7fff & m_madisResource.readShort();

				// A long holds at most eight bytes, so a larger byte count cannot be represented.
				if (iDataLength > 8)
					throw new ParserException("The number of bytes to represent the length of the data stream never exceeds 8.");

				iLength = 0;
			
				for (int ieachbyte = 0; ieachbyte < iDataLength; ieachbyte++)
			        iLength = (iLength <<  8 | (0xff &m_madisResource.readUnsignedByte()));

				// Eight length bytes with the top bit set overflow into a negative long, which is
				// rejected here.
				if (iLength < 0)
					throw new ParserException("The number of bytes of the data stream is negative: " + iLength );
			}

			return iLength;
		}
		catch (EOFException eofexception)
		{
			throw new ParserException(	"Encounter a unexpected eof in an IPTCIIM4 " +
										"stream in skipRecord().");
		}
		catch (IOException ioexception)
		{
			throw new ParserException(	"IOException raised while reading the " +
										"first two bytes from input stream",
										ioexception);
		}
	}

	/**
	 * Consumes a dataset's length field and its data; doTagSwitcher uses it for dataset numbers
	 * that have no tag entry.
	 */
	private void skipRecord() throws ParserException
	{
		long rDataLength;

		rDataLength = getDataFieldLength();

		assertedSkipBytes(rDataLength);
	}

	/**
	 * Decodes with the stream's encoding. An oversize value is only traced and is still stored in
	 * full.
	 */
	private void assignStringValue(m_clsTagEntry data, byte value[])
	{
		if (value.length > data.iMaxSize)
		{
			m_sStatus.Trace(	data.szAnnAttribute +
								"'s data stream is too big: " +
								value.length + " bytes.");
		}

		String szResult = m_madisResource.createStringWithStreamEncoding(value);

		String szOriginal = (String)m_iptciimAnn.getAttribute(data.szAnnAttribute);

		// Repeated values are appended, separated by a space.
        if (szResult != null){
			// For example, keyword datasets "sea" then "sky" give the attribute "sea sky"; a null
			// decode result leaves the attribute untouched.
			if (szOriginal == null)
                m_iptciimAnn.setAttribute(data.szAnnAttribute, szResult);
			else
                m_iptciimAnn.setAttribute(data.szAnnAttribute, szOriginal + " " + szResult); }
	}

	/**
	 * Reads the bytes as a big-endian unsigned number, so 00 04 gives 4 and 01 00 gives 256. An
	 * empty value sets nothing.
	 */
	private void assignIntValue(m_clsTagEntry data, byte value[])
	{
		long iResult = 0;

		for (int i = 0; i < value.length; i++)
		    iResult = (iResult << 8) | (0xff & value[i]);

		if (value.length > 0)
	        m_iptciimAnn.setAttribute(data.szAnnAttribute, new Long(iResult));
	}

	/**
	 * Any length other than one byte is traced, and the first byte is stored as a character in the
	 * range 0 to 255.
	 */
	private void assignCharValue(m_clsTagEntry data, byte value[])
	{
		char cResult;

		if (value.length != 1)
		{
			m_sStatus.Trace(	data.szAnnAttribute + "'s data stream is not of 1 " +
								"byte as expected, instread " + value.length +
								" bytes.");
		}

	    cResult = (char)(value[0] & 0xFF);

	    m_iptciimAnn.setAttribute(data.szAnnAttribute, new Character(cResult));
	}

	/**
     ** Parses an IIM4 CCYYMMDD date, keeping any time already stored.
	 **/
	private void assignDateValue(m_clsTagEntry data, byte value[])
	{
		// A value longer than eight bytes is traced, and only its first eight bytes are read.
		if (value.length != 8)
		{
			m_sStatus.Trace(	data.szAnnAttribute + "'s data stream is not of 8 " +
								"bytes as expected, instead " + value.length + " " +
								"bytes.");
			// Too short to hold the date: no date is set.
			if (value.length < 8)
				return;
		}

		int year, month, day;
	
		// Characters 0-3 are the year, 4-5 the month and 6-7 the day; a non-digit makes the
		// Integer constructor throw NumberFormatException, which propagates.
		year = new Integer(m_madisResource.createStringWithStreamEncoding(value, 0, 4)).intValue();

		month = new Integer(m_madisResource.createStringWithStreamEncoding(value, 4, 2)).intValue();

		day = new Integer(m_madisResource.createStringWithStreamEncoding(value, 6, 2)).intValue();
	
		Calendar calendar = Calendar.getInstance();
	
		// Calendar months count from zero, hence month - 1; the time starts at midnight in the
		// default zone.
		calendar.set(year, month - 1, day, 0, 0, 0);

		// The shared attribute already holds a Date when the matching time dataset came first.
		Date TimePart = (Date)m_iptciimAnn.getAttribute(data.szAnnAttribute);

		/*
		   If the time is set in an earlier time, we need to retain the time part
		   before setting the day.
		*/
		if (TimePart != null)
		{
			Calendar tmp = Calendar.getInstance();

			tmp.setTime(TimePart);

			int hour, min, sec;

			hour = tmp.get(Calendar.HOUR_OF_DAY);
			min = tmp.get(Calendar.MINUTE);
			sec = tmp.get(Calendar.SECOND);

			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, sec);
		}
       	// Setting replaces the stored value, so a later date dataset overrides the day of an
       	// earlier one.
       	m_iptciimAnn.setAttribute(data.szAnnAttribute, calendar.getTime());
    }
   
	/**
	 * Parses HHMMSS+HHMM or HHMMSS-HHMM, so 143000+0200 gives 14:30:00 with a +2 hour offset. If a
	 * date is already stored, its year, month and day are copied in; otherwise the date fields are
	 * those produced by set(0, 0, 0, ...).
	 */
	private void assignTimeValue(m_clsTagEntry data, byte value[]) throws ParserException
    {
		if (value.length != 11)
			m_sStatus.Trace(	data.szAnnAttribute + "'s data stream is not of 11 " +
								"bytes as expected, instead " + value.length +
								" bytes.");

		int hour, minute, second;

		// Characters 0-1, 2-3 and 4-5 give the hour, minute and second.
		hour = new Integer(m_madisResource.createStringWithStreamEncoding(value,
										0,	2)).intValue();

		minute = new Integer(m_madisResource.createStringWithStreamEncoding(value,
										2,	2)).intValue();

		second = new Integer(m_madisResource.createStringWithStreamEncoding(value, 
										4,	2)).intValue();

		int iOffsetDir;

		// Without the zone part the time is taken as UTC.
		if (value.length < 11)
			iOffsetDir = 0;
		else if (value[6] == '+')
			iOffsetDir = 1;
		else if (value[6] == '-')
			iOffsetDir = -1;
		else
		{
			// Any other character in the seventh position stops the whole parse, because this
			// exception propagates through iptciimClassify to parse.
			throw new ParserException(	"While parsing " + data.szAnnAttribute +
										", we expect the format as HHMMSS+/-HHMM, " +
										"where the 7'th element is either + or -.");
		}

		int iOffsetHour = 0, iOffsetMinute = 0;

		if (iOffsetDir != 0)
		{
		// Characters 7-8 and 9-10 give the offset hours and minutes.
		iOffsetHour = new Integer(m_madisResource.createStringWithStreamEncoding(value,
										7, 2)).intValue();

		iOffsetMinute = new Integer(m_madisResource.createStringWithStreamEncoding(value,
										9, 2)).intValue();
		}

		TimeZone UTCZone = TimeZone.getTimeZone("GMT");

		// For +0200 this is 1 * (3600 * 2 + 0) * 1000 = 7200000 ms; without a zone part it stays
		// 0, which is GMT.
		UTCZone.setRawOffset(iOffsetDir *
				     (3600 * iOffsetHour + 60 * iOffsetMinute) * 1000);

		// The calendar reads the hour, minute and second in the parsed zone, so the stored Date is
		// the matching instant.
		Calendar cldrTime = Calendar.getInstance(UTCZone);

		cldrTime.set(0, 0, 0, hour, minute, second);

		Date DatePart = (Date)m_iptciimAnn.getAttribute(data.szAnnAttribute);

		if (DatePart == null)
		{
			m_iptciimAnn.setAttribute(data.szAnnAttribute,
				cldrTime.getTime());

			return;
		}

		// The stored date is split with a default-zone calendar, and its fields are copied into
		// the offset-zone calendar, keeping the parsed time of day.
		Calendar DateCalendar = Calendar.getInstance();

		DateCalendar.setTime(DatePart);

		int year, month, day;

		year = DateCalendar.get(Calendar.YEAR);
		month = DateCalendar.get(Calendar.MONTH);
		day = DateCalendar.get(Calendar.DATE);

		cldrTime.set(Calendar.YEAR, year);
		cldrTime.set(Calendar.MONTH, month);
		cldrTime.set(Calendar.DATE, day);

       	m_iptciimAnn.setAttribute(data.szAnnAttribute, cldrTime.getTime());
   }

	/**
	 * Dispatches on the entry's data type; an unknown type decodes as a string.
	 */
	private void assignIptciimValue(m_clsTagEntry data, byte value[]) 
				throws ParserException
	{
		switch (data.iDataType)
		{
			case MS_I_STRING_TYPE:
				assignStringValue(data, value);
				break;
			case MS_I_INT_TYPE:
				assignIntValue(data, value);
				break;
			case MS_I_CHAR_TYPE:
				assignCharValue(data, value);
				break;
			case MS_I_DATE_TYPE:
				assignDateValue(data, value);
				break;
			case MS_I_TIME_TYPE:
				assignTimeValue(data, value);
				break;
			default:
				assignStringValue(data, value);
				break;
		}
	}

	/**
	  * Did the stream "hack" us into a rec2:120 record way past caption length.
	  **/
	private boolean isCaptionHacked(int recordLength) throws ParserException {
		// Peeks past the declared length: mark(recordLength + 1) keeps the reset valid after
		// skipping the data and reading one more byte. If that byte is 0x1c, the length ends at a
		// dataset boundary, and false is returned with the stream back at the data start.
		int aByte = 0;
		boolean bRet = false;
		try {
			m_madisResource.mark(recordLength + 1);
			// An end of stream during this skip, or at the byte after it, surfaces as a
			// ParserException.
			assertedSkipBytes((long)recordLength);
			aByte	=	m_madisResource.readUnsignedByte();
			m_madisResource.reset();
		} catch (IOException ioe) {
            throw new ParserException("IOException raised while reading an array of bytes.", ioe);
		}

		// Otherwise the declared length is rejected. The stream advances from the data start one
		// byte at a time, marking before each read, and is reset so it rests just before the next
		// 0x1c, which assertFirstByte then consumes. If the stream ends first, it is left at its
		// end.
		if (aByte !=  MS_Y_TAG_MARKER) {
			bRet = true;
			try {
				do {
					m_madisResource.mark(1);
					aByte =  m_madisResource.readUnsignedByte();
				} while (aByte != MS_Y_TAG_MARKER);

				m_madisResource.reset();
			} catch (EOFException eofe) {
				// The rest of the stream is of reportable size.	
			} 	catch (IOException ioe) {
				throw new ParserException("IOException raised while reading an array of bytes.", ioe);
			}
		}
		return bRet;
	}

	/**
	 * Reads exactly iLength bytes in chunks of at most 8192, so memory grows with the bytes
	 * actually read rather than the declared length; for example, 20000 is read as 8192, 8192 and
	 * 3616. Zero yields an empty array.
	 */
	private byte[] readDataField(int iLength) throws ParserException {
		int iChunkSize = Math.min(iLength, 8192);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(iChunkSize);
		byte chunk[] = new byte[iChunkSize];
		int iRemaining = iLength;
		while (iRemaining > 0) {
			int iChunk = Math.min(iRemaining, chunk.length);
			assertedReadBytes(chunk, 0, iChunk);
			baos.write(chunk, 0, iChunk);
			iRemaining -= iChunk;
		}
		return baos.toByteArray();
	}

	/**
	 * Reads and decodes one dataset's data, then counts it in the tag entry for the later
	 * restriction checks.
	 */
	private void setIptciimAttribute(int recordNumber, m_clsTagEntry data, long rDataLength) 
				throws ParserException {

		// The length must fit an int because the data is buffered in a byte array.
		if (rDataLength < 0 || rDataLength > Integer.MAX_VALUE)
			throw new ParserException("The data field of record 2:" + recordNumber +
										" has an unsupported length: " + rDataLength + " bytes.");

		int iLength = (int) rDataLength;
		/*
		 * Look forward to see if recordlength of rec2:120 goes past caption + next record. If yes,
		 * we might just bail out since the data is bogus
		 */
		if (recordNumber == 120) {
			// A rejected caption is neither decoded nor counted, and isCaptionHacked has left the
			// stream at the next marker.
			if(isCaptionHacked(iLength)) {
				return;
			}
		}
		byte buffer[] = readDataField(iLength);
		assignIptciimValue(data, buffer);
		data.iCount++;
		// The entry object is already in the table, so this put stores the same entry again under
		// its key.
		m_htTagLookup.put(new Integer(recordNumber), data);
	}

	/**
	 * Receives the dataset number just read. It returns false on every path, so the caller's loop
	 * never stops here.
	 */
	private boolean doTagSwitcher(int iTheTag) throws ParserException
	{	
		boolean bIsStop									=	false;
		m_clsTagEntry tmpEntry =
        (m_clsTagEntry) m_htTagLookup.get(new Integer(iTheTag));

		if (tmpEntry == null)
		{	
			skipRecord();
			return bIsStop;
		}

        // The length field directly follows the dataset number.
        setIptciimAttribute(iTheTag, tmpEntry, getDataFieldLength());

		return bIsStop;

	} //end of doTagSwitcher

	/**
	 * Discards bytes until the first 0x1c marker, so leading non-IIM bytes are tolerated. Returns
	 * MS_I_CONTINUE with the marker consumed, or MS_I_STOP_FAIL at end of stream or on a read
	 * error; it never returns MS_I_STOP_SUCC.
	 */
	private int lookForFirstByte() throws ParserException
	{	
		int iReturn	=	MS_I_CONTINUE;

		while (true)
		{
			try
			{
				int ibyteRead	=	m_madisResource.readUnsignedByte();

				if (ibyteRead	!=	MS_Y_TAG_MARKER)
					continue;

				iReturn	=	MS_I_CONTINUE;

				break;
			}
			catch (EOFException eofexception)
			{	
				m_sStatus.Trace("Finish reading the data stream, no 0x1c is " + 
							"encountered.");

				iReturn	=	MS_I_STOP_FAIL;

				break;
			}
			catch (IOException ioexception)
			{	
				m_sStatus.Trace("IOException raised while reading the " +
							"first two bytes from input stream");

				iReturn	=	MS_I_STOP_FAIL ;

				break;
			}
		}// end of while

		return iReturn;
	} //end of lookForFirstByte

	/**
	 * Reads the byte after a finished dataset. A marker means another dataset follows
	 * (MS_I_CONTINUE), and end of stream means the data ended at a dataset boundary
	 * (MS_I_STOP_SUCC). Any other byte, or a read error, gives MS_I_STOP_FAIL.
	 */
	private int assertFirstByte() throws ParserException
	{
		int iReturn	=	MS_I_CONTINUE ; // default value, to be overwritten.

		try
		{
			int ibyteRead	=	m_madisResource.readUnsignedByte();

			// E.g. "02:10" followed by "1c 02 41" and/or "1c 02 3b"
			if (ibyteRead	!= MS_Y_TAG_MARKER)
			{
				m_sStatus.Trace("Finish reading the IPTC_IIM4 stream in " + 
							"iptciim4classify().");

				iReturn	=	MS_I_STOP_FAIL;
		    }

			return iReturn;
		}
		catch (EOFException eofexception)
		{	
			m_sStatus.Trace("Finish reading the IPTC_IIM4 data stream in " + 
							"iptciim4classify().");

			//Take the success path
			iReturn	=	MS_I_STOP_SUCC ;

			return iReturn;
		}
		catch (IOException ioexception)
		{	
			m_sStatus.Trace("IOException raised while reading the " +
							"first two bytes from input stream");

			iReturn		=	MS_I_STOP_FAIL ;

			return iReturn;
		}
	} //end of assertFirstByte

	/**
	 * Checks that the byte after the marker is record number 2. Returns false for any other record
	 * or at end of stream, and throws on other read errors.
	 */
	private boolean assertSecondByte() throws ParserException
	{	
		try
		{
			int ibyteRead2	=	m_madisResource.readUnsignedByte();

			if (ibyteRead2	!=	MS_Y_REC_NUMBER)
			{
				m_sStatus.Trace("For the time being, we only handle IPTC_IIM4 2:xxx " + 
							"records.");

				return false;
    		}

			return true;
		}
		catch (EOFException eofexception)
		{	
			m_sStatus.Trace("Encounter unexpected EOF in the IPTC_IIM4 stream " +
							"in iptciim4Classify().");

			return false;
		}
		catch (IOException ioexception)
		{	
            throw new ParserException("IOException raised while reading the first two bytes from input stream", ioexception);
		}
	}

	/**
	 * Consumes a dataset number byte, then skips that dataset's length field and data; an end of
	 * stream is raised as a ParserException.
	 */
	private void skipDataset() throws ParserException
	{
		try
		{
			m_madisResource.readUnsignedByte();
	
			skipRecord(); 
		}
		catch (EOFException eofexception)
		{
			m_sStatus.Trace("Encounter unexpected EOF in the IPTC_IIM4 stream " +
							"in iptciimClassify().");

			throw new ParserException(	"EOFException raised while reading the " +
										"third byte from input stream",
										eofexception);
		}
		catch (IOException ioexception)
		{	
			m_sStatus.Trace("IOException raised while reading the first two bytes from " +
							"input stream");

			throw new ParserException(	"IOException raised while reading the " +
										"third byte from input stream", 
										ioexception);
		}
	}

	/**
	  *     Checks the tags against their repeatable and mandatory
	  *     restrictions, tracing any violation.
	  **/

	private boolean assertMandatoryRestrictions()
	{
		// Hashtable enumeration order is unspecified, so the traces appear in no fixed order.
		// Returns true only when a missing mandatory entry's attribute name equals RECORD_VERSION,
		// ignoring case.
		boolean bIsDropRecVersion = false;
		
		m_clsTagEntry tmpClsTag;

		Enumeration tmpEnum = m_htTagLookup.elements();
	
		while (tmpEnum.hasMoreElements() )
		{
			tmpClsTag = (m_clsTagEntry)tmpEnum.nextElement();

			if (tmpClsTag.iCount > 1)
			{
				if (!tmpClsTag.bIsRepeatable)
					m_sStatus.Trace(	tmpClsTag.szAnnAttribute +
										" is not repeatable, while in the" +
										" stream, we encounter it for " +
										tmpClsTag.iCount + " times.");

				continue;
			}
			else if (tmpClsTag.iCount < 1 && tmpClsTag.bIsMandatory)
			{
				m_sStatus.Trace(	tmpClsTag.szAnnAttribute + " is mandatory, " + 
									" however in this stream, we didn't encounter " + 
									"it. ");

				if (tmpClsTag.szAnnAttribute.
				    equalsIgnoreCase("RECORD_VERSION"))
					bIsDropRecVersion = true;
			}
		}

		return bIsDropRecVersion;
	}

	/**
	  * Now we assert that if the tag Originating Program does not appear,
	  *	we remove the tag Program Version in case that this program can not
	  *	handle.
	  **/
	private boolean assertAssocRestrictions() throws ParserException
	{
		// Both entries are always present because the constructor adds them. When a version was
		// counted without an originating program, only its count is reset and a trace written; the
		// value already stored in the annotation stays. Returns false on every path.
		boolean bIsDropRecVersion = false;
		m_clsTagEntry tmpProg = (m_clsTagEntry)
				m_htTagLookup.get(new Integer(MS_I_ORIGINATING_PROG));

		m_clsTagEntry tmpProgVersion = (m_clsTagEntry)
				m_htTagLookup.get(new Integer(MS_I_PROGRAM_VERSION));

		if (tmpProg.iCount < 1 && tmpProgVersion.iCount > 0)
		{
			tmpProgVersion.iCount = 0;
			
			m_htTagLookup.put(new Integer(MS_I_PROGRAM_VERSION),
						    tmpProgVersion);

			m_sStatus.Trace(	"PROGRAM_VERSION exists while " +
								"ORIGINATING_PROG doesn't exist, hence the " + 
								"value of PROGRAM_VERSION is invalid.");
		}
	
		return bIsDropRecVersion;
	}

	//Assumed here we already set the stream as bigendian.
	private boolean iptciimClassify() throws ParserException
	{	
		// Returns true when parsing failed; a stream with no 0x1c at all fails at once.
		boolean bFailed = false;
	
		if (lookForFirstByte() == MS_I_STOP_FAIL)
			return true;
		
		while (true)
	    {
			// Each pass reads the record byte, dataset number, length and data, then one byte that
			// must be the next marker.
			if (!assertSecondByte())
			{	
				bFailed = true;

				m_sStatus.Trace(	"Unexpectedly encountering IPTC-IIM record " +
									"that is not part of record 2. The stream " +
									"is likely to be non IPTC-IIM data.");

				break;
		    }
			
			try
			{
				// Reads the dataset number; an end of stream right after the record byte fails the
				// parse.
				int iLookaheadByte = m_madisResource.readUnsignedByte();

				if (doTagSwitcher(iLookaheadByte))
					// just encounter bad stuff which renders the flip FALSE
					break;
			}
			catch (EOFException eofexception)
			{	
				m_sStatus.Trace("Encounter unexpected EOF in the IPTCIIM4 " +
								"stream in iptciimClassify().");

				bFailed = true;

				break;
			}

			catch (IOException ioexception)
			{	
				m_sStatus.Trace("IOException raised while reading the first " +
								"two bytes from input stream");

				bFailed = true;

				break;
			}

			// We are done with the single data entry 	

			int iMode = assertFirstByte();

			// A MS_I_STOP_FAIL result ends the loop with bFailed still false, so datasets followed
			// by a non-marker byte still count as parsed.
			if (iMode == MS_I_CONTINUE)
				continue;
			else if (iMode == MS_I_STOP_SUCC)
				bFailed	=	false;

			break;
		}

		// The non-short-circuit & runs both restriction checks for their traces and side effects;
		// since bFailed is false here, the result stays false.
		if (!bFailed)
			bFailed = bFailed & assertMandatoryRestrictions() &
								assertAssocRestrictions();

		return bFailed;
	}// end of iptciimClassify

	/**
	 * Fills the array with one byte per read call and stops early, with a trace, when the stream
	 * ends; a read error becomes a ParserException.
	 */
	private int readByteArray(MADataInputStream input, byte byteArray[]) throws ParserException
	{
		int bytesRead = 0;

		for (int i = 0; i < byteArray.length; i++)
		{
			try 
			{
				if (input.read(byteArray, i, 1) == -1)
				{
					m_sStatus.Trace("Finish readin the input data stream.");

					return bytesRead;
				} 
			}
			catch (IOException excep)
			{
				throw new ParserException("Fail to read in the data stream in " +
							    "readByteArray.", excep);
			}
		}

		return bytesRead;
	}

	public void 
	setDataInputStream(MADataInputStream madis) throws ParserException
	{	
       	// Replaces the inherited stream that every read in this class uses.
       	m_madisResource	=	madis;
	}

	public MADataInputStream getDataInputStream() throws ParserException
	{
		return m_madisResource;
	}

	public void
	parse() throws ParserException
    {
		// IIM length fields are big-endian, which readShort in getDataFieldLength depends on.
		m_madisResource.setLittleEndian(false);
		// Tag counts are not reset here, so a second parse on the same instance adds to the counts
		// of the first.
		m_bIsFailed = iptciimClassify();
		
		return;
    }

    /**
     * Empty: values are written into the annotation while parse runs.
     */
    public void
    saveToAnnotation()
    {
    }
   
    public void
    extractSamples() throws ParserException 
    {
		// Only reports a status message; no samples are read.
		m_sStatus.Report ( (short) 0, "IPTC_IIM4/Information Interchange Model 4 (IIM4) parsing." );
		return;
	}

	/**
	 * Holds the settings for one dataset number plus a running count; a non-static inner class
	 * whose instances live in m_htTagLookup.
	 */
	class m_clsTagEntry 
	{

		public String szAnnAttribute;
		public boolean bIsMandatory;
		public boolean bIsRepeatable;
		/**
		 * setIptciimAttribute increments this once per decoded dataset; assertAssocRestrictions
		 * resets it only for the program version.
		 */
		public int iCount;
		public int iMaxSize;
		public int iDataType;

		public m_clsTagEntry(String annAtt, boolean mandatory, boolean repeatable, int maxsize, int datatype, int count)
		{
			szAnnAttribute = annAtt;
			bIsMandatory = mandatory;
			bIsRepeatable = repeatable;
			iMaxSize = maxsize;
			iDataType = datatype;
			iCount = count;
		}
	} 

}
