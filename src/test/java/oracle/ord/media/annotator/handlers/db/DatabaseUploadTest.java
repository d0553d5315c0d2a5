/*
 * Tests database uploads against a driver whose data lives in a per-test temporary directory named
 * by oracle.stub.dir: an OrdFileMapping template with a conditional section, an OrdWizardMapping
 * block, JDBCAdapter reconnection and closing, table and view listing through JDBCAdapter.main,
 * and rollback on a failing plain statement. Each insert leaves its PL/SQL block and LOB binds as
 * files such as block-1.sql, block-1-1.blob and block-1-2.clob, which the tests compare with the
 * media bytes and the exported XML.
 */
package oracle.ord.media.annotator.handlers.db;

import static oracle.ord.media.annotator.Samples.file;
import static oracle.ord.media.annotator.Samples.handler;
import static oracle.ord.media.annotator.Samples.url;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.ord.media.annotator.Samples;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.AnnotationHandlerException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uploads and table listings through the stand-in database of stubs/. */
public class DatabaseUploadTest
{
  /**
   * An instance field, so each test gets a fresh, empty database directory.
   */
  @TempDir
  Path db;

  @BeforeEach
  public void pointTheDatabaseHere() throws Exception
  {
    System.setProperty("oracle.stub.dir", db.toString());
    // Loading the driver class registers it with DriverManager; the property is set first so the
    // driver sees this test's directory.
    Class.forName("oracle.jdbc.driver.OracleDriver");
  }

  private static Connection connect() throws Exception
  {
    return DriverManager.getConnection("jdbc:oracle:thin:@ORCL", "ORDMEDIA", "ORDMEDIA");
  }

  /** Parses the AVI sample and inserts it through the mapping; returns the listener. */
  private Samples insert(OrdMapping mapping) throws Exception
  {
    AnnotationHandler h = handler();
    Samples s = new Samples();
    h.parseMedia(url("video_audio.avi"), s);
    // Both calls run synchronously, so on return the listener holds the connection or the error.
    h.insertMedia(s.parsed, mapping, s);
    return s;
  }

  private String xmlOf(Samples s) throws Exception
  {
    StringWriter xml = new StringWriter();
    handler().exportToXML(xml, s.parsed);
    return xml.toString();
  }

  private String kept(String name) throws Exception
  {
    return new String(Files.readAllBytes(db.resolve(name)), StandardCharsets.UTF_8);
  }

  @Test
  public void fileMappingRunsItsStatementsAndUploadsMediaAndXml() throws Exception
  {
    Path template = db.resolve("upload.ofm");
    // The template creates a table, runs an INSERT only if MEDIA_SIZE equals the sample's byte
    // length, then appends the stock InsertVideo.ofm; 'US$ 5' checks that a dollar sign not
    // followed by a brace is kept.
    Files.writeString(template, "CREATE TABLE media_log (name VARCHAR2(200), mime VARCHAR2(100), note VARCHAR2(9));\n"
      + "${MANN_BEGIN_IFEQUALS} MEDIA_SIZE " + file("video_audio.avi").length() + "\n"
      + "INSERT INTO media_log VALUES ('${MEDIA_SOURCE_FILENAME}', '${MEDIA_SOURCE_MIME_TYPE}', 'US$ 5');\n"
      + "${MANN_END_IFEQUALS}\n"
      + Files.readString(Path.of("ofm/InsertVideo.ofm")));
    Samples s = insert(new OrdFileMapping(template.toString()));
    assertNull(s.error);
    // The listener keeps the connection open, so the test commits and closes it.
    s.connection.commit();
    s.connection.close();

    assertArrayEquals(Files.readAllBytes(file("video_audio.avi").toPath()), Files.readAllBytes(db.resolve("block-1-1.blob")));
    assertEquals(xmlOf(s), kept("block-1-2.clob"));
    // The template's block writes "320, 240" with a space, unlike the wizard's generated
    // "320,240".
    assertTrue(kept("block-1.sql").contains("source.setFrameSize(320, 240);"), kept("block-1.sql"));
    try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT name, mime, note FROM media_log"))
    {
      assertTrue(rs.next());
      assertEquals("video_audio.avi", rs.getString(1));
      assertEquals("application/x-troff-msvideo", rs.getString(2));
      assertEquals("US$ 5", rs.getString(3));
    }
  }

