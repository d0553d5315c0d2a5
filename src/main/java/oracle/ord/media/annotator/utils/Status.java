/*
 * Filters messages by an output level and sends them to one transport, which can be a print
 * stream, a print writer or an OutputListener. One shared instance, set by initStatus, backs the
 * static Trace and Verbose helpers, so initStatus must run before they are called or the null
 * instance throws. Report drops any message whose mode is above the current output mode. The
 * Throwable form of ReportError skips that filter and always writes, adding a stack trace only
 * when the detail level calls for one. A fatal level ends the process with exit code 1 after the
 * text is written.
 */
package oracle.ord.media.annotator.utils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.ord.media.annotator.listeners.OutputListener;

/*****************************************************************************
    This is the Error/Status reporting class. The output mode selects how much
    is reported:
    1. Status / Terse (only what is necessary)
    2. Verbose
    3. Tracing (shows tracing info, calls, etc.)
    The transport mode selects where output goes: a stream, a writer or an
    OutputListener.
*****************************************************************************/
public class Status
{
    /**
     * Starts at the status level, so only mode-0 messages pass until SetOutputMode raises it.
     */
    private short m_omCurrent = 0x0;
    private short m_tmCurrent;

    private PrintWriter m_pw;
    private PrintStream m_pstr;
    private OutputListener m_outListener;

    /**
     * Shared instance that the static helpers and getStatus use; it stays null until initStatus
     * runs.
     */
    private static Status ms_stat = null;

    /**
     * Higher values mean more detail; a message passes when its mode is at or below the current
     * one.
     */
    public static final short MODE_STATUS = 0x0;
    public static final short MODE_TERSE      = MODE_STATUS;
    public static final short MODE_VERBOSE    = MODE_STATUS+1;
    public static final short MODE_TRACE      = MODE_STATUS+2;

    public static final short OUTPUT_MODE_STATUS = 0x0;
    public static final short OUTPUT_MODE_TERSE      = OUTPUT_MODE_STATUS;
    public static final short OUTPUT_MODE_VERBOSE    = OUTPUT_MODE_STATUS+1;
    public static final short OUTPUT_MODE_TRACE      = OUTPUT_MODE_STATUS+2;

    /**
     * Severity passed to ReportError; only the fatal level exits.
     */
    public static final short ERR_LEVEL_WARNING     = 0x0;
    public static final short ERR_LEVEL_ERROR          = ERR_LEVEL_WARNING+1;
    public static final short ERR_LEVEL_FATALERROR  = ERR_LEVEL_WARNING+2;

    /**
     * Selects which of the three sinks Report and ReportError write to.
     */
    public static final short TRANSPORT_MODE_STREAM    = 0x0;
    public static final short TRANSPORT_MODE_WRITER = TRANSPORT_MODE_STREAM+1;
    public static final short TRANSPORT_MODE_LISTENER = TRANSPORT_MODE_STREAM+2;

    private static final String ms_szNewLine = "\n";

    public static Status getStatus()
    {
        return ms_stat;
    }

    /**
     * Initialize the Status class with the listener.
     * All the output will be printed to the Listeners ConsoleOutput() method.
     */
    public static void initStatus( OutputListener out )
    {
        ms_stat = new Status( out );
    }

    /**
     * Both Trace forms report at trace level, so they print only when the output mode is trace.
     */
    public static void Trace( String method, String string )
    {
        ms_stat.Report( OUTPUT_MODE_TRACE,
                        "Entered " + method + ": Msg = \""
                        + string + "\"" );
    }

    public static void Trace( String string )
    {
        ms_stat.Report( OUTPUT_MODE_TRACE, string );
    }

    /**
    * Other modules call us asking us for a helpful message they have
    * to print out if the mode is verbose. Pass it to the OutputListener
    * as such.
    */
    public static void Verbose( String msg )
    {
        ms_stat.Report( OUTPUT_MODE_VERBOSE, msg );
    }

    /*
     * Default constructor, writes to System.err.
     */
    private Status()
    {
        m_outListener = null;
        SetTransportMode(System.err);
    }
    /**
     * The stream and writer are cleared so that the error fallbacks see only the listener.
     */
    private Status( OutputListener out )
    {
        m_pstr = null;
        m_pw = null;
        SetTransportMode( out );

    }
    private Status( PrintWriter pw )
    {
        m_outListener = null;
        m_pstr = null;
        SetTransportMode( pw );
    }
    private Status( PrintStream pstr )
    {
        m_outListener = null;
        m_pw = null;
        SetTransportMode( pstr );
    }

    /**
     * For example, with mode 1 (verbose), Verbose messages and status messages print, while Trace
     * messages are dropped.
     */
    public void SetOutputMode( short mode )
    {
        m_omCurrent = mode;
    }
    public short GetOutputMode()
    {
        return m_omCurrent;
    }
    public void SetTransportMode( OutputListener out )
    {
        m_outListener = out;
        m_tmCurrent = TRANSPORT_MODE_LISTENER;
    }
    /**
     * Prints and flushes a fixed line into the writer before adopting it.
     */
    public void SetTransportMode( PrintWriter pw )
    {
        pw.println("Got in SetTransportMode");
        pw.flush();
        m_pw = pw;
        m_tmCurrent = TRANSPORT_MODE_WRITER;
    }
    public void SetTransportMode( PrintStream pstr )
    {
        m_pstr = pstr;
        m_tmCurrent = TRANSPORT_MODE_STREAM;
    }

