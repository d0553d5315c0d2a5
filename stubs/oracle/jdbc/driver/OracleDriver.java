/*
 * Stand-in for the Oracle database and its JDBC driver (the maker's driver is
 * not used, and the database cannot be had). It registers itself with
 * DriverManager and takes jdbc:oracle: URLs. Every ordinary statement, the
 * metadata, commit and rollback go to an embedded H2 database in its Oracle
 * mode, named after the service (the text after '@') and kept as files, so
 * tables stay between runs. The user's tables live in a schema named after
 * the user, as in Oracle.
 *
 * A PL/SQL block (a call whose text starts with DECLARE or BEGIN) is not
 * executed: each OUT parameter registered as Types.BLOB or Types.CLOB gets a
 * stub oracle.sql.BLOB or CLOB, and when the statement is closed the block's
 * text and each LOB's content are kept as files block-N.sql and
 * block-N-P.blob or .clob (P the parameter index).
 *
 * Both go to the folder named by the system property oracle.stub.dir, by
 * default oracle-stub-db in the working directory.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class OracleDriver implements Driver
{
  public static final String DIR_PROPERTY = "oracle.stub.dir";

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public static File getFolder()
  {
    return new File(System.getProperty(DIR_PROPERTY, "oracle-stub-db"));
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith("jdbc:oracle:");
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String service = url.substring(url.indexOf('@') + 1).replaceAll("[^A-Za-z0-9_]", "_");
    File dir = getFolder();
    final Connection h2 = org.h2.Driver.load().connect(
      "jdbc:h2:file:" + new File(dir, service).getAbsolutePath() + ";MODE=Oracle", info);
    String user = info.getProperty("user", "");
    if (user.length() > 0)
    {
      try (Statement st = h2.createStatement())
      {
        String schema = st.enquoteIdentifier(user.toUpperCase(), true);
        st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
        st.execute("SET SCHEMA " + schema);
      }
    }
    return (Connection)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
      new Class[] { Connection.class }, (proxy, m, args) -> {
        if (m.getName().equals("prepareCall") && isBlock((String)args[0]))
          return PLSQLBlock.create(dir, (String)args[0]);
        try
        {
          return m.invoke(h2, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      });
  }

  private static boolean isBlock(String sql)
  {
    String s = sql.trim().toUpperCase();
    return s.startsWith("DECLARE") || s.startsWith("BEGIN");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  /** A PL/SQL block: its LOB OUT parameters are stubs, kept as files on close. */
  private static class PLSQLBlock implements InvocationHandler
  {
    private final File m_dir;
    private final String m_text;
    private final Map<Integer, Object> m_lobs = new TreeMap<Integer, Object>();
    private boolean m_closed;

    static CallableStatement create(File dir, String text)
    {
      return (CallableStatement)Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] { CallableStatement.class }, new PLSQLBlock(dir, text));
    }

    private PLSQLBlock(File dir, String text)
    {
      m_dir = dir;
      m_text = text;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      switch (m.getName())
      {
        case "registerOutParameter":
          int type = (Integer)args[1];
          if (type == Types.BLOB)
            m_lobs.put((Integer)args[0], new BLOB());
          else if (type == Types.CLOB)
            m_lobs.put((Integer)args[0], new CLOB());
          else
            throw new SQLException("The stand-in takes BLOB and CLOB OUT parameters only");
          return null;
        case "execute":
          return false;
        case "executeUpdate":
          return 0;
        case "getObject":
          return m_lobs.get(args[0]);
        case "isClosed":
          return m_closed;
        case "close":
          if (!m_closed)
            keep();
          m_closed = true;
          return null;
        default:
          throw new SQLFeatureNotSupportedException(m.getName() + " on a PL/SQL block");
      }
    }

    private void keep() throws IOException, SQLException
    {
      Files.createDirectories(m_dir.toPath());
      int n = 1;
      while (new File(m_dir, "block-" + n + ".sql").exists())
        n++;
      Files.write(new File(m_dir, "block-" + n + ".sql").toPath(), m_text.getBytes(StandardCharsets.UTF_8));
      for (Map.Entry<Integer, Object> e : m_lobs.entrySet())
      {
        String name = "block-" + n + "-" + e.getKey();
        if (e.getValue() instanceof BLOB)
        {
          BLOB blob = (BLOB)e.getValue();
          Files.write(new File(m_dir, name + ".blob").toPath(), blob.getBytes(1, (int)blob.length()));
        }
        else
        {
          CLOB clob = (CLOB)e.getValue();
          Files.write(new File(m_dir, name + ".clob").toPath(),
                      clob.getSubString(1, (int)clob.length()).getBytes(StandardCharsets.UTF_8));
        }
      }
    }
  }
}
