/*
 * Holds one JDBC connection and runs the annotation tool's database work on it. Connection details
 * come from Preferences, from constructor arguments or from an already open Connection.
 * initConnection, called directly or through updateConnection, must run before the metadata
 * queries or executeStatement, since it sets the metadata object and the connected flag.
 * executeStatement splits a script into plain statements and a trailing PL/SQL block, runs both
 * without committing, and hands the block's LOB out-parameters to Uploader instances. commit then
 * commits or rolls back and closes the connection, as the error paths also do.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * JDBCAdapter provides basic database access for the Annotation Tool
 * by establishing a JDBC connection
 * to database server. It is also responsible for obtaining metadata information
 * so that tables and columns can be provided to user for selection.
 *
 */

public class JDBCAdapter
{

    private String m_szUserName;
    private String m_szPassword;
    private String m_szURL;
    private String m_szJDBCProt;
    private String m_szDriver;

    //Standard JDBC information
    private Connection       m_cxnCurr;
    private DatabaseMetaData m_dbMetaData;

    /**
     * Set true only by a successful initConnection, and false on failure or close;
     * executeStatement refuses to run while it is false.
     */
    private boolean m_bConnected = false;

    //ResultSet information
    private ResultSet         m_rsCurr;
    private ResultSetMetaData m_rsMetaData;
    private String []         m_szColNames;
    private Vector            m_vctRows;

    private Status            m_sStatus= Status.getStatus();
   
    public String getJDBCProt() {return m_szJDBCProt;}
    public String getURL()      {return m_szURL;}
    public String getUserName() {return m_szUserName;}
    public String getPassword() {return m_szPassword;}
    public String getDriver()   {return m_szDriver;}
    public Connection getConnection() {return m_cxnCurr;}
    public void setJDBCProt(String szProt) {m_szJDBCProt=szProt;}
    public void setURL(String szURL) {m_szURL=szURL;}
    public void setUserName(String szUserName) {m_szUserName=szUserName;}
    public void setPassword(String szPassword) {m_szPassword=szPassword;}
    public void setDriver(String szDriver) {m_szDriver=szDriver;}
    public void setConnection(Connection cxnCurr) {m_cxnCurr=cxnCurr;}

    public JDBCAdapter(){
	initParams();
    }
    
    private void initParams() {
	Preferences prefs=Preferences.getPrefs();
	String szSID = prefs.getProperty(Preferences.SZ_CONN_SERVICE);
	m_szUserName = (prefs.getProperty(Preferences.SZ_CONN_USERNAME)).toUpperCase();
	m_szPassword = prefs.getProperty(Preferences.SZ_CONN_PASSWORD);
	m_szJDBCProt = prefs.getProperty(Preferences.SZ_CONN_JDBCPROT);
	m_szDriver= prefs.getProperty(Preferences.SZ_CONN_DRIVER);
	m_szURL = m_szJDBCProt + ":@" + szSID;                  
    }

    public JDBCAdapter(String szUserName,
                       String szPassword,
                       String szSID,
                       String szJDBCProt)

    {
	// Credentials and service come from the caller, but the driver class name is still read from
	// Preferences.
	Preferences prefs=Preferences.getPrefs();
	m_szUserName = szUserName;
	m_szPassword = szPassword;
	m_szJDBCProt = szJDBCProt;
	m_szDriver= prefs.getProperty(Preferences.SZ_CONN_DRIVER);
	m_szURL = m_szJDBCProt + ":@" + szSID;                  
    }

    public JDBCAdapter(String szUserName,
                       String szPassword,
                       String szSID,
                       String szDriver,
                       String szJDBCProt)

    {
	Preferences.getPrefs();
	m_szUserName = szUserName;
	m_szPassword = szPassword;
	m_szJDBCProt = szJDBCProt;
	m_szDriver = szDriver;
	m_szURL = m_szJDBCProt + ":@" + szSID;                  
    }
    //wraps an already opened connection
    public JDBCAdapter(Connection conn)