    /**
     * Writer output is flushed after each message; the listener gets an explicit newline appended.
     */
    public void Report( short mode, String msg )
    {
        // Only write out what the mode is expecting
        if( mode > m_omCurrent )
            return;

        if( m_tmCurrent == TRANSPORT_MODE_STREAM )
            m_pstr.println( msg );
        else if( m_tmCurrent == TRANSPORT_MODE_WRITER )
        {
            m_pw.println( msg );
            m_pw.flush( );
        }
        else if( m_tmCurrent == TRANSPORT_MODE_LISTENER )
            m_outListener.ConsoleOutput( msg + ms_szNewLine );
    }

    /* Handles error report for other modules */
    public void ReportError( short errorLevel,
                             Object theObject, String method,
                             int line, String msg )
    {
        // The fatal level sets bExit; an unknown level still reports, with a generic prefix.
        String message;
        boolean bExit = false;
        switch( errorLevel )
        {
            case ERR_LEVEL_WARNING:
                message = new String( "Warning:\t" );
                break;
            case ERR_LEVEL_ERROR:
                message = new String( "Error:\t" );
                break;

            case ERR_LEVEL_FATALERROR:
                message = new String( "Fatal Error:\t" );
                bExit = true;
                break;

            default:
                message = new String( "Unknown error level:\t" );
        }
        String szUnknown = new String( "Unknown" );
        String mclass = szUnknown;
        if( theObject != null )
            mclass = theObject.getClass( ).getName( );
        String mmethod = szUnknown;
        if( method != null )
            mmethod = method;
        String tmp = "";
        if( msg != null )
            tmp = new String( msg );

        // Sent at trace level, so this form prints nothing below trace mode, yet a fatal level
        // still exits below.
        Report( OUTPUT_MODE_TRACE ,
                message +
                "Class (" + mclass + ")"
              + " in Method (" + mmethod + ")"
              + " @ Line (" + line + ")"
              + ": " + tmp );

        if( bExit ) System.exit( 1 );
    } //end of ReportError

    /**
     * Routes by the current transport; no output-mode filter is applied here.
     */
    public void ReportError( short errorLevel, Throwable obj )
    {
        if( m_tmCurrent == TRANSPORT_MODE_STREAM )
            ReportErrorStream(errorLevel, obj );
        else if( m_tmCurrent == TRANSPORT_MODE_WRITER )
            ReportErrorWriter(errorLevel, obj );
        else if( m_tmCurrent == TRANSPORT_MODE_LISTENER )
            ReportErrorListener(errorLevel, obj );
    }

    private void ReportErrorStream( short errorLevel, Throwable obj )
    {
        if( m_pstr == null )
        {
            if( m_outListener != null )
                m_outListener.ConsoleOutput( "Error: Tried to write to stream when "
                              + "it's null" + ms_szNewLine );
            else
                System.err.println( "Error: No means of transport!" );
            // With no stream, this returns without exiting, even for a fatal level.
            return;
        }

        boolean bExit = false;
        StringWriter sw;
        sw = new StringWriter( );
        // The text is built in memory first, so it is written and flushed before any exit.
        bExit = buildOutputString( errorLevel, obj , sw );
        m_pstr.print( sw.toString( ) );
        m_pstr.flush( );
        if( bExit ) System.exit( 1 );
    }

    private void ReportErrorWriter( short errorLevel, Throwable obj )
    {
        if( m_pw == null )
        {
           if( m_outListener != null )
                m_outListener.ConsoleOutput( "Error: Tried to write to stream when "
                              + "it's null" + ms_szNewLine );
            else
                System.err.println( "Error: No means of transport!" );
            return;
        }

        boolean bExit = false;
        StringWriter sw;
        sw = new StringWriter( );
        bExit = buildOutputString( errorLevel, obj , sw );
        m_pw.print( sw.toString( ) );
        m_pw.flush( );
        if( bExit ) System.exit( 1 );
    }

    private void ReportErrorListener( short errorLevel, Throwable obj )
    {
        if( m_outListener == null )
        {
            if( m_pstr != null )
                m_pstr.println( "Error: Tried to write to listener when "
                              + "it's null" );
            else
                System.err.println( "Error: No means of transport!" );
            return;
        }

        boolean bExit = false;
        StringWriter sw;
        sw = new StringWriter( );
        bExit = buildOutputString( errorLevel, obj , sw );
        m_outListener.ConsoleOutput( sw.toString( ) );
        if( bExit ) System.exit( 1 );
    }

    /**
     * Returns true only for the fatal level. Warnings and errors include the stack trace only in
     * trace mode, while fatal and unknown levels always include it. Errors add one extra blank
     * line after the message.
     */
    private boolean buildOutputString( short errorLevel, Throwable obj, StringWriter sw )
    {
        boolean bExit = false;
        boolean bThrow = true;
        boolean bNewLine = false;

        switch( errorLevel )
        {
            case ERR_LEVEL_WARNING:
                sw.write("Warning:\t");
                if (m_omCurrent != OUTPUT_MODE_TRACE) bThrow = false;
                break;
            case ERR_LEVEL_ERROR:
                sw.write("Error:\t");
                bNewLine = true;
                if (m_omCurrent != OUTPUT_MODE_TRACE) bThrow = false;
                break;
            case ERR_LEVEL_FATALERROR:
                sw.write("Fatal Error:\t");
                bExit = true;
                break;
            default:
                sw.write("Unknown error level:\t");
        }
        if( obj != null )
        {
            sw.write( obj.getMessage( ) + ms_szNewLine );
            // The stack trace is printed into the same StringWriter that holds the message, so it
            // is emitted together with it.
            if( bThrow )
                obj.printStackTrace( new PrintWriter( sw ) );
            if( bNewLine)
                sw.write("\n");
        }
        return bExit;
    }
}
