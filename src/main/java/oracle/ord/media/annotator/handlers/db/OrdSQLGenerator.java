/*
 * Assembles one SQL script from two inputs: an OrdWizardMapping fixed at construction and an
 * OrdAnnMap passed to generate. The script is an optional CREATE DIRECTORY line, then an anonymous
 * PL/SQL block. The block declares source with the map's ORD type and may insert a row, capturing
 * its ROWID. It selects the ORD object FOR UPDATE, fills its fields from the map's template and
 * attaches or uploads the media. A final UPDATE writes the object back. generate stores the map in
 * m_ordam, which generatePLSQLBlockBegin and generatePLSQLBlockBody read, so calling those two
 * directly before generate throws NullPointerException. The output still holds ${...}
 * placeholders.
 */
package oracle.ord.media.annotator.handlers.db;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The OrdSQLGenerator for generating the complete SQL statement
 *
 */
public class OrdSQLGenerator
{
	private OrdWizardMapping m_owm;
	/**
	 * Null until generate runs; each generate call replaces it.
	 */
	private OrdAnnMap m_ordam;

	/**
	 * Creates a OrdSQLGenerator instance
	 */
	public OrdSQLGenerator(OrdWizardMapping owm)
	{
		m_owm  = owm;
	}

	/**
	 * Generates a complete OrdAudio/OrdWizard statement
	 *
	 * @param oam the OrdAnnMap object that contains the current
	 * 	      format-specific mapping info
	 */
	public String generate(OrdAnnMap oam) throws OrdSQLGeneratorException
	{
		m_ordam = oam;

		String ordStatement = new String();

                ordStatement += "-- Single line statements\n";
                ordStatement += generateDirectoryStatement();
		ordStatement += "-- PL/SQL Block\n";
		// The DECLARE section emitted here defines tmpRowid, which the insert, the query and the
		// final UPDATE all refer to.
		ordStatement += generatePLSQLBlockBegin();
		ordStatement += generatePLSQLBlockBody();
		ordStatement += generatePLSQLBlockEnd();

		return ordStatement;
	}

        /**
         * Generates the SQL Create Directory statement
         */
	public String generateDirectoryStatement()
	{
		String dirAlias = m_owm.getDirAlias();
		String dirPath = m_owm.getDirectory();

                // Returns "" if either the alias or the path is null or empty. Otherwise, alias
                // MEDIA_DIR and path /data give CREATE OR REPLACE DIRECTORY MEDIA_DIR AS '/data';
                // with only the path quoted.
                if (dirAlias  == null || dirAlias.length() == 0 ||
                    dirPath == null || dirPath.length() == 0) {

			return "";

                }

		return "CREATE OR REPLACE DIRECTORY " + dirAlias + " AS '" + dirPath + "';\n";
        }

        /**
         * Generates an SQL Insert statement, if applicable
         */
	public String generateInsertStatement()
	{
		String		insertSQL = new String("");

		if (m_owm.isInserting()) {

			Vector v = m_owm.getInsertVals();

			insertSQL += "INSERT INTO " + m_owm.getTable() + " VALUES(";

			Enumeration e = v.elements();
			// The first value goes in without a separator and each later one is prefixed by ", \n
			// \t". For example, values 1 and 'x' give INSERT INTO t VALUES(1, \n \t'x') RETURNING
			// ROWID INTO tmpRowid;. An empty vector makes nextElement throw
			// NoSuchElementException, and a non-String element throws ClassCastException.
			insertSQL += (String) e.nextElement();

			while (e.hasMoreElements()) {
				insertSQL += ", \n \t";
				insertSQL += (String) e.nextElement();

			}
			insertSQL += ") RETURNING ROWID INTO tmpRowid; \n";
		}
		return insertSQL;
	}

