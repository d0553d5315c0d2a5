package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * OrdFileMapping handles the copying of the contents of a file
 *
 */
public class OrdFileMapping extends OrdMapping
{
	private String m_szFileName;

        /**
         * Creates a OrdFileMapping instance
         *
	 * @param szFileName File location for this mapping
         */
	public OrdFileMapping(String szFileName)
	{
		m_szFileName = szFileName;
	}

	/**
	 * Returns the string representation of the file's contents
	 *
	 * @return The string representation of the file's contents
	 */
	public String generateStatement(Annotation a) throws IOException
	{
 		FileInputStream ifs = new FileInputStream(m_szFileName);
		BufferedReader br   = new BufferedReader
                                         (new InputStreamReader(ifs,
                                          "ISO-8859-1"));
		String szFileContents = new String();
		
		try {
		String szLine = br.readLine();
		while(szLine != null)
		{
			szFileContents += szLine + "\n";
			try{ szLine = br.readLine(); }
			catch (EOFException e){ break; }
		}
		} finally { br.close(); }
		return szFileContents;
	}
}