    {
	Preferences.getPrefs();
	// Credentials, protocol, driver and URL stay null; initConnection then reuses this connection
	// and takes the user name from its metadata instead of opening a new one.
	m_cxnCurr=conn;
	m_szUserName=null;
	m_szPassword=null;
	m_szJDBCProt=null;
	m_szDriver=null;
	m_szURL=null;                  
    }
   
    public void updateConnection(String szUserName,
                       String szPassword,
                       String szSID,
                       String szJDBCProt)
        throws SQLException 
    {
	// Reconnects only when a stored value is non-null and differs from the new one, compared
	// ignoring case. With null fields, as after wrapping a Connection, nothing is compared and the
	// current connection is kept.
	if ((m_szUserName!=null && !m_szUserName.equalsIgnoreCase(szUserName)) ||
	    (m_szPassword!=null && !m_szPassword.equalsIgnoreCase(szPassword)) ||
	    (m_szURL!=null && !m_szURL.equalsIgnoreCase((szJDBCProt + ":@" + szSID)))) {
	    if (isConnected()) closeConnection();
	    m_szUserName = szUserName;
	    m_szPassword = szPassword;
	    m_szJDBCProt = szJDBCProt;
	    m_szURL = m_szJDBCProt + ":@" + szSID;            
	    initConnection();
	}
	// Covers the case where nothing changed but no connection has been initialised yet.
	if (!isConnected()) initConnection();
    }
					   
    public void initConnection()
        throws SQLException 
    {
        m_sStatus.Trace("Opening connection with database as user <" + m_szUserName + ">...");
        try 
	{

	    // With no connection a new one is opened; otherwise the existing one is reused and the
	    // user name is refreshed from the database.
	    if (m_cxnCurr == null) {
		m_cxnCurr = establishConnection();
		m_dbMetaData = m_cxnCurr.getMetaData();
	    }
	    else {
	    	m_dbMetaData = m_cxnCurr.getMetaData();
		m_szUserName= m_dbMetaData.getUserName();
	    }

            m_sStatus.Verbose("Connection established for user <"+m_szUserName+"> @ " + m_szURL);
            m_bConnected = true;
        } 
        catch(Exception ex) 
        {
            // Any failure, including a missing driver class, is reported, clears the connected
            // flag and is rethrown as SQLException carrying only the original message.
            m_sStatus.ReportError((short) 1, ex);
            m_bConnected = false;
            throw new SQLException(ex.getMessage());
        }
    }

    public void closeConnection() 
    {
	if (m_cxnCurr != null) {
	  m_sStatus.Trace("Closing connection as user <" + m_szUserName + ">...");
	  try 
	  {
            m_cxnCurr.close();
            m_bConnected = false;
	    m_sStatus.Verbose("Connection closed for user <"+m_szUserName+"> @ " + m_szURL);
	  } 
	  catch(SQLException ex) 
	  {
	    m_sStatus.Verbose("Failed in closing connection");
	  }
	  finally 
	  {
	    // Cleared even when close fails, so the next initConnection opens a fresh connection
	    // through establishConnection.
	    m_cxnCurr = null;
	  }
	}
    }


    /**
     * Command-line check that lists tables or views. Its arguments are service, protocol, schema
     * ('.' for no schema filter), then TABLE, VIEW or anything else for both.
     */
    public static void main(String args[]) throws Exception {
    
      Status.initStatus(new OutputListener(){
	public void ConsoleOutput(String str){
	  System.err.println(str);
	}
      });
     
    
      JDBCAdapter jdbcAdapter
	= new JDBCAdapter(   "ORDMEDIA", "ORDMEDIA"  ,args[0], "oracle.jdbc.driver.OracleDriver",args[1]);                         
      jdbcAdapter.initConnection();
      
      String szParam=args[2];
      if (szParam.equals(".")) szParam=null;
      
      String szCommand=args[3];
      Vector vctTab;
      if (szCommand.equals("TABLE") || szCommand.equals("VIEW"))  vctTab  = jdbcAdapter.getTableNames(szParam,new String[]{szCommand});
      else vctTab  = jdbcAdapter.getTableNames(szParam,new String[]{"TABLE","VIEW"});
	
      Enumeration enumU=vctTab.elements();
      while(enumU.hasMoreElements()){System.err.println(enumU.nextElement());}
      
      
    }
    