  @Test
  public void theAdapterReconnectsAfterACommitAndIsClosedAfterAFailure() throws Exception
  {
    handler();
    // User, password, service, driver class and URL prefix, matching connect().
    JDBCAdapter adapter = new JDBCAdapter("ORDMEDIA", "ORDMEDIA", "ORCL", "oracle.jdbc.driver.OracleDriver",
                                          "jdbc:oracle:thin");
    adapter.initConnection();
    adapter.executeStatement("CREATE TABLE clips (id NUMBER);", new Vector(), new AnnTaskManager());
    adapter.commit(true);
    adapter.updateConnection("ORDMEDIA", "ORDMEDIA", "ORCL", "jdbc:oracle:thin");
    adapter.executeStatement("INSERT INTO clips VALUES (1);", new Vector(), new AnnTaskManager());
    // The first failure surfaces as SQLException and closes the adapter, so even an insert into
    // the existing clips table then fails with "Not connected to a Database.".
    assertThrows(SQLException.class,
                 () -> adapter.executeStatement("INSERT INTO no_such_table VALUES (1);", new Vector(), null));
    SQLException e = assertThrows(SQLException.class,
                                  () -> adapter.executeStatement("INSERT INTO clips VALUES (2);", new Vector(), null));
    assertEquals("Not connected to a Database.", e.getMessage());
  }

  @Test
  public void wizardMappingGeneratesTheBlock() throws Exception
  {
    // The table name, WHERE condition and ORDSYS.ORDVideo type reappear in the generated block
    // checked below.
    Samples s = insert(new OrdWizardMapping(null, null, "ann_videos", null, "video", "ann_videos", "name = 'v'",
                                            true, false, 0, "ORDSYS.ORDVideo"));
    assertNull(s.error);
    String block = kept("block-1.sql");
    assertTrue(block.startsWith("DECLARE\nsource ORDSYS.ORDVideo;"), block);
    assertTrue(block.contains("source.setFrameSize(320,240);"), block);
    assertTrue(block.contains("source.setFrameRate(25);"), block);
    assertTrue(block.contains("WHERE name = 'v';"), block);
    assertArrayEquals(Files.readAllBytes(file("video_audio.avi").toPath()), Files.readAllBytes(db.resolve("block-1-1.blob")));
    assertEquals(xmlOf(s), kept("block-1-2.clob"));
  }

  @Test
  public void listsTheTablesOrViewsOfASchema() throws Exception
  {
    try (Connection c = connect(); Statement st = c.createStatement())
    {
      st.execute("CREATE TABLE clips (id NUMBER)");
      st.execute("CREATE VIEW clip_ids AS SELECT id FROM clips");
    }
    assertEquals("CLIPS", listing("TABLE"));
    assertEquals("CLIP_IDS", listing("VIEW"));
  }

  /**
   * JDBCAdapter.main prints to System.err, so that stream is swapped for a buffer and restored in
   * finally even if main throws; the last printed line is the listing, such as "CLIPS" for TABLE.
   */
  private static String listing(String type) throws Exception
  {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true));
    try
    {
      JDBCAdapter.main(new String[] { "ORCL", "jdbc:oracle:thin", "ORDMEDIA", type });
    }
    finally
    {
      System.setErr(err);
    }
    // Trimming the last line also drops a trailing \r from \r\n line ends.
    String[] lines = out.toString().trim().split("\n");
    return lines[lines.length - 1].trim();
  }

  @Test
  public void aBadPlainStatementFailsTheInsertAndKeepsNothing() throws Exception
  {
    try (Connection c = connect())
    {
      // The table exists, so the first INSERT succeeds and only the second fails.
      c.createStatement().execute("CREATE TABLE media_log (name VARCHAR2(200))");
    }
    Path template = db.resolve("bad.ofm");
    Files.writeString(template, "INSERT INTO media_log VALUES ('${MEDIA_SOURCE_FILENAME}');\n"
      + "INSERT INTO no_such_table VALUES ('${MEDIA_SOURCE_FILENAME}');\n"
      + Files.readString(Path.of("ofm/InsertVideo.ofm")));
    Samples s = insert(new OrdFileMapping(template.toString()));
    assertInstanceOf(AnnotationHandlerException.class, s.error);
    // insertionPerformed never ran, so no connection was handed over.
    assertNull(s.connection);
    try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM media_log"))
    {
      assertTrue(!rs.next(), "the plain statements are rolled back");
    }
    // No block files are written, so none of the uploads from InsertVideo.ofm happened.
    assertEquals(0, db.toFile().list((dir, name) -> name.startsWith("block-")).length);
    // the failed statement is dumped to the working directory
    File[] dumps = new File(".").listFiles((dir, name) -> name.startsWith("AnnJDBCStatement"));
    // Exactly one dump is expected, so it is deleted once read to keep later runs passing.
    assertEquals(1, dumps.length);
    String dump = Files.readString(dumps[0].toPath());
    dumps[0].delete();
    // The dump holds the statement after ${MEDIA_SOURCE_FILENAME} was replaced with the file name.
    assertTrue(dump.contains("INSERT INTO no_such_table VALUES ('video_audio.avi');"), dump);
  }
}
