/*
 * Runs the HSQLDB database component in-process on file databases under a temporary station home.
 * setUp points the station home at the temporary folder, configures a database named test, and
 * resolves the local directory that holds its files. The tests then go through the ORM session and
 * identity inserts, checkpoint defragmentation, shutdown when the owning component stops, the
 * upgrade of an old on-disk database, and the refusal of an empty database name.
 */
package com.tridium.rdb.hsqldb;

import static org.junit.Assert.*;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.orm.OrmColumn;
import com.tridium.rdb.jdbc.orm.OrmSession;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.baja.file.BFileScheme;
import javax.baja.file.FilePath;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.DropTable;
import javax.baja.security.BPassword;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs HSQLDB in-process on file databases under a temporary station home. */
public class BHsqlDatabaseTest
{
  /**
   * A fresh folder for each test, so every test starts without database files.
   */
  @Rule public TemporaryFolder home = new TemporaryFolder();
  BHsqlDatabase db;
  File dir;

  @Before
  public void setUp()
  {
    // Must be set before the database resolves its base directory, which is then found under the
    // temporary folder.
    System.setProperty("niagara.station.home", home.getRoot().getAbsolutePath());
    BFileScheme.INSTANCE.getId(); // the station has the file: scheme
    db = new BHsqlDatabase();
    db.setDatabaseName("test");
    db.setUserName("SA");
    db.setPassword(BPassword.make("niagara"));
    // The first path parsed from the base directory ord gives the folder in which the test.* files
    // are written.
    dir = ((FilePath)db.getBaseDirectory().parse()[0]).toLocalFile();
  }

  /**
   * Loads f as a Java properties file and returns the value of key, or null if the key is absent;
   * the stream is closed by try-with-resources.
   */
  static String prop(File f, String key) throws Exception
  {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
    return p.getProperty(key);
  }

  @Test
  public void identityInsertThroughLookup()
  {
    OrmSession s = new OrmSession(db);
    s.open();
    RdbmsDialect d = s.getDialect();
    // The DDL is built through the session's dialect, so the identity and blob column syntax is
    // HSQLDB's.
    new RdbmsPreparedStatement(s.getConnection(), "CREATE TABLE T (" + Column.makeIdentity("ID", true).getDdl(d) + ", "
      + Column.make("DATA", BBlob.TYPE, BBlob.DEFAULT).getDdl(d) + ")").executeUpdate();
    assertTrue(s.tableExists("T"));
    OrmColumn id = new OrmColumn(d, "ID", BInteger.DEFAULT);
    OrmColumn data = new OrmColumn(d, "DATA", BBlob.make(new byte[] { 9 }));
    // insertIdentity stores the generated key into id; after the second insert id is expected to
    // hold 1, the key that the SELECT then reads back.
    s.insertIdentity("T", id, new OrmColumn[] { data });
    s.insertIdentity("T", id, new OrmColumn[] { data });
    assertEquals(1, ((BInteger)id.getValue()).getInt());
    RdbmsResultSet rs = new RdbmsResultSet(new RdbmsPreparedStatement(s.getConnection(), "SELECT DATA FROM T WHERE ID = 1").executeQuery());
    assertTrue(rs.next());
    // The blob read back through the ORM column must be the single byte 9 that was inserted.
    assertArrayEquals(new byte[] { 9 }, ((BBlob)data.getResultValue(rs, 1)).copyBytes());
    s.invokeDdl(new DropTable("T"));
    s.close();
  }

  @Test
  public void checkpointDefragShrinksDataFile() throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // A CACHED table keeps its rows in test.data on disk, so the size of that file can be
      // measured.
      st.execute("CREATE CACHED TABLE F (ID INTEGER, DATA VARBINARY(4000))");
      // Each row is a zero byte followed by 3000 'A' bytes, so 3001 bytes, with one row for each
      // row of INFORMATION_SCHEMA.COLUMNS, which gives the data file a measurable size.
      st.execute("INSERT INTO F SELECT ROWNUM(), CAST(X'00' AS VARBINARY(4000)) || CAST(REPEAT('A', 3000) AS VARBINARY(4000)) FROM INFORMATION_SCHEMA.COLUMNS");
      // The first checkpoint writes the rows to test.data, and the DELETE then frees space inside
      // the file without shrinking it.
      st.execute("CHECKPOINT");
      st.execute("DELETE FROM F");
      long before = new File(dir, "test.data").length();
      ((RdbmsDialect)db.getRdbmsContext()).issueCheckpoint(c);
      assertTrue(before + " -> " + new File(dir, "test.data").length(), new File(dir, "test.data").length() < before);
      st.execute("SHUTDOWN");
    }
  }

  @Test
  public void shutdownWhenStopped() throws Exception
  {
    BComponent station = new BComponent();
    station.add("db", db);
    // Starting the parent starts the database child that was added to it, and stopping the parent
    // stops the child in turn.
    station.start();
    Connection c = db.getConnection();
    c.createStatement().execute("CREATE CACHED TABLE N (TXT VARCHAR(10))");
    station.stop();
    try
    {
      // The connection was opened before the stop, so this statement is expected to fail because
      // the database is closed.
      c.createStatement().execute("INSERT INTO N VALUES ('late')");
      fail("database still open after stop");
    }
    catch (java.sql.SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("closed"));
    }
  }

  @Test
  public void upgradeOf18Database() throws Exception
  {
    dir.mkdirs();
    // Hand-written files declare the database as version 1.8.0, so opening it goes through the
    // upgrade path.
    Files.writeString(new File(dir, "test.properties").toPath(), "version=1.8.0\nmodified=yes\n");
    // The BINARY column has no length, and the inserted literal has 32 hex digits, which the
    // SELECT must read back as 16 bytes.
    Files.writeString(new File(dir, "test.script").toPath(), "CREATE SCHEMA PUBLIC AUTHORIZATION DBA\n"
      + "CREATE MEMORY TABLE M(ID BINARY NOT NULL PRIMARY KEY)\nCREATE USER SA PASSWORD \"niagara\"\nGRANT DBA TO SA\n"
      + "SET SCHEMA PUBLIC\nINSERT INTO M VALUES('000102030405060708090a0b0c0d0e0f')\n");
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      ResultSet rs = st.executeQuery("SELECT ID FROM M");
      assertTrue(rs.next());
      assertEquals(16, rs.getBytes(1).length);
      st.execute("SHUTDOWN");
    }
    // After SHUTDOWN rewrites the script, the column must carry the length 16 taken from its data.
    assertTrue(Files.readString(new File(dir, "test.script").toPath()).contains("BINARY(16)"));
  }

  @Test
  public void emptyDatabaseNameIsRefused() throws Exception
  {
    // The empty name must be refused with this exact message before any connection is opened.
    db.setDatabaseName("");
    try { db.getConnection(); fail("connected without a database name"); }
    catch (BajaRuntimeException e) { assertEquals("Database Name cannot be empty", e.getMessage()); }
  }
}