    public Vector getTableNames(String []aszTableTypes) throws Exception {
	
	return (getTableNames(m_szUserName.toUpperCase(),aszTableTypes));

    }


    public Vector getTableNames(String szUser,String [] aszTableTypes) throws Exception {
         // Requires initConnection to have set m_dbMetaData. A null schema does not narrow the
         // search, and column 3 of the getTables result is the table name.
         ResultSet rsAVT = m_dbMetaData.getTables(null, szUser, null,aszTableTypes);
         Vector vctTN = new Vector();
         while(rsAVT.next()) 
         {
	     vctTN.addElement(rsAVT.getString(3));
         }

         rsAVT.close();
         return vctTN;
     }
     
    public Vector getPrimaryKeys(String szTable) throws Exception {
         Vector vctPK     = new Vector();

         // The table name is passed unchanged, so it must match the stored case exactly.
         ResultSet rsP = m_dbMetaData.getPrimaryKeys(null, null, szTable);
         while(rsP.next()) 
         {
             //Column #4 holds the primary key column name
             vctPK.addElement(rsP.getObject(4));
         }
         return vctPK;
    }
     
    public Vector getColumnNames(String szTable) throws Exception {
	  Statement Stmt;
          ResultSetMetaData rsMD0;
  	 
	  int iTypeCode;
          // Filled as flat triples per column: kind (REF, STRUCT or Basic), database type name,
          // column name; a two-column table yields six elements.
          Vector vctColNames = new Vector();
         Stmt=m_cxnCurr.createStatement();   	  
         ResultSet rs0 = Stmt.executeQuery(
	  new StringBuffer()
	      .append("SELECT * FROM ")
	      .append(szTable)
	      .toString()
	 );
	 // Column metadata comes from the result set itself, so an empty table still yields its
	 // columns.
	 rs0.next();
	 rsMD0 = rs0.getMetaData();
	 int colnum=rsMD0.getColumnCount();
	 for(int i=1;i<=colnum;i++)
	   {
	    iTypeCode = rsMD0.getColumnType(i);
	    String szType="";
	    if (iTypeCode == Types.REF)
	      {
		szType="REF";
	      }
	    else if (iTypeCode == Types.STRUCT)
	      {
		szType="STRUCT";
	      }
	    else { szType="Basic";}
	    vctColNames.addElement(szType);	
	    vctColNames
		.addElement(rsMD0.getColumnTypeName(i));
	    vctColNames
		.addElement(rsMD0.getColumnName(i));
	    
	   }
	 rs0.close();
	 Stmt.close();

         return vctColNames;
     }

	public boolean isConnected()
	{
		return m_bConnected;
	}

     /**
      * Runs the plain statements, then the PL/SQL block with one out-parameter per entry of
      * vctOutData. This method issues no commit, so the caller finishes with commit. Any SQL or IO
      * error rolls back, closes the connection and is rethrown.
      */
     public void executeStatement(
         String szSQL, Vector vctOutData, AnnTaskManager annTM)
         throws SQLException, IOException
     {
         try
         {
             if(!m_bConnected)
             {
                 throw new SQLException("Not connected to a Database.");
             }
             
             m_sStatus.Report((short) 1, 
                              "Executing the SQL statements...");

             StringBuffer sbSingle = new StringBuffer();
             StringBuffer sbPLSQL  = new StringBuffer();
             // Lines before the first DECLARE go to sbSingle; that line and all lines after it go
             // to sbPLSQL.
             segmentJDBCString(szSQL, sbSingle, sbPLSQL);


             // autocommit is set to FALSE when we create the connection.
             // Execute all single statements first
             m_sStatus.Verbose("Executing single statement commands... ");
             // Plain statements run before the block, so the block sees their uncommitted effects
             // in the same transaction.
             executeInSingleStatements(sbSingle.toString(), null);

             // Next, execute PL/SQL block commands
             m_sStatus.Verbose("Executing single statement commands... Done");
             m_sStatus.Verbose(
                 "Executing PL/SQL block w/ AutoCommit = " + 
                                           m_cxnCurr.getAutoCommit() + "... ");
             m_sStatus.Verbose("Executing PL/SQL block... ");
             executePLSQLBlock(sbPLSQL.toString(), vctOutData, annTM);
             m_sStatus.Verbose("Executing PL/SQL block... Done");
         } 
         catch(SQLException sqlEx) 
         {
             m_sStatus.Verbose("Rolling Back: SQL Error...");
             if (m_cxnCurr != null) m_cxnCurr.rollback();
             m_sStatus.Verbose("Rolling Back: SQL Error... Done");            
             closeConnection();
             throw sqlEx; 
         } 
         catch(IOException ioEx) 
         {
             m_sStatus.Verbose("Rolling Back: IO Error...");
             m_cxnCurr.rollback();
             m_sStatus.Verbose("Rolling Back: IO Error... Done");
             closeConnection();
             throw ioEx; 
         }
     }

