/*
 * Expands a line-based template into PL/SQL/JDBC statement text for one annotation, and collects
 * the uploads that the statement's bind parameters will need. Preprocess reads every non-comment
 * line into SQLLine objects, and parse hands each one to InterpretLine, which dispatches on the
 * line's first token. Block directives (ifdef, ifequals, iterate, track) pull their own lines from
 * the same shared Enumeration up to the matching end delimiter, then parse them recursively
 * against the same annotation or a sub annotation. Plain lines get their ${...} references
 * replaced with attribute values. Text accumulates in m_sbOutput and upload directives in
 * m_vctUploads; both are reset by each Preprocess call, so GetJDBCStatement and
 * getUploadDirectives must be read after it and before the next run.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.utils.Status;

public class PLSQLPreprocessor
{
            /**
             * Status reporter taken in the constructor; it receives trace messages and errors at
             * the short levels passed to Report and ReportError.
             */
            private Status                     m_stCurrent;
            /**
             * Generated statement text, replaced by a new buffer on each Preprocess call; it stays
             * null until the first call, so GetJDBCStatement needs Preprocess to have run.
             */
            private StringBuffer               m_sbOutput;
            /**
             * UploadDirective objects, appended in the order their upload lines are met; emptied
             * at the start of each Preprocess call.
             */
            private Vector                     m_vctUploads; // of UploadDirectives.
            /**
             * Supplies the registered annotation names checked by iterate/track blocks and the XML
             * export used by parseUploadXML and parseInsertAnnXML.
             */
            private AnnotationHandler          m_annHandler;

            /** DELIMITER TEXT TO BE REPLACED BY JDBC/SQL: */
            static final String SZ_IFDEF_DELIM_BEG    = "${MANN_BEGIN_IFDEF}";    // BEGIN_IF
            /**
             * Each begin/end pair is matched only against its own kind by GetBlockDelimitedBy, so
             * nesting depth is counted per directive kind.
             */
            static final String SZ_IFDEF_DELIM_END    = "${MANN_END_IFDEF}";      // END_IF
            static final String SZ_IFEQUALS_DELIM_BEG = "${MANN_BEGIN_IFEQUALS}"; // BEGIN_IF
            static final String SZ_IFEQUALS_DELIM_END = "${MANN_END_IFEQUALS}";   // END_IF
            /**
             * ITERATE runs its block once for every direct sub annotation with the given name.
             */
            static final String SZ_ITERATE_DELIM_BEG  = "${MANN_BEGIN_ITERATE}";  // BEGIN_ITERATE
            static final String SZ_ITERATE_DELIM_END  = "${MANN_END_ITERATE}";    // END_ITERATE
            /**
             * TRACK goes through parseIterateBlock with bIter false, so its block runs only for
             * the first matching sub annotation.
             */
            static final String SZ_TRACK_DELIM_BEG    = "${MANN_BEGIN_TRACK}";    // BEGIN_ITERATE
            static final String SZ_TRACK_DELIM_END    = "${MANN_END_TRACK}";      // END_ITERATE

            /**
             * Upload markers are single-line directives; their second token names the PL/SQL LOB
             * variable that receives the content.
             */
            static final String SZ_UPLOAD_SRC         = "${MANN_UPLOAD_SRC}";     // UPLOAD ANN
            static final String SZ_UPLOAD_XML         = "${MANN_UPLOAD_XML}";     // UPLOAD ANN
            /**
             * Appended after every output line. Because it is static, each constructor call resets
             * it for all instances; it keeps "\n" if the property cannot be read.
             */
            private static String ms_szNewLine        = "\n"; // see constructor

            /**
             * Codes are turned into messages by SyntaxException.GetErrString: 101 comes from
             * replaceAttributes when '}' is missing, and 102 from GetBlockDelimitedBy when input
             * ends inside a block.
             */
            protected static final int  MANNPREPROC_ERR_MISSING_BRAC   = 101;
            protected static final int  MANNPREPROC_ERR_MISSING_DELIM  = 102;

            /**
             * 201 is raised when an iterate/track name is not among the handler's registered
             * annotation names.
             */
            protected static final int  MANNPREPROC_ERR_INVALID_ANN    = 201;
            protected static final int  MANNPREPROC_ERR_INVALID_ATT    = 202;

            /**
             * Messages for the 3xx codes also come from GetErrString.
             */
            protected static final int  MANNPREPROC_ERR_FORBID_ANN     = 301;
            protected static final int  MANNPREPROC_ERR_FORBID_ATT     = 302;
            /**
             * Raised by nextToken when a directive line lacks a required argument.
             */
            protected static final int  MANNPREPROC_ERR_MISSING_ARG    = 303;

            /** cached Annotation class, used as the parameter type of cast methods. */
            private static final Class ANNOTATION_CLASS = new Annotation().getClass();

            // /////////////////////////////////////////////////////////////////
            //
            // & METHODS:
            //
            // /////////////////////////////////////////////////////////////////

            // -----------------------------------------------------------------
            //
            // * PUBLIC
            /** Returns a vector of UploadDirectives. */
       public Vector getUploadDirectives()
            {
                        // Returns the live vector, not a copy, so its contents are cleared by the
                        // next Preprocess call on this instance.
                        return (m_vctUploads);
            }

            /**
             * The constructor only sets up shared collaborators; per-run output is created in
             * Preprocess.
             */
            public PLSQLPreprocessor(AnnotationHandler annHandler)
            {
                        // System.getProperty can throw, for example a SecurityException under a
                        // security manager; the failure is swallowed and the previous separator is
                        // kept.
                        try {
                                    ms_szNewLine = System.getProperty("line.separator");
                        } catch (Exception e) {
                        } // do nothing

                        // Status.getStatus() is called once here, and all reporting in this
                        // instance goes through that object.
                        m_stCurrent = Status.getStatus();
                        m_annHandler = annHandler;
                        m_vctUploads = new Vector();
            }

            /**
             * Preprocess
             */
       public void Preprocess(Annotation annCurrent, Reader inputReader) throws SyntaxException, ValueNotFoundException, IOException
            {
                        BufferedReader buffIn = null;

                        // Both results are reset before any input is read, so nothing from an
                        // earlier run survives, even when this run fails early.
                        m_vctUploads.removeAllElements();
                        m_sbOutput = new StringBuffer();

                        // The BufferedReader constructor throws NullPointerException for a null
                        // Reader; that case is reported and Preprocess returns normally with an
                        // empty statement.
                        try {
                                    buffIn = new BufferedReader(inputReader);
                        } catch (Exception e) {
                                    m_stCurrent.ReportError((short) 1, e);
                                    return;
                        }
                        // The whole template is read first, so block directives can pull lines
                        // ahead from a single enumeration, and each kept line carries its file
                        // line number for error messages.
                        Vector vctLines = DumpFileToVector(buffIn);

                        // One Enumeration is shared by every level of parsing; block handlers
                        // advance it past the lines they own.
                        parse(annCurrent, vctLines.elements());
            }
            /**
             * DumpFileToVector dumps the template file to a vector of SQLLines, so we can make numerous passes on it
             * 
             * @param inputReader
             *                   reader to read from
             * @return a Vector of lines read from the file
             */
            private Vector DumpFileToVector(BufferedReader inputReader) throws IOException
            {
                        Vector vctLines = new Vector();
                        String szLineIn = null; // line read from file
                        // Counts every physical line, including skipped comment lines, so the
                        // stored numbers are 1-based positions in the file.
                        int iLineNum = 0; // line number

                        // Read the file into a vector: minus the comment lines,
                        // and the linenumber associated with each line
                        while (true)
                        {
                                    // BufferedReader.readLine reports end of input by returning
                                    // null; the EOFException branch treats a reader that throws it
                                    // the same way.
                                    try {
                                                szLineIn = inputReader.readLine(); // read a line from the file
                                    } catch (EOFException eofex) {
                                                return (vctLines); // return the array
                                    } catch (IOException ioex) {
                                                // An IOException other than EOF is reported and
                                                // passed on to the caller.
                                                m_stCurrent.Report((short) 0, "Warning: Non EOF IOException thrown");
                                                // The error is reported and then rethrown, so
                                                // Preprocess fails with the IOException and no
                                                // parsing takes place.
                                                m_stCurrent.ReportError((short) 1, ioex);
                                                throw ioex;
                                    }
                                    // A null line means end of input; the lines collected so far
                                    // are returned.
                                    if (szLineIn == null)
                                    {
                                                return (vctLines); // return the array
                                    } else {
                                                // Incremented before the comment test, which keeps
                                                // numbering aligned with the file.
                                                ++iLineNum;

                                                // skip comment lines
                                                if (IsComment(szLineIn) == false)
                                                {
                                                            m_stCurrent.Report((short) 2, "Read a real line: " + szLineIn);
                                                            vctLines.addElement(new SQLLine(szLineIn, iLineNum));
                                                } else {
                                                            m_stCurrent.Report((short) 2, "Read a comment line: " + szLineIn);
                                                }
                                    }
                        }
            }
            /**
             * parse loop through a vector of templatefile lines, sending each line off to be interpreted
             */
            private void parse(Annotation annCurrent, Enumeration enumLines) throws SyntaxException, ValueNotFoundException, IOException
            {
                        // Runs until the enumeration is exhausted, including when it is a block's
                        // private enumeration during recursion.
                        SQLLine sqlCurrent = null; // current line (object) read
                        // from file
                        // loop through vector of lines
                        while (enumLines.hasMoreElements())
                        {
                                    // Each element is an SQLLine, because DumpFileToVector and
                                    // GetBlockDelimitedBy in its parsing mode store only SQLLine
                                    // objects.
                                    sqlCurrent = (SQLLine) enumLines.nextElement();
                                    // InterpretLine may consume a whole block from enumLines, so
                                    // the next element read here is the line after that block's
                                    // end delimiter.
                                    InterpretLine(annCurrent, sqlCurrent, enumLines);
                        }
            }
            /**
             * InterpretLine interprets a line from the template according to what it finds in the line sends it off to be syntax checked
             */
            private void InterpretLine(Annotation annCurrent, SQLLine sqlLine, Enumeration enumLines) throws SyntaxException, ValueNotFoundException, IOException
            {
                        // Content is kept untrimmed, so leading whitespace of plain lines survives
                        // into the output.
                        String szContent = sqlLine.GetContent();
                        // A whitespace-only line becomes a bare newline; it must be caught here
                        // because nextToken would otherwise raise MISSING_ARG on a line with no
                        // tokens.
                        if (szContent.trim().length() == 0) {
                                    m_sbOutput.append(ms_szNewLine);
                                    return;
                        }

                        // StringTokenizer splits on space, tab, newline, carriage return and form
                        // feed, so a directive is recognised only as the exact first
                        // whitespace-separated token.
                        StringTokenizer stToken = new StringTokenizer(szContent);
                        try {
                                    // For a plain line this first token is read only for the
                                    // comparison; the full untrimmed content is what gets
                                    // substituted.
                                    String szDelimiter = nextToken(stToken);
                                    // Flow control sections first.
                                    if (szDelimiter.compareTo(SZ_ITERATE_DELIM_BEG) == 0)
                                    {
                                                // Any tokens after the ones read are ignored.
                                                parseIterateBlock(annCurrent, nextToken(stToken), enumLines, true);
                                    } else if (szDelimiter.compareTo(SZ_IFDEF_DELIM_BEG) == 0) {
                                                // Only the attribute name is taken; whether it is
                                                // defined is decided inside parseIfDefBlock.
                                                String szAttribute = nextToken(stToken);
                                                parseIfDefBlock(annCurrent, szAttribute, enumLines);
                                    } else if (szDelimiter.compareTo(SZ_IFEQUALS_DELIM_BEG) == 0) {
                                                String szAttribute = nextToken(stToken);
                                                // The expected value is a single token, so it cannot
                                                // contain whitespace; "${MANN_BEGIN_IFEQUALS} TYPE a
                                                // b" compares TYPE only with "a".
                                                String szValue = nextToken(stToken);
                                                parseIfEqualsBlock(annCurrent, szAttribute, szValue, enumLines);
                                    } else if (szDelimiter.compareTo(SZ_TRACK_DELIM_BEG) == 0) {
                                                // A missing name raises MISSING_ARG before any block
                                                // lines are consumed.
                                                parseIterateBlock(annCurrent, nextToken(stToken), enumLines, false);
                                    } else if (szDelimiter.compareTo(SZ_UPLOAD_SRC) == 0) {
                                                // Both upload directives take the target LOB
                                                // variable name as their only argument.
                                                parseUploadSource(annCurrent, nextToken(stToken));
                                    } else if (szDelimiter.compareTo(SZ_UPLOAD_XML) == 0) {
                                                parseUploadXML(annCurrent, nextToken(stToken));
                                    } else {
                                                // Every other line, including ordinary SQL, is
                                                // copied with each ${...} reference replaced by an
                                                // attribute value.
                                                String szLine = replaceAttributes(annCurrent, szContent);
                                                m_sbOutput.append(szLine + ms_szNewLine);
                                    } // Other lines are output with their attributes replaced.
                        } catch (ValueNotFoundException e) {
                                    // The catch order is required because ValueNotFoundException
                                    // extends SyntaxException. The static Create called here
                                    // resolves to SyntaxException's version, so a SyntaxException
                                    // is rethrown.
                                    throw ValueNotFoundException.Create(sqlLine, e);
                        } catch (SyntaxException e) {
                                    // Adds this line's number and text. An error inside a nested
                                    // block is rewrapped once for each enclosing directive line as
                                    // the recursion unwinds.
                                    throw SyntaxException.Create(sqlLine, e);
                        }
            }

            /**
             * Shorthand for parsing mode: the returned vector holds the block's SQLLine objects.
             */
            private Vector GetBlockDelimitedBy(String szDelBeg, String szDelEnd, Enumeration enumLines) throws SyntaxException
            {
                        return (GetBlockDelimitedBy(szDelBeg, szDelEnd, true, enumLines));
            }

            /**
             * Consumes lines from enumLines up to the end delimiter that closes the current block,
             * tracking nesting depth. With bParseIf true it returns the inner SQLLines; otherwise
             * it returns one String of the lines joined with "\n". Example after a BEGIN_IFDEF
             * line: "A", "${MANN_BEGIN_IFDEF} X", "B", "${MANN_END_IFDEF}", "C",
             * "${MANN_END_IFDEF}" changes depth 1→2→1→0, and the block holds the first five lines.
             */
            private Vector GetBlockDelimitedBy(String szDelBeg, String szDelEnd, boolean bParseIf, Enumeration enumLines) throws SyntaxException
            {
                        Vector vctBlk = new Vector();
                        // Starts at 1 because the caller has already consumed the opening
                        // delimiter line.
                        int iDepth = 1; // track the nesting of related delimiters
                        String szContent = null; // the content of one line
                        SQLLine sqlLine = null;
                        StringBuffer sbOutput = new StringBuffer();
                        // Set only when the matching end delimiter is found; it distinguishes a
                        // closed block from running out of lines.
                        boolean bValid = false;

                        while (enumLines.hasMoreElements())
                        { // A Zero iDepth indicates that we have finished the current enclosing block:
                                    sqlLine = (SQLLine) enumLines.nextElement();
                                    szContent = sqlLine.GetContent();

                                    // A prefix match after trimming, so extra text on the same
                                    // line does not stop a nested begin or end from being counted.
                                    if (szContent.trim().startsWith(szDelBeg))
                                    {
                                                iDepth++;
                                    }
                                    // Short-circuit evaluation means depth drops only on end
                                    // lines. The closing line is not added to the block, while
                                    // inner end lines are added so the recursive parse can match
                                    // them.
                                    if (szContent.trim().startsWith(szDelEnd) && --iDepth == 0)
                                    {
                                                m_stCurrent.Report((short) 2, "Finished Block");
                                                bValid = true;
                                                break;
                                    }

                                    // Keep the line itself when the block is to be parsed, otherwise only its text:
                                    if (bParseIf) {
                                                vctBlk.addElement(sqlLine);
                                    } else {
                                                // Raw text only, with no line numbers, for callers
                                                // that skip the block.
                                                sbOutput.append(szContent + "\n");
                                    }
                        }

                        String szDel = szDelBeg + " ... " + szDelEnd;
                        // When input ends before depth reaches 0, all remaining lines have already
                        // been consumed, so the error names the expected pair, such as
                        // "${MANN_BEGIN_IFDEF} ... ${MANN_END_IFDEF}".
                        if (!bValid)
                                    throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_DELIM, new ExceptionInfo(szDel));
                        if (!bParseIf) {
                                    // In skip mode the result is a one-element vector that holds
                                    // the joined text.
                                    vctBlk.addElement(sbOutput.toString());
                        }
                        return (vctBlk);
            }
            /**
             * Consumes one IfEquals block from enumLines and emits its output only when the
             * attribute value equals the given token.
             */
            private void parseIfEqualsBlock(Annotation annCurrent, String szLeft, String szRight, Enumeration enumLines) throws SyntaxException, ValueNotFoundException,
                        IOException
            {
                        // Comparison is exact and case-sensitive against the literal second
                        // argument, and an undefined attribute never matches. The attribute value
                        // is compared in its string form. When the values differ the block is still consumed,
                        // so parsing resumes after its end delimiter.
                        m_stCurrent.Report((short) 2, "IfEquals block encountered: Comparing value of " + szLeft + " and " + szRight);
                        // The attribute is looked up on the annotation being processed, which
                        // inside an iterate or track block is the sub annotation.
                        Object oObject = annCurrent.getAttribute(szLeft);
                        // Example: an Integer value 5 gives "5", which matches the token "5" but
                        // not "05".
                        String szObject = (oObject == null) ? null : oObject.toString();
                        m_stCurrent.Report((short) 2, "Value of " + szLeft + " is " + szObject);
                        boolean bLoop = false;
                        if (szObject != null && szObject.compareTo(szRight) == 0) {
                                    bLoop = true;
                        }
                        // Parse the block when the values match, otherwise read it in and discard it:
                        Vector vct = GetBlockDelimitedBy(SZ_IFEQUALS_DELIM_BEG, SZ_IFEQUALS_DELIM_END, bLoop, enumLines);
                        if (bLoop) {
                                    // The matched lines are parsed against the same annotation, so
                                    // nested directives and substitutions inside them are handled
                                    // recursively.
                                    parse(annCurrent, vct.elements());
                        }
            }

            /**
             * Same pattern as parseIfEqualsBlock, except the test is only that getAttribute
             * returns non-null; an empty-string value still counts as defined.
             */
            private void parseIfDefBlock(Annotation annCurrent, String szAtrNam, Enumeration enumLines) throws SyntaxException, ValueNotFoundException, IOException
            {
                        Object oObj = annCurrent.getAttribute(szAtrNam);
                        // Lines are consumed in both branches, so parsing always resumes after the
                        // block's end delimiter.
                        if (oObj == null) {
                                    // Attribute not defined: read in and discard the block
                                    GetBlockDelimitedBy(SZ_IFDEF_DELIM_BEG, SZ_IFDEF_DELIM_END, false, enumLines);
                        } else {
                                    Vector vct = GetBlockDelimitedBy(SZ_IFDEF_DELIM_BEG, SZ_IFDEF_DELIM_END, enumLines);
                                    // The block is parsed only on this path, against the current
                                    // annotation.
                                    parse(annCurrent, vct.elements());
                        }
            }

            /**
             * The block is read in before the name is validated, so an invalid name fails only
             * after its lines are consumed. Afterwards the same block lines are replayed for each
             * matching direct sub annotation.
             */
            private void parseIterateBlock(Annotation annCurrent, String szAnnot, Enumeration enumLines, boolean bIter) throws SyntaxException, ValueNotFoundException,
                        IOException
            {
                        Vector vctBlock = null;

                        // Iterate and track blocks use different delimiters, so each nests only
                        // with its own kind.
                        if (bIter)
                        {
                                    vctBlock = GetBlockDelimitedBy(SZ_ITERATE_DELIM_BEG, SZ_ITERATE_DELIM_END, enumLines);
                        } else {
                                    vctBlock = GetBlockDelimitedBy(SZ_TRACK_DELIM_BEG, SZ_TRACK_DELIM_END, enumLines);
                        }
                        // check if the annotation is a registered annotation name
                        boolean bRegistered = false;
                        // If the handler throws, the stack trace is printed and names stays null,
                        // which makes every name count as unregistered.
                        Enumeration names = null;
                        try {
                                    names = m_annHandler.getAnnotationNames();
                        } catch (AnnotatorException e) {
                                    e.printStackTrace();
                        }
                        if (names != null) {
                                    while (names.hasMoreElements()) {
                                                // Case-sensitive exact match against each registered
                                                // name.
                                                if (szAnnot.equals((String) names.nextElement())) {
                                                            bRegistered = true;
                                                            break;
                                                }
                                    }
                        }
                        if (!bRegistered) {
                                    // The error message carries the unknown name through
                                    // ExceptionInfo.
                                    throw SyntaxException.Create(MANNPREPROC_ERR_INVALID_ANN, new ExceptionInfo(szAnnot));
                        }

                        // Iterate over annotations of this particular type and valid type:
                        Annotation ann;
                        // Only direct sub annotations of the current annotation are scanned;
                        // deeper ones are reached only through an iterate or track inside the
                        // block.
                        Enumeration enumAnns = annCurrent.getSubAnnotations();
                        while (enumAnns.hasMoreElements())
                        {
                                    ann = (Annotation) enumAnns.nextElement();
                                    // When no sub annotation has this name, the block produces no
                                    // output and no error.
                                    if (ann.getName().compareTo(szAnnot) != 0)
                                                continue;

                                    // Found valid sub annotation: process all lines in block
                                    parse(ann, vctBlock.elements());

                                    // a track block only processes the first matching annotation
                                    if (!bIter) {
                                                // Track stops after the first match; iterate keeps
                                                // going, and each parse call gets a fresh
                                                // enumeration of the same block lines.
                                                break;
                                    }
                        }
            }

            /**
             * Emits PL/SQL that empties the target LOB with DBMS_LOB.TRIM and then returns it
             * through a JDBC "?" bind. It also queues a directive to upload the media from the
             * annotation's MEDIA_SOURCE_URL.
             */
            private void parseUploadSource(Annotation annCurrent, String szTarget)
            {
                        // Example: target "v_lob" emits "DBMS_LOB.TRIM(v_lob, 0); " and "? :=
                        // v_lob;", each followed by the line separator.
                        String szUpload = "DBMS_LOB.TRIM(" + szTarget + ", 0); " + ms_szNewLine + "? := " + szTarget + ";" + ms_szNewLine;
                        m_sbOutput.append(szUpload);

                        String szSourceURL = (String) annCurrent.getAttribute("MEDIA_SOURCE_URL");
                        if (szSourceURL == null)
                        {
                                    // Without a source URL no directive is queued, but the
                                    // statement text above has already been emitted.
                                    Status.Verbose("Unable to upload Media source for Annotation " + annCurrent.getClass());
                        } else {
                                    UploadDirective upld = null;
                                    // MEDIA_SIZE must hold a Long for this cast to work.
                                    Long lSize = (Long) annCurrent.getAttribute("MEDIA_SIZE");
                                    if (lSize == null)
                                    {
                                                // Without a size the directive keeps its default
                                                // length of -1.
                                                upld = new UploadDirective(szSourceURL, false); // not annotation
                                    } else {
                                                // insertElementAt at the current size appends, which
                                                // keeps directives in template order.
                                                upld = new UploadDirective(szSourceURL, lSize.longValue(), false); // not
                                                // annotation
                                                // provided by MEDIA_SIZE
                                    } m_vctUploads.insertElementAt(upld, m_vctUploads.size());
                        }
            }

            /**
             * Emits the same trim-and-bind statement as parseUploadSource, then queues the
             * annotation itself, exported as XML, as the content for that bind.
             */
            private void parseUploadXML(Annotation annCurrent, String szTarget) throws IOException
            {
                        String szUpload = "DBMS_LOB.TRIM(" + szTarget + ", 0); " + ms_szNewLine + "? := " + szTarget + ";" + ms_szNewLine;
                        m_sbOutput.append(szUpload);

                        StringWriter sw = new StringWriter();
                        // The XML is built fully in memory before the directive is created.
                        m_annHandler.exportToXML(sw, annCurrent);
                        String szXML = sw.toString();
                        // The length is the character count of the XML string. The true flag makes
                        // Uploader.createInstance choose CLOBUploader for this directive.
                        UploadDirective upldXML = new UploadDirective(szXML, szXML.length(), true); // is an Annotation
                        m_vctUploads.insertElementAt(upldXML, m_vctUploads.size());
            }

            /**
             * Writes the annotation's XML directly into the statement as calls of the form
             * target(LENGTH('text'), 'text'), splitting long XML across several calls.
             */
            private void parseInsertAnnXML(Annotation annCurrent, String szTarget) throws IOException
            {
                        // export it to xml:
                        StringWriter sw = new StringWriter();
                        m_annHandler.exportToXML(sw, annCurrent);
                        String szXML = sw.toString();

                        StringBuffer sbXML = new StringBuffer();
                        // Single quotes are doubled and carriage returns removed, so the XML can
                        // sit inside single-quoted SQL literals.
                        int iQuotes = alterQuotes(szXML, sbXML);

                        // copyback to target by small chunks
                        int iCHUNK_SIZE = 31000;
                        // Holds each generated call before it is appended to m_sbOutput.
                        String szOrg = null;
                        StringBuffer sbAppend = new StringBuffer();

                        StringReader sr = new StringReader(sbXML.toString());
                        // The escaped XML is reread line by line, so chunks break only at line
                        // ends.
                        BufferedReader buffIn = new BufferedReader(sr);

                        String szLine = null;
                        // Copyback chunk per chunk by 1-line per time suitable for long lines!:
                        try {
                                    szLine = buffIn.readLine();
                        } catch (Exception e) {
                        }
                        // readLine on the in-memory reader returns null after the last line, which
                        // ends the loop.
                        while (szLine != null)
                        {
                                    // Empty lines are dropped, and each kept line gets the
                                    // platform separator.
                                    if (szLine.length() != 0) {
                                                sbAppend.append(szLine + ms_szNewLine); // skip empty lines
                                    }
                                    // The size is checked after each append, so a chunk can pass
                                    // 31000 characters by up to one line. Example: lines of 20000
                                    // and 15000 characters form a single call of about 35000
                                    // characters.
                                    if (sbAppend.length() > iCHUNK_SIZE)
                                    { // copy back a nonEmpty chunk:
                                                szOrg = szTarget + "(" + "LENGTH('" + sbAppend + "')" + ", '" + sbAppend + "');\n";
                                                m_sbOutput.append(szOrg);
                                                // The buffer is cleared so the next call starts a
                                                // new chunk.
                                                sbAppend.setLength(0); // clear the content:
                                    }
                                    // read next line:
                                    try {
                                                szLine = buffIn.readLine();
                                    } catch (Exception e) {
                                                m_stCurrent.ReportError((short) 1, e);
                                    }
                        }

                        // copy back the last part:
                        szOrg = szTarget + "(" + "LENGTH('" + sbAppend + "')" + ", '" + sbAppend + "');\n";
                        // The remainder is always written, even when empty, which gives
                        // target(LENGTH(''), '') when the last chunk was flushed exactly.
                        m_sbOutput.append(szOrg);
            }

            /**
             * nextToken tries to get the next token and throws an exception if one isn't available
             */
            private String nextToken(StringTokenizer stToken) throws SyntaxException
            {
                        // Wraps StringTokenizer.nextToken so a missing argument becomes a
                        // preprocessor error instead of a runtime exception.
                        String szRet = null;

                        try {
                                    szRet = stToken.nextToken();
                        } catch (NoSuchElementException e) {
                                    // Passing no ExceptionInfo is allowed because GetErrString
                                    // does not read it for MISSING_ARG.
                                    throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_ARG, null);
                        } return (szRet);
            }

            public String GetJDBCStatement()
            {
                        // Holds the text of the last Preprocess run; m_sbOutput is only created by
                        // Preprocess.
                        return (m_sbOutput.toString());
            }

            private static boolean IsComment(String szLine)
            {
                        boolean bRet = false; // false if its a not a comment

                        // A null line is treated as a comment and dropped.
                        if (szLine == null) // then return true
                        {
                                    return (true);
                        }// if szLine starts with "--", "rem" or "REM", its a comment
                        // Prefix tests after trimming: lines starting with "--", "rem" or "REM"
                        // are dropped, which also drops any line whose first word merely begins
                        // with those letters; "Rem" is not matched.
                        if (szLine.trim().startsWith("--") || szLine.trim().startsWith("rem") || szLine.trim().startsWith("REM"))
                        {
                                    bRet = true;
                        }

                        return (bRet);
            }

            /**
             * Alter single quote to 2 single quotes for sql/jdbc/sytax, dropping carriage returns. Returns number of quotes being altered.
             */
            private int alterQuotes(String szIn, StringBuffer sbOut)
            {
                        // Counts quotes in the input, not characters written.
                        int iCount = 0;
                        char cChar;
                        int iLength = 0;
                        StringBuffer sbTmp = new StringBuffer();

                        iLength = szIn.length();

                        for (int i = 0; i < iLength; i++)
                        {
                                    cChar = szIn.charAt(i);
                                    // A quote is appended here and again by the next test, which
                                    // doubles it.
                                    if (cChar == '\'')
                                    {
                                                iCount++;
                                                sbTmp.append(cChar);
                                    } if (cChar != '\r')
                                    {
                                                sbTmp.append(cChar);
                                    }
                        }
                        szIn = sbTmp.toString();
                        // The result is appended to whatever sbOut already holds; nothing is
                        // cleared.
                        sbOut.append(szIn);
                        return (iCount);
            }

            /**
             * parses line, replacing tokens in format ${ANNOTATION} with values
             */
            private String replaceAttributes(Annotation annCurrent, String szLine) throws SyntaxException, ValueNotFoundException
            {
                        // Collects the line with every ${...} reference replaced.
                        StringBuffer sbRet = new StringBuffer(); // return string
                        String szCast = null; // cast annotation to
                        String szAttr = null; // attribute

                        // loop setup
                        int iLength; // length of the input line
                        int iStart; // start of the token
                        // Scan index; it jumps past each closing '}' once a reference has been
                        // replaced.
                        int iCurrent = 0; // current position in input string
                        int iBracStart = 0; // starting bracket
                        int iBracEnd; // ending bracket
                        char cCurrent;

                        // The loop reads characters up to this length; a trailing "$" is copied as
                        // it is.
                        iLength = szLine.length();

                        // loop to parse line, replacing tags
                        while (iCurrent < iLength)
                        {
                                    // iCurrent is advanced past this character here, so the test
                                    // reads the character that follows '$'. A '$' without '{' is
                                    // copied as it is.
                                    cCurrent = szLine.charAt(iCurrent++);
                                    // Ordinary characters are copied one by one.
                                    if (cCurrent != '$' || !szLine.startsWith("{", iCurrent))
                                    {
                                                sbRet.append(cCurrent);
                                    }

                                    // assert current char =  '$':
                                    else if (szLine.charAt(iCurrent) == '{')
                                    {
                                                // iBracStart is the index of the first character of
                                                // the attribute name.
                                                iBracStart = ++iCurrent;

                                                // find the ending bracket starting from that point on:
                                                iBracEnd = szLine.indexOf('}', iStart = iBracStart);
                                                //
                                                // -1 indicates missing closing bracket
                                                //
                                                if (iBracEnd == -1)
                                                { // missing closing bracket:
                                                            // Any "${" with no later '}' on the same line is an
                                                            // error, even inside a quoted SQL string.
                                                            throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_BRAC, null);
                                                }

                                                // extract attribute name:
                                                String szAttrFullName = szLine.substring(iStart, iBracEnd);
                                                // Enable attribute casting from Object to the necessary class:
                                                if (szAttrFullName != null) {
                                                            // Cast syntax ${(m)ATTR}: example "${(m)SIZE}" gives
                                                            // szCast "m" and szAttr "SIZE".
                                                            if (szAttrFullName.startsWith("(")) {
                                                                        int iCloseParen = szAttrFullName.indexOf(')');
                                                                        // With no ')' the whole text, including the leading
                                                                        // '(', is used as the attribute name.
                                                                        if (iCloseParen < 0) {
                                                                                    szCast = null;
                                                                                    szAttr = szAttrFullName;
                                                                        } else {
                                                                                    szCast = szAttrFullName.substring(1, iCloseParen);
                                                                                    // Everything after ')' is the attribute name.
                                                                                    szAttr = szAttrFullName.substring(iCloseParen + 1, szAttrFullName.length());
                                                                        }
                                                            } else {
                                                                        szCast = null;
                                                                        // A plain reference such as ${SIZE} looks up the
                                                                        // name with no cast.
                                                                        szAttr = szAttrFullName;
                                                            }
                                                }
                                                //
                                                //
                                                // Process possible casting of the attribute
                                                //
                                                Object oAttr = null;
                                                if (szCast == null) {
                                                            // An unknown attribute yields null, which is
                                                            // substituted as empty text below.
                                                            oAttr = annCurrent.getAttribute(szAttr);
                                                } else {
                                                            // get the attribute and apply the Cast function
                                                            try {
                                                                        Object oAnn = annCurrent.getAttribute(szAttr);
                                                                        // A missing attribute is not an error: the cast is
                                                                        // skipped and empty text is substituted.
                                                                        if (oAnn == null) {
                                                                                    oAttr = null;
                                                                                    Status.Trace(szAttr + " with casting " + szCast + " returns nothing for current annotation.");
                                                                        } else {
                                                                                    // getDeclaredMethod searches only methods declared
                                                                                    // on the value's own runtime class, not inherited
                                                                                    // ones.
                                                                                    Class oCls = oAnn.getClass();
                                                                                    Method oMethod = null;
                                                                                    Object[] oArgs = null;
                                                                                    try {
                                                                                                // try to invoke cast(Annotation)
                                                                                                oMethod = oCls.getDeclaredMethod(szCast, new Class[] { ANNOTATION_CLASS });
                                                                                                // First tries a method m(Annotation) and passes it
                                                                                                // the current annotation.
                                                                                                oArgs = new Object[] { annCurrent };
                                                                                    } catch (NoSuchMethodException e0) {
                                                                                                Status.Trace(szCast + "(Annotation) is not found. Try to invoke " + szCast + "()");
                                                                                                // with casting cast()
                                                                                                oMethod = oCls.getDeclaredMethod(szCast, new Class[0]);
                                                                                                // Falls back to a no-argument m(); if that is
                                                                                                // missing too, the NoSuchMethodException reaches the
                                                                                                // outer catch. The method found is then invoked on
                                                                                                // the attribute value.
                                                                                                oArgs = new Object[0]; // no argument
                                                                                    } oAttr = oMethod.invoke(oAnn, oArgs);
                                                                        }
                                                            } catch (NoSuchMethodException ne) {
                                                                        // Reflection failures are wrapped using the public
                                                                        // constructor, which leaves the error code at 0, so
                                                                        // the rewrapped message starts with "0: ".
                                                                        throw new SyntaxException("Fail to cast the attribute" + szAttrFullName, new AnnotatorException(ne));
                                                            } catch (SecurityException se) {
                                                                        throw new SyntaxException("Fail to cast the attribute" + szAttrFullName, new AnnotatorException(se));
                                                            } catch (IllegalAccessException ie) {
                                                                        throw new SyntaxException("Fail to cast the attribute" + szAttrFullName, new AnnotatorException(ie));
                                                            } catch (IllegalArgumentException ae) {
                                                                        throw new SyntaxException("Fail to cast the attribute" + szAttrFullName, new AnnotatorException(ae));
                                                            } catch (InvocationTargetException ve) {
                                                                        // The target's own message is added, because an
                                                                        // exception thrown inside the invoked method arrives
                                                                        // wrapped.
                                                                        throw new SyntaxException("Fail to cast the attribute" + szAttrFullName + ": "
                                                                                                                                + ve.getTargetException().getMessage(), new AnnotatorException(ve));
                                                            } catch (NullPointerException npe) {
                                                                        // A NullPointerException in this block is treated
                                                                        // like a missing attribute and yields empty text.
                                                                        oAttr = null;
                                                                        Status.Trace(szAttr + " with casting " + szCast + " returns nothing for current annotation.");
                                                            }
                                                }

                                                String szValue = null;
                                                if (oAttr == null)
                                                {
                                                            // null value is regarded as a Not Defined value and is mapped to empty string:
                                                            szValue = "";
                                                } else {
                                                            // The value's toString() form is what gets
                                                            // substituted.
                                                            szValue = oAttr.toString();
                                                }
                                                // double the single quotes of the value for SQL:
                                                StringBuffer sbNoDupl = new StringBuffer();
                                                // Example: the value O'Brien is written as O''Brien,
                                                // ready for a quoted SQL literal.
                                                alterQuotes(szValue, sbNoDupl);
                                                if (sbNoDupl != null)
                                                {
                                                            // The replacement text is not rescanned, so a "${"
                                                            // inside a value is copied literally; scanning
                                                            // resumes after the '}'.
                                                            sbRet.append(sbNoDupl.toString());
                                                }
                                                // Continue after the ending brac:
                                                iCurrent = iBracEnd + 1;
                                    } // else if
                        } // while loop
                        // Characters outside the references are returned unchanged.
                        return (sbRet.toString());
            }// inner classes

            /**
             * Template line together with its physical line number; built by DumpFileToVector and
             * read by the parsing methods and the exception rewrapping.
             */
            private class SQLLine
            {
                        private String m_szContent;
                        /**
                         * 1-based file line number, including skipped comment lines.
                         */
                        private int m_iLineNum;

                        public SQLLine(String szContent, int iLineNum)
                        {
                                    m_szContent = szContent;
                                    m_iLineNum = iLineNum;
                        }

                        public int GetLineNum()
                        {
                                    return (m_iLineNum);
                        }

                        public String GetContent()
                        {
                                    return (m_szContent);
                        }
            }

            /**
             * Carries the names put into error messages: the annotation or flow-delimiter text,
             * and optionally an attribute.
             */
            private class ExceptionInfo
            {
                        private String m_szAttribute;
                        private String m_szAnnotation;

                        public ExceptionInfo(String szAnnotation)
                        {
                                    m_szAnnotation = szAnnotation;
                                    // The attribute stays null in the one-argument form.
                                    m_szAttribute = null;
                        }

                        public ExceptionInfo(String szAnnotation, String szAttribute)
                        {
                                    m_szAnnotation = szAnnotation;
                                    m_szAttribute = szAttribute;
                        }

                        public String GetAttribute()
                        {
                                    return (m_szAttribute);
                        }

                        public String GetAnnotation()
                        {
                                    return (m_szAnnotation);
                        }
            }

            /**
             * Preprocessor error with a numeric code that GetErrString maps to a message.
             */
            public static class SyntaxException extends AnnotatorException
            {
                        /**
                         * Remains 0 when the exception is built with the public (String,
                         * AnnotatorException) constructor.
                         */
                        private int m_iErrCode;

                        //
                        // For Runtime exception generated different way:
                        // Pass the exception nested to the parent AnnotatorException
                        //
                        public SyntaxException(String str, AnnotatorException ex)
                        {
                                    // No error code is set through this constructor.
                                    super(str, ex);
                        }

                        protected SyntaxException(int iErrCode, String szString)
                        {
                                    super(szString);
                                    // Used by both Create methods and by ValueNotFoundException.
                                    m_iErrCode = iErrCode;
                        }

                        protected SyntaxException(int iErrorCode, String szOutput, AnnotatorException ex)
                        {
                                    super(szOutput, ex);
                                    m_iErrCode = iErrorCode;
                        }

                        /**
                         * Builds the message from the code and the extra info.
                         */
                        public static SyntaxException Create(int iErrorCode, ExceptionInfo exInfo)
                        {
                                    // The info object must be non-null for codes whose message
                                    // reads it (102, 201, 202, 301, 302); codes 101 and 303 ignore
                                    // it.
                                    String szOutput = SyntaxException.GetErrString(iErrorCode, exInfo);
                                    return (new SyntaxException(iErrorCode, szOutput));
                        }

                        public static SyntaxException Create(SQLLine sqlLine, SyntaxException exSyntaxChained)
                        {
                                    String szOutput = new String(exSyntaxChained.GetErrorCode() + ": " + GetExceptionType() + exSyntaxChained.toString());

                                    // The nested cause carries the line number and the exact line
                                    // content.
                                    SyntaxException exNested = new SyntaxException(exSyntaxChained.GetErrorCode(), "at Line #" + sqlLine.GetLineNum() + ": [" + sqlLine.GetContent() + "]");

                                    // The original code is kept, so callers can still test
                                    // GetErrorCode after the rewrap.
                                    return (new SyntaxException(exSyntaxChained.GetErrorCode(), szOutput, exNested));
                        }

                        /**
                         * 0 for exceptions built with the public constructor.
                         */
                        public int GetErrorCode()
                        {
                                    return (m_iErrCode);
                        }

                        /**
                         * Static, so ValueNotFoundException's method of the same name hides it
                         * rather than overriding it; Create always calls this one.
                         */
                        public static String GetExceptionType()
                        {
                                    return (new String("Syntax Error "));
                        }

                        /**
                         * Maps an error code to message text, reading names from exInfo where the
                         * message needs them.
                         */
                        public static String GetErrString(int iErrorCode, ExceptionInfo exInfo)
                        {
                                    switch (iErrorCode)
                                    {
                                                case MANNPREPROC_ERR_MISSING_BRAC:
                                                            return (new String("Missing closing bracket "));

                                                case MANNPREPROC_ERR_MISSING_DELIM:
                                                            return (new String("Missing closing flow delimiter " + exInfo.GetAnnotation()));

                                                case MANNPREPROC_ERR_INVALID_ANN:
                                                            return (new String("Invalid annotation " + exInfo.GetAnnotation()));
                                                case MANNPREPROC_ERR_INVALID_ATT:
                                                            return (new String("Invalid attribute " + exInfo.GetAttribute() + " for annotation " + exInfo.GetAnnotation()));

                                                case MANNPREPROC_ERR_FORBID_ANN:
                                                            return (new String("Forbidden annotation " + exInfo.GetAnnotation()));
                                                case MANNPREPROC_ERR_FORBID_ATT:
                                                            return (new String("Forbidden attribute " + exInfo.GetAttribute() + " for annotation " + exInfo.GetAnnotation()));

                                                case MANNPREPROC_ERR_MISSING_ARG:
                                                            return (new String("Missing argument "));
                                    }
                                    // Reached for any unlisted code, including 0.
                                    return (new String("Unknown SyntaxError"));
                        }
            } public static class ValueNotFoundException extends SyntaxException
            {
                        /**
                         * Chains to SyntaxException's code-and-message constructor.
                         */
                        protected ValueNotFoundException(int iErrCode, String szString)
                        {
                                    super(iErrCode, szString);
                        }

                        /**
                         * Hides the SyntaxException method; it is used only when called through
                         * this class by name.
                         */
                        public static String GetExceptionType()
                        {
                                    return (new String("Value Not Found "));
                        }

                        /**
                         * Also a static hide; SyntaxException.Create does not call it.
                         */
                        public static String GetErrString(int iErrorCode, ExceptionInfo exInfo)
                        {
                                    return (new String(""));
                        }
            } //
            // provide a structure to be used to upload content from its locator (if any) or XML annotation
            //

            public class UploadDirective
            {
                        /**
                         * -1 means the length is unknown; the two-argument constructor leaves it
                         * at -1.
                         */
                        private long m_lLength = -1;
                        /**
                         * Holds a media source URL, or the full annotation XML text when m_bIsXML
                         * is true.
                         */
                        private String m_szSource = null;
                        /**
                         * Selects CLOBUploader when true and BLOBUploader when false in
                         * Uploader.createInstance.
                         */
                        private boolean m_bIsXML = false;

                        /**
                         * Used when a length is known: MEDIA_SIZE for media, or the character
                         * count for XML.
                         */
                        public UploadDirective(String szSource, long lLength, boolean bIsXML)
                        {
                                    m_szSource = szSource;
                                    m_lLength = lLength;
                                    m_bIsXML = bIsXML;
                        }

                        /**
                         * Used when the media size is unknown.
                         */
                        public UploadDirective(String szSource, boolean bIsXML)
                        {
                                    m_szSource = szSource;
                                    m_bIsXML = bIsXML;
                        }

                        public void setXML(boolean bXML)
                        {
                                    m_bIsXML = bXML;
                        }

                        public boolean isXML()
                        {
                                    return (m_bIsXML);
                        }

                        public String getSource()
                        {
                                    return (m_szSource);
                        }

                        /**
                         * Uploader converts this to int before passing it to openSrc.
                         */
                        public long getLength()
                        {
                                    return (m_lLength);
                        }

            }

} // PLSQLPreprocessor
