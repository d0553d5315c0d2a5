package oracle.ord.media.annotator.handlers.db;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.Status;

/**
 * Contains the mapping file statement for the Annotator Wizard
 */
public class OrdWizardMapping extends OrdMapping
{
   private String m_szDirAlias;
   private String m_szDirectory;
   private String m_szTable;
   private String m_szSelect;
   private String m_szFrom;
   private String m_szWhere;
   private Integer m_iCurrPanel;
   private Boolean m_bDoImport;
   private Boolean m_bDoBFile;
   private String m_szORDType;
   /**
    * May be null; isInserting and the trace treat null the same as empty.
    */
   private Vector m_vctInsert;
      
   /**
    * OrdWizardMapping constructor.
    * this is the constructor to use if the SQL statement is from the Wizard
    *  
    * @param   diralias	directory alias
    * @param   directory	directory
    * @param   table	table name
    * @param   vctInsert	values to insert
    * @param   select	SQL select clause
    * @param   from		SQL from clause
    * @param   where		SQL where clause
    * @param   doImport	whether to import
    * @param   doBFile	whether to use a BFILE
    * @param   currPanel	current wizard panel
    * @param   ordType	ORD type
    */
   public OrdWizardMapping(String diralias, String directory, String table, Vector vctInsert,
                           String select, String from, String where, boolean doImport, 
                           boolean doBFile, int currPanel, String ordType)
   {
      m_szDirAlias	= diralias;
      m_szDirectory	= directory;
      m_szTable		= table;
      m_vctInsert	= vctInsert; 
      m_szSelect	= select;
      m_szFrom		= from;
      m_szWhere		= where;
      // Always set here, so the unboxing getters never see null.
      m_iCurrPanel	= new Integer(currPanel);
      m_bDoImport	= new Boolean(doImport);
      m_bDoBFile        = new Boolean(doBFile);
      m_szORDType	= ordType;

      // Used only for the trace below; a null vector is reported as size 0.
      int iSize = 0;
      if ( m_vctInsert != null )
      {
         if (m_vctInsert.size() > 0)
            iSize = m_vctInsert.size();
      }
	  
      String szDoImport = "false";
      if (getDoImport())
         szDoImport = "true";

      // doBFile and the ORD type are not included in this trace.
      Status.getStatus().Trace("OrdWizardMapping created: \n" +
         "  Diralias = " + m_szDirAlias + "\n" +
         "  Directory = " + m_szDirectory + "\n" +	
         "  Table = " + m_szTable + "\n" +
         "  Insert vector size = " + iSize + "\n" +
         "  Select = " + m_szSelect + "\n" +
         "  From = " + m_szFrom + "\n" +
         "  Where = " + m_szWhere + "\n" +	 
		 "  CurrPanel = " + m_iCurrPanel + "\n" +		 
         "  doImport = " + szDoImport + "\n");
   }
   
   /**
    * getDirAlias
    * @return m_szDirAlias
    */
   public String getDirAlias()
   { return m_szDirAlias; }

   /**
    * getDirectory
    * @return m_szDirectory
    */
   public String getDirectory()
   { return m_szDirectory; }

   /**
    * getTable
    * @return m_szTable
    */
   public String getTable()
   { return m_szTable; } 

   /**
    * getInsertVals
    * @return m_vctInsert
    */
   public Vector getInsertVals()
   { return m_vctInsert; } 
  
   /**
    * getSelect
    * @return m_szSelect
    */
   public String getSelect()
   { return m_szSelect; }

   /**
    * getFrom
    * @return m_szFrom
    */
   public String getFrom()
   { return m_szFrom; }

   /**
    * getWhere
    * @return m_szWhere
    */
   public String getWhere()
   { return m_szWhere; }   

   /**
    * getCurrPanel
    * @return m_iCurrPanel
    */
   public int getCurrPanel()
   { return m_iCurrPanel.intValue(); }

   /**
    * getDoImport
    * @return m_bDoImport
    */
   public boolean getDoImport()
   { return m_bDoImport.booleanValue(); }
   
   /**
    * getDoBFile
    * @return m_bDoBFile
    */
   public boolean getDoBFile()
   { return m_bDoBFile.booleanValue(); }
   
   /**
    * getORDType
    * @return m_szORDType
    */
   public String getORDType()
   { return m_szORDType; }

   /**
    * isInserting
    * @return true if m_vctInsert is not empty
    */
   public boolean isInserting()
   {
      if ( m_vctInsert != null )
      {
         if (m_vctInsert.size() > 0)
            return true;
         else
            return false;
      }
      else
         return false;
   }
   
   /**
    * Given an annotation instance generate the sql statement for
    * the annotation
    * @return sql stmt based on runtime annotation instance
    */
   public   String generateStatement(Annotation annInst)
      throws  IOException
   {
      OrdSQLGenerator gen =
         new OrdSQLGenerator(this);
      OrdAnnMap  wizOrdAnnMap = null;
      String szStmt = null;
      try {
         wizOrdAnnMap = 
            getOrdAnnMap(annInst);
      }
      catch(OrdMappingException e) {
         // Mapping failures are rethrown as IOException, so callers handle a single checked
         // exception type. The exception text and message are kept in the new message.
         throw new IOException(e+": "+e.getMessage());
      }

      try {
         szStmt = 
            gen.generate(wizOrdAnnMap);
      }
      catch(OrdSQLGenerator.OrdSQLGeneratorException e) {
         // Generator failures are converted the same way as mapping failures.
         throw new IOException(e+": "+e.getMessage());
      }                       

      return szStmt;
   }

   /**
    * Generate a sql statement and write out to a file (ofm)
    * 
    * @param   szFile   the file to write to
    * @param   annInst  the runtime annotation instance to map
    * @throws  IOException
    */
   public void saveMapping(String szFile, Annotation annInst)
      throws IOException
   {
      String szStmt = null;
   
      // Only names ending in ".ofm" are written, and the suffix check is case-sensitive. Any other
      // name returns silently without writing or reporting an error.
      if (szFile.endsWith(".ofm"))
      {         
         // The file is created or emptied before the statement is generated, so a generation
         // failure leaves it without the statement.
         FileWriter writer = new FileWriter(szFile);
         try {
            new OrdSQLGenerator(this);
            szStmt = generateStatement(annInst);
            writer.write(szStmt);
         } finally {
            writer.close();
         }
      }
      else
         return;
   }
}