	/**
	 * Generates the statement that selects the correct
	 * row from the database for editing
	 */
	public String generateQueryStatement()
	{
		String query = new String("");

		query += "-- Select the server-side ORDSYS.ORDxxx object\n" +
	  		 "SELECT " + m_owm.getSelect() + " INTO source" + "\n" +
	  		 "FROM " + m_owm.getFrom() + "\n";

		// When inserting, the select targets the row just inserted through tmpRowid instead of the
		// configured WHERE clause.
		if (m_owm.isInserting()) {
			query += "WHERE ROWID = tmpRowid\n";

		} else {
			query += "WHERE " + m_owm.getWhere() + "\n";
		}

		return query;
	}

	/**
	 * Generates the beginning portion of the PL/SQL block
	 */
	public String generatePLSQLBlockBegin()
		throws OrdSQLGeneratorException
	{
		// The query ends without a semicolon; the "FOR UPDATE;" added here closes the SELECT ...
		// INTO and locks the row until the block ends.
		return new String
			("DECLARE\n" +
                	 "source " + m_ordam.getOrdType() + ";\n" +
			 "ctx VARCHAR(4000) := NULL;" + "\n" +
			"tmpRowid ROWID;" + "\n" +
			"BEGIN " + "\n" + '\n' +
			"-- Insert a new row with some default values" + "\n" +
			generateInsertStatement() + 
			generateQueryStatement() +
			"FOR UPDATE;" + "\n\n");
	}

	/**
	 * Generates the body of the PL/SQL block
	 */
	public String generatePLSQLBlockBody() throws OrdSQLGeneratorException 
	{
		String blkSrc = new String("");

		blkSrc += "-- Set format-specific fields in the server-side object\n";
		blkSrc += m_ordam.generateOrdSQL("source");

                // There are three media modes. In the first, the upload placeholder fills
                // source.source.localData. Otherwise setSource points at the directory alias and
                // filename, and then either setLocal plus import copies the data in, or clearLocal
                // leaves it as an external reference.
                if (m_owm.getDoImport()) {

			blkSrc += "${MANN_UPLOAD_SRC} source.source.localData\n";

        	} else {

			blkSrc += "source.setSource('${MEDIA_SOURCE_PROTOCOL}',";
			blkSrc += "'" + m_owm.getDirAlias() + "'";
			blkSrc += ",'${MEDIA_SOURCE_FILENAME}'); \n";

                	if(m_owm.getDoBFile() == false) {

				blkSrc += "source.setLocal(); \n";
				blkSrc += "source.import(ctx); \n";

                	} else {

				blkSrc += "source.clearLocal(); \n";

			} // end if(m_owm.getDoBFile() == false)

                } // end if (m_owm.getDoImport())

		if(m_ordam.doComments()) {

			blkSrc += "\n-- Append the XML-version of the annotation to the comments field\n";
			blkSrc +="${MANN_UPLOAD_XML} source.comments \n";

		}

		return blkSrc;
	}

	/**
	 * Generates the ending portion of the PL/SQL block
	 */
	public String generatePLSQLBlockEnd()
	{
		String stmtEnd = new String("");

        	stmtEnd += "\n-- Final Update\n";

		// The select expression doubles as the SET target, so the modified source goes back into
		// the same column it was read from.
		stmtEnd += "UPDATE " + m_owm.getFrom() + "\n" +
			   "SET " + m_owm.getSelect() + "=" +
				"source" + "\n";

                if (m_owm.isInserting()) {

			stmtEnd += "WHERE ROWID = tmpRowid;\n";

		} else {

			stmtEnd += "WHERE " + m_owm.getWhere() + ";\n";

		}

		stmtEnd += "END;";

        	return stmtEnd;
	}

	/**
	 * Handles OrdSQLGenerator Exceptions
	 */
	public static class OrdSQLGeneratorException extends Exception
	{
            public OrdSQLGeneratorException() {
	        super();
	    }

	    /**
	     * Prefixes the message, so getMessage returns "OrdSQLGeneratorException: " followed by the
	     * given text.
	     */
	    public OrdSQLGeneratorException(String message) {
	        super("OrdSQLGeneratorException: " + message);
            }
	}
}