     public void commit(boolean bCommit)
               throws SQLException
     {
         // Either branch closes the connection, so any further work needs initConnection or
         // updateConnection again.
         if(bCommit)
         {
             m_sStatus.Verbose("Committing... ");
             m_cxnCurr.commit();
             m_sStatus.Verbose("Committing... Done");
             closeConnection();
         }
         else
         {
             m_sStatus.Verbose("Rolling Back: User Request...");
             m_cxnCurr.rollback();
             m_sStatus.Verbose("Rolling Back: User Request... Done");        
            closeConnection();
         }
     }

    public Vector executeInSingleStatements(String szSQL, ResultSetClient rsc)
        throws SQLException 
    {
        // Statements are split on each semicolon, and blank pieces between or after semicolons are
        // skipped.
        StringTokenizer tokens = new StringTokenizer(szSQL, ";");
        Vector vctPrevStat = new Vector();

        while(tokens.hasMoreTokens() && tokens != null) 
        {
            String szToken = tokens.nextToken();
            if (szToken==null) break;
            
            if (szToken.trim().length()==0) continue;

	    if (m_cxnCurr==null) return vctPrevStat;

            boolean bAuto = m_cxnCurr.getAutoCommit();
            m_sStatus.Trace("AutoCommit is:<" + bAuto + ">");
            
            Statement stmt = m_cxnCurr.createStatement();

            m_sStatus.Trace("Executing single statement...");
            m_sStatus.Trace("<" + szToken + ">");
            if (stmt==null) return vctPrevStat;
            
            // execute returns true only when the statement produced a result set. That set is
            // offered to the optional callback and then closed here, so the callback must not keep
            // it.
            if (stmt.execute(szToken)) 
            {
                ResultSet rs = stmt.getResultSet();

                if(rsc != null)
                {
                    rsc.useResultSet(rs);
                }
                
                if (rs != null) rs.close();
            } 
	    
            m_sStatus.Trace("Executing single statement... Done>");
            stmt.close();
            
        }
        return(vctPrevStat);
    }

