package oracle.ord.media.annotator.utils;

import java.text.NumberFormat;

/**
 * The <CODE>Utils</CODE> class defines widely used utility functions for
 * Annotation Designer. these functions may broadly listed into four
 * categories:
 *
 * <ol>
 *     <li>time-to-string conversion</li>
 *     <li>numeric conversion</li>
 *     <li>class name conversion</li>
 *     <li>dynamical module loading</li>
 * </ol>
 */
public class Utils
{
    /**
     * Converts a number of seconds to a time string.
     *
     * @param n The number of seconds
     * @return A string formatted as: HH:MM:SS
     */
    public static String Time2String(int n)
    {
        // 3725 gives 62 min and 5 sec, then 1 h and 2 min, so the result is "01:02:05". Hours do
        // not wrap at 24: 90000 gives "25:00:00".
        int min=n/60;
        int sec=n%60;
        int hour=min/60;
        min=min%60;

        // Grouping is on by default, so 1000 hours or more formats with the locale's separator,
        // for example "1,000".
        NumberFormat nf=NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(2);

        return nf.format(hour)+":"+nf.format(min)+":"+nf.format(sec);
    }
    /**
     * The result is the floor of log base 2: 1 gives 0, 8 gives 3, 9 gives 3, and both 0 and
     * negative input give -1.
     */
    public static int Log2(long num)
    {
        if(num<0)
            return -1;

        int n=0;

        while(num!=0)
        {
            num=num>>1;
            n++;
        }
        return n-1;
    }

    /**
     * This function implements a dynamic loading of the class specified as a
     * parameter. If no such class definition is found, the caller will not
     * be thrown exception. Rather, a warning that <code>szModuleName</code>
     * cannot be found is reported through <code>Status</code>. This method
     * will return null if the class <code>szModuleName</code> cannot be found.
     *
     * @param szModuleName the complete package name of the class.
     * @return an Objet of class <code>szModuleName</code>.
     */
    public static Object loadModule ( String szModuleName )
    {
        try
        {
            Class c = null;
            Status.Trace( "Creating " + szModuleName );
            c = Class.forName( szModuleName );
            // The class needs an accessible no-argument constructor. Exceptions become a warning
            // and a null result, but Errors such as ExceptionInInitializerError still propagate.
            return c.newInstance( );
        }
        catch( Exception e )
        {
            // The module <szModuleName> is not found!
            Status.getStatus( ).ReportError( Status.ERR_LEVEL_WARNING
                                         , new Exception( "The <"
                                                        + szModuleName
                                                        + ">"
                                                        + " Annotator Component"
                                                        + " is not found. "
                                                        + e
                                                        + ": "
                                                        + e.getMessage( ) ) );
            return null;
        }
    }

    /**
     * Gets the right-most string name of a class name. The class name is
     * fully-qualified using dots in Java. For example, given
     * &quot;my.oracle.ord.media.annotator.Utils&quot;, GetShortName returns
     * &quot;Utils&quot;.
     *
     * @param szName the fully-qualified class name.
     * @return the last token of the fully-qualified class name.
     */
    public static String GetShortName ( String szName )
    {
        if ( szName == null )
            return null;
        
        // "a.b.C" gives "C", and a trailing dot gives an empty string.
        int posPeriod = szName.lastIndexOf( "." );

        if ( posPeriod == -1 )
        {
            /*-
                The character "." is not part of szName.
            -*/
            return szName;
        }

        int posShortName = posPeriod + 1;

        return  szName.substring( posShortName );
    }

    /**
     * Gets the right-most string name of a class name of a given object. The
     * class name is fully-qualified using dots in Java. For example, given an
     * object &quot;uidIawa&quot; instantiated from class
     * &quot;my.oracle.ord.media.annotator.uidesigner.uidIawa&quot;, GetShortName
     * returns &quot;uidIawa&quot;.
     *
     * @param o the Object of the class to be further tokenized.
     * @return the last token of the fully-qualified class name.
     */
    public static String GetShortName( Object o )
    {
        String szRet;
        try 
        {
            // Class.toString adds a "class " or "interface " prefix. The prefix is removed only
            // when the name contains a dot, so a class in the default package yields "class Foo".
            // A null object gives "".
            szRet = GetShortName(o.getClass().toString());
        } 
        catch ( Exception e ) 
        {
            szRet = new String ( "" );
        } 
        return szRet;
    }
}
