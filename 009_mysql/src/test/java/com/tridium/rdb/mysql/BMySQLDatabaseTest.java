/*
 * Tests the MySQL database component against a running MariaDB server whose host, port, user,
 * password and database come from system properties. setUp first opens a plain socket to the
 * server and skips the test through an assumption when it is unreachable, then configures the
 * database from the same settings. The tests cover connection pool statistics, the login timeout,
 * dialect DDL and identity inserts, dropping a primary key constraint, and opening a session by
 * ord and pickling it back.
 */
package com.tridium.rdb.mysql;

import static org.junit.Assert.*;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.orm.OrmColumn;
import com.tridium.rdb.jdbc.orm.OrmSession;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.ddl.AddColumn;
import javax.baja.rdb.ddl.AlterColumn;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.rdb.ddl.DropConstraint;
import javax.baja.rdb.ddl.DropTable;
import javax.baja.security.BPassword;
import javax.baja.sys.BBlob;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.xml.XElem;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Runs against the MariaDB server of the settings mysql.host/port/user/password/database (default 127.0.0.1:3306 root test). */
public class BMySQLDatabaseTest
{
  /**
   * The host and port are read once per class, defaulting to the values in the class comment.
   */
  static final String HOST = System.getProperty("mysql.host", "127.0.0.1");
  static final int PORT = Integer.getInteger("mysql.port", 3306);

  BMySQLDatabase db;

  @Before
  public void setUp() throws Exception
  {
    // An empty try only probes reachability; any failure skips the test instead of failing it.
    try (Socket s = new Socket(HOST, PORT)) { } catch (Exception e) { Assume.assumeNoException("no MySQL/MariaDB at " + HOST + ":" + PORT, e); }
    db = new BMySQLDatabase(BOrd.make("ip:" + HOST), PORT);
    db.setDatabaseName(System.getProperty("mysql.database", "test"));
    db.setUserName(System.getProperty("mysql.user", "root"));
    db.setPassword(BPassword.make(System.getProperty("mysql.password", "")));
  }

  @Test
  public void poolStatsThroughProducerThread() throws Exception
  {
    BMySQLConnectionPool pool = db.getConnectionPool();
    pool.setLoginTimeout(10000);
    Connection a = db.getConnection(), b = db.getConnection();
    // Statistics are read only after updateConnectionStats, so each check follows a call to it.
    pool.updateConnectionStats();
    assertEquals(2, pool.getNumActive());
    assertEquals(2, pool.getPeakNumActive());
    a.close();
    pool.updateConnectionStats();
    assertEquals(1, pool.getNumActive());
    assertEquals(1, pool.getNumIdle());
    // After closing a, one connection is active and one idle, while the peak keeps the earlier
    // count of 2.
    assertEquals(2, pool.getPeakNumActive());
    b.close();
  }

  @Test
  public void loginTimeoutWhenServerDoesNotAnswer() throws Exception
  {
    // Port 0 binds a free port that accepts connections but never answers, so the login must give
    // up; the socket is closed when the test ends.
    try (ServerSocket silent = new ServerSocket(0))
    {
      db.setPort(silent.getLocalPort());
      // A 300 ms timeout keeps the test short; the expected error message contains timed out.
      db.getConnectionPool().setLoginTimeout(300);
      try
      {
        db.getConnection();
        fail();
      }
      catch (BajaRuntimeException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("timed out"));
      }
    }
  }

  @Test
  public void dialectSqlOnServer()
  {
    OrmSession s = new OrmSession(db);
    s.open();
    RdbmsDialect d = s.getDialect();
    String t = "DBMODS_TEST";
    // Dropping a table left by an earlier run lets the test be repeated against the same database.
    if (s.tableExists(t)) s.invokeDdl(new DropTable(t));
    new RdbmsPreparedStatement(s.getConnection(), "CREATE TABLE " + t + " (" + Column.makeIdentity("ID", true).getDdl(d) + ", "
      + Column.make("NAME", BString.TYPE, BString.DEFAULT, 20).getDdl(d) + ", "
      + new Constraint("PK_" + t, Constraint.PRIMARY_KEY, new String[] { "ID" }, null, null, null).getDdl(d, t) + ")").executeUpdate();
    s.invokeDdl(new AddColumn(t, Column.make("DATA", BBlob.TYPE, BBlob.DEFAULT)));
    // NAME is widened from 20 to 60 characters after the DATA column has been added.
    s.invokeDdl(new AlterColumn(t, Column.make("NAME", BString.TYPE, BString.DEFAULT, 60)));
    OrmColumn id = new OrmColumn(d, "ID", BInteger.DEFAULT);
    OrmColumn[] cols = { new OrmColumn(d, "NAME", BString.make("a")), new OrmColumn(d, "DATA", BBlob.make(new byte[] { 7, 8 })) };
    s.insertIdentity(t, id, cols);
    int first = ((BInteger)id.getValue()).getInt();
    s.insertIdentity(t, id, cols);
    // Each identity insert must produce the previous key plus one.
    assertEquals(first + 1, ((BInteger)id.getValue()).getInt());
    RdbmsResultSet rs = new RdbmsResultSet(new RdbmsPreparedStatement(s.getConnection(), "SELECT DATA FROM " + t).executeQuery());
    assertTrue(rs.next());
    // The blob read back through the ORM column must equal the bytes 7, 8 that were inserted.
    assertArrayEquals(new byte[] { 7, 8 }, ((BBlob)cols[1].getResultValue(rs, 1)).copyBytes());
    s.invokeDdl(new DropTable(t));
    assertFalse(s.tableExists(t));
    s.close();
  }

  @Test
  public void dropPrimaryKeyConstraint()
  {
    OrmSession s = new OrmSession(db);
    s.open();
    String t = "DBMODS_PK_TEST";
    if (s.tableExists(t)) s.invokeDdl(new DropTable(t));
    Constraint pk = new Constraint("PK_" + t, Constraint.PRIMARY_KEY, new String[] { "ID" }, null, null, null);
    new RdbmsPreparedStatement(s.getConnection(), "CREATE TABLE " + t + " (ID INTEGER NOT NULL, " + pk.getDdl(s.getDialect(), t) + ")").executeUpdate();
    s.invokeDdl(new DropConstraint(t, pk));
    // Inserting the key 1 twice only succeeds because the primary key constraint has been dropped.
    new RdbmsPreparedStatement(s.getConnection(), "INSERT INTO " + t + " VALUES (1), (1)").executeUpdate();
    s.invokeDdl(new DropTable(t));
    s.close();
  }

  @Test
  public void openByOrdAndPickle() throws Exception
  {
    BMySQLScheme scheme = BMySQLScheme.INSTANCE; // registers the mysql: scheme
    BOrd ord = BOrd.make("ip:" + HOST + "|mysql:" + PORT);
    // Credentials are registered for the ord before it is resolved, so resolving it yields a
    // connected session.
    BRdbmsSession.setCredentials(ord, db.getUserName(), db.getPassword());
    BRdbmsSession session = (BRdbmsSession)ord.get();
    assertTrue(session.isConnected());
    assertEquals(PORT, ((BMySQLDatabase)session.getDatabase()).getPort());
    XElem x = new XElem("session");
    scheme.pickle(session, x);
    // Unpickling the XML must give a session with the same absolute ord as the original.
    BRdbmsSession back = (BRdbmsSession)scheme.unpickle(x);
    assertEquals(session.getAbsoluteOrd().toString(), back.getAbsoluteOrd().toString());
  }
}