    private void executePLSQLBlock( String szBlock, 
                                    Vector vctOutData, 
                                    AnnTaskManager annTM) 
                    throws SQLException, IOException 
    {
        m_sStatus.Trace("<" + szBlock + ">");
        if(szBlock.trim().length() == 0)
        {
            return;
        }
        
        // Out-parameter i+1 belongs to directive i. XML directives get a CLOB and all others a
        // BLOB, so directives [media, XML] register 1 as BLOB and 2 as CLOB.
        CallableStatement cStmt = m_cxnCurr.prepareCall(szBlock);

        int iParams = vctOutData.size();
        // register output params
        for(int i=0; i < iParams; i++) 
        {
            int iParamType;
            if(((PLSQLPreprocessor.UploadDirective) vctOutData.elementAt(i)).isXML())
            {
                iParamType = Types.CLOB;
            }
            else
            {
                iParamType = Types.BLOB;                
            }

            cStmt.registerOutParameter(i+1, iParamType);
        }
        

        cStmt.executeUpdate();
        // The remaining progress is the task manager's end minus its current position. It is
        // shared with the uploaders through static setters, together with the summed length of all
        // uploads.
        int iCurrentTask = annTM.getTaskCurrent();
        int iTaskLeft = annTM.getTaskEnd() - iCurrentTask;
        int iNumUploads = vctOutData.size();
        if(iNumUploads == 0)
        {
                m_sStatus.Report((short) 0, "No Uploads specified");
        }
        else
        {
            int iTotalLength = 0;
            for(int i=0; i < iParams; i++) 
            {
                iTotalLength += 
                ((PLSQLPreprocessor.UploadDirective) vctOutData.elementAt(i)).getLength();              
            }
            int iIncrement = iTaskLeft / iNumUploads;

            m_sStatus.Report((short) 0, 
                             "Remotely uploading media sources and XML..."); 
 
            for(int i=0; i < iParams; i++) 
            {
                // Each out-parameter holds the LOB returned by the block, which
                // Uploader.createInstance pairs with its directive before the upload writes into
                // it.
                Object obj = cStmt.getObject(i+1);
                PLSQLPreprocessor.UploadDirective ud = (PLSQLPreprocessor.UploadDirective) vctOutData.elementAt(i);

                Uploader.setTotalLength(iTotalLength);
                Uploader.setTaskLeft(iTaskLeft);
                Uploader upl = Uploader.createInstance(ud, obj, annTM);
                upl.executeRemoteUpload();
                
            }
        

            
            m_sStatus.Report((short) 0, 
                             "Remotely uploading media sources and XML...Done"); 
        }
            cStmt.close();
    }

    
    public Connection establishConnection() 
        throws SQLException, ClassNotFoundException 
    {
	// Loads the driver class by name so DriverManager can find it; a missing class throws
	// ClassNotFoundException.
	Class.forName(m_szDriver);

        m_sStatus.Trace("Class " + m_szDriver +  " loaded");
        m_sStatus.Trace("Establishing connection with ");
        m_sStatus.Trace("\tURL:      " + m_szURL);
        m_sStatus.Trace("\tUserName: " + m_szUserName + " ...");
        
        m_cxnCurr = DriverManager.getConnection(m_szURL, 
                                           m_szUserName, 
                                           m_szPassword);
        m_sStatus.Trace("Establishing connection... Done");
        
        // Auto-commit is turned off so executeStatement's work stays pending until commit or a
        // rollback; a wrapped Connection keeps whatever mode it had.
        m_cxnCurr.setAutoCommit(false);
        return m_cxnCurr;
    }

  // Splits the script into single statements and the PL/SQL block;
  // reading stops when the end of the input is reached.
  private void segmentJDBCString(String szStatement, 
                                 StringBuffer sbSingle,
                                 StringBuffer sbPLSQL) 
  {
        BufferedReader brAll = new BufferedReader(
                                  new StringReader(szStatement));

        boolean bRun = true;
        String szLine = null;
        boolean bPLSQLBlock = false;
          
        while(bRun) 
        {
            try 
            {
                szLine = brAll.readLine();
                  
                // At the end of input readLine returns null and the String copy throws, which the
                // catch turns into the loop's exit; any other exception also stops reading.
                String szTemp = new String(szLine).trim();
                
                if(szTemp.length() == 0) 
                {
                    continue;
                }

                //PL/SQL block begins with DECLARE; all following lines belong to it
                String szTempToUpper = szTemp.toUpperCase();
                // The flag is never cleared, so a script with an INSERT line followed by DECLARE,
                // BEGIN and END lines puts only the INSERT in sbSingle.
                if(szTempToUpper.startsWith("DECLARE")) 
                {
                    bPLSQLBlock = true;
                } 
  
                if(bPLSQLBlock)
                {
                   sbPLSQL.append(szLine).append("\n");
                }
                else               
                {
                    sbSingle.append(szLine).append("\n");
                }
		
            } 
            catch (Exception ex) 
            {
                bRun = false;
            }
        }  
  }
}
