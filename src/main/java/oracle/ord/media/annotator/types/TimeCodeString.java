/*
 * Holds a media position as hours, minutes, seconds and a frame count, built either from a total
 * frame count and frame rate or from the four parts directly. The static valueOf reads text such
 * as ss, mm:ss, h:mm:ss, ss.f or h:mm:ss.f right to left, one digit run at a time, through a
 * single StringCharacterIterator whose position parseNumber, checkSyntax and the caller all share
 * and move in turn. toString writes the layout valueOf reads. The seconds method turns the parts
 * back into seconds using the annotation's MEDIA_TIMESCALE attribute.
 */
package oracle.ord.media.annotator.types;

import java.text.NumberFormat;
import java.text.StringCharacterIterator;

import oracle.ord.media.annotator.annotations.Annotation;

public class TimeCodeString
implements AttributeType
{
    /*******************************************************************************/
    /* Constructor                                                                 */
    /*******************************************************************************/

    public TimeCodeString(long lNumFrames, float fFrameRate)
    {
        int iTotalSecond, iTotalMinute;

        // Float division truncated toward zero gives whole seconds, e.g. 100 frames at 29.97 fps
        // is 3.34, so 3.
        iTotalSecond = (int)(lNumFrames / fFrameRate);
        iTotalMinute = iTotalSecond / 60;

        // Leftover frames, with the product computed in float then truncated: 3 * 29.97 = 89.91
        // becomes 89, so 100 - 89 = 11 frames.
        m_iFrames = (int)(lNumFrames - (long)(iTotalSecond * fFrameRate));

        m_iTotalSecond = iTotalSecond;
        // Hours are not wrapped, so they can exceed 23 while minutes and seconds stay below 60.
        m_iHours = iTotalMinute / 60;
        m_iMinutes = iTotalMinute % 60;
        m_iSeconds = iTotalSecond % 60;
    }

    /**
     * Parts are stored as given with no range checks, and m_iTotalSecond keeps its default of
     * zero.
     */
    public TimeCodeString(int iHour, int iMinute, int iSecond, int iFrame)
    {
        m_iFrames  = iFrame;
        m_iSeconds = iSecond;
        m_iMinutes = iMinute;
        m_iHours   = iHour;
    }

    /*******************************************************************************/
    // Overriden methods /*
    /*******************************************************************************/
    public String toString()
    {
        // A new formatter per call pads minutes and seconds to two digits while hours and frames
        // print unpadded, e.g. 0:00:03.11; the '.' before the frames is what valueOf tests for.
        NumberFormat obNumFormat = NumberFormat.getInstance();
        obNumFormat.setMinimumIntegerDigits(2);

        return (m_iHours + ":" + obNumFormat.format(m_iMinutes) + ":" + obNumFormat.format(m_iSeconds) + "." + m_iFrames);
    }

    public Integer toInteger()
    {
        return new Integer(m_iTotalSecond);
    }

    public static Object valueOf(String sAttributeValue) throws AttributeTypeException
    {
        int iHours = 0;
        int iMinutes = 0;
        int iSeconds = 0;
        int iFrames = 0;
        int iValue;

        boolean bMilli = false;
        // The iterator starts on the last character and only moves left; an empty string gives a
        // start position of -1, which the StringCharacterIterator constructor rejects with
        // IllegalArgumentException.
        StringCharacterIterator obCharIter = new StringCharacterIterator(sAttributeValue, sAttributeValue.length() - 1);
        // check if ends in frames or seconds;
        // read value
        iValue = parseNumber(sAttributeValue, obCharIter);
        // check if number is seconds or frames
        // check for values;
        if (obCharIter.current() == '.'){
            // A '.' before the last digit run makes it the frames, and each earlier run then moves
            // one slot up: seconds, then minutes, then hours.
            iFrames = iValue;
            bMilli = true;
        }
        else
            iSeconds  = iValue;
        // check if we have the right values;
        if (checkForSecMinValues(iSeconds, iMinutes) == false)
            throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

        // return if BOS is reached;
        if (obCharIter.getIndex() == 0)
            return (new TimeCodeString(iHours, iMinutes, iSeconds, iFrames));

        // Steps off the separator where the last parse stopped, so parseNumber begins on a digit.
        obCharIter.previous();
        // read value;;
        iValue = parseNumber(sAttributeValue, obCharIter);
        // check for values
        if (bMilli)
            iSeconds = iValue;
        else
            iMinutes  = iValue;

        // check if we have the right values;
        if ((checkSyntax(obCharIter) == false) || (checkForSecMinValues(iSeconds, iMinutes) == false))
            throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

        // return if BOS is reached;
        if (obCharIter.getIndex() == 0)
            return (new TimeCodeString(iHours, iMinutes, iSeconds, iFrames));

        obCharIter.previous();
        // read value;;
        iValue = parseNumber(sAttributeValue, obCharIter);
        // check for values
        if (bMilli)
            iMinutes = iValue;
        else
            iHours  = iValue;

        // check if we have the right values;
        if ((checkSyntax(obCharIter) == false) || (checkForSecMinValues(iSeconds, iMinutes) == false))
            throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

        // return if BOS is reached;
        if (obCharIter.getIndex() == 0)
            return (new TimeCodeString(iHours, iMinutes, iSeconds, iFrames));

        // For 1:02:03.4 the earlier runs filled frames 4, seconds 3 and minutes 2, so this last
        // run, 1, becomes the hours.
        obCharIter.previous();
        // read value;;
        iValue = parseNumber(sAttributeValue, obCharIter);
        // only a value ending in frames leaves room for an hour field
        if (bMilli == false)
            throw new AttributeTypeException("Invalid TimeCodeString syntax or values");
        iHours = iValue;

        // check if we are at BOS;
        if (obCharIter.getIndex() != 0)
            throw new AttributeTypeException("Invalid TimeCodeString syntax or values");

        return (new TimeCodeString(iHours, iMinutes, iSeconds, iFrames));

    }

    /*******************************************************************************/
    // Instance methods /*
    /*******************************************************************************/
    public double seconds(Annotation obAnnotation) throws AttributeTypeException
    {
        // The cast requires the attribute to be stored as a Float, or it throws
        // ClassCastException; frames are divided by it, so 1:02:03.4 with a timescale of 25 gives
        // 3723 + 4/25 = 3723.16.
        Float dfMediaTimeScale = (Float)obAnnotation.getAttribute("MEDIA_TIMESCALE");

        if (dfMediaTimeScale == null)
            throw new AttributeTypeException("Missing MEDIA_TIMESCALE attribute necessary for the conversion");

        // Now calculate the time in seconds
        return ((double)((m_iHours * 60 + m_iMinutes) * 60 + m_iSeconds) + ((double)m_iFrames / (double)dfMediaTimeScale));

    }

    /*******************************************************************************/
    // Class Methods /*
    /*******************************************************************************/
    private static int parseNumber(String sAttributeValue, StringCharacterIterator obCharIter)
    {
        // Walks left from the last digit and leaves the iterator on the separator before the run,
        // or on index 0, for the caller to inspect. In 1:02, starting at '2', it stops on ':' at
        // index 1, so the substring is 02.
        int iEndIndex = obCharIter.getIndex();
        while (Character.isDigit(obCharIter.current()))
            if (obCharIter.getIndex() == 0)
                break;
            else
                obCharIter.previous();
        // check is we are at BOS;;
        int iStartIndex = obCharIter.getIndex();
        // At index 0 the first character belongs to the number; elsewhere the iterator sits on the
        // separator, which is skipped. A run ending in a non-digit, as in 5:, gives an empty
        // substring, so Integer.valueOf throws NumberFormatException, not AttributeTypeException.
        if (iStartIndex != 0)
            iStartIndex++;

        return (Integer.valueOf(sAttributeValue.substring(iStartIndex, iEndIndex + 1)).intValue());
    }

    /**
     * Accepts the stop position only at the start of the string or on a ':', so every field before
     * the last must be colon-separated.
     */
    private static boolean checkSyntax(StringCharacterIterator obCharIter)
    {
        if ((obCharIter.getIndex() != 0) && (obCharIter.current() != ':'))
            return (false);

        return (true);
    }

    /**
     * Only seconds and minutes are bounded, to 0-59 since parsed values carry no sign; hours and
     * frames are not range-checked anywhere in parsing.
     */
    private static boolean checkForSecMinValues(int iSeconds, int iMinutes)
    {
        boolean bResult;
        if ((iSeconds < 60) && (iMinutes < 60))
            bResult = true;
        else
            bResult = false;

        return (bResult);
    }

    /*******************************************************************************/
    /* Instance variables */
    /*******************************************************************************/
    private int m_iFrames;
    private int m_iSeconds;
    private int m_iMinutes;
    private int m_iHours;
    /**
     * Whole-second total, set only by the frame-count constructor and returned by toInteger.
     */
    private int m_iTotalSecond;
}
