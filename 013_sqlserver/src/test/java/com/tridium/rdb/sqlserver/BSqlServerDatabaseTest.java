/*
 * Tests BSqlServerDatabase against its connection pool and SQL features. The pool tests cover
 * active, idle and peak counts, a login that times out while its connection still arrives later,
 * and two callers waiting at once on a slow server. Other tests cover identity inserts with LOB
 * columns and a unique constraint that is added and dropped, and opening a session from a
 * sqlServer: ord and pickling it. setUp builds a new database object for each test on localhost
 * port 1433 with instance testdb. slowPool swaps in a pool subclass that delays each new
 * connection by a set time.
 */
package com.tridium.rdb.sqlserver;

import static org.junit.Assert.*;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.orm.OrmColumn;
import com.tridium.rdb.jdbc.orm.OrmSession;

import java.sql.Connection;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.ddl.AddConstraint;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.rdb.ddl.DropConstraint;
import javax.baja.rdb.ddl.DropTable;
import javax.baja.security.BPassword;
import javax.baja.sys.BBlob;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.xml.XElem;

import org.junit.Before;
import org.junit.Test;

/** Runs on the SQL Server stand-in of stubs/dbservers (H2 in MSSQLServer mode). */
public class BSqlServerDatabaseTest
{
  BSqlServerDatabase db;

  @Before
  public void setUp()
  {
    db = new BSqlServerDatabase(BOrd.make("ip:localhost"), 1433);
    db.setInstanceName("testdb");
    db.setUserName("sa");
    db.setPassword(BPassword.make("secret"));
  }

  @Test
  public void poolStatsThroughProducerThread() throws Exception
  {
    BConnectionPool pool = db.getConnectionPool();
    pool.setLoginTimeout(10000);
    // Three connections are open, then closing c leaves 2 active and 1 idle, and the peak stays at
    // 3. a and b are closed at the end so they also go back to the pool.
    Connection a = db.getConnection(), b = db.getConnection(), c = db.getConnection();
    pool.updateConnectionStats();
    assertEquals(3, pool.getNumActive());
    c.close();
    pool.updateConnectionStats();
    assertEquals(2, pool.getNumActive());
    assertEquals(1, pool.getNumIdle());
    assertEquals(3, pool.getPeakNumActive());
    a.close();
    b.close();
  }

  /** A pool whose connections come after the given time, as from a slow server. */
  BConnectionPool slowPool(long ms)
  {
    // An anonymous subclass sleeps for the given time and then delegates, which simulates a slow
    // server. An interrupted sleep is turned into a SQLException.
    db.setConnectionPool(new BConnectionPool()
    {
      protected Connection obtainConnection(String user, String password) throws java.sql.SQLException
      {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new java.sql.SQLException(e); }
        return super.obtainConnection(user, password);
      }
    });
    // The pool is read back through the getter so the caller works on the pool that was just
    // installed.
    return db.getConnectionPool();
  }

  @Test
  public void connectionComingAfterLoginTimeoutGoesBackToPool() throws Exception
  {
    // The connection arrives after 500 ms but the timeout is 100 ms, so getConnection gives up
    // first with a "timed out" BajaRuntimeException.
    BConnectionPool pool = slowPool(500);
    pool.setLoginTimeout(100);
    try { db.getConnection(); fail(); }
    catch (javax.baja.sys.BajaRuntimeException e) { assertTrue(e.getMessage(), e.getMessage().contains("timed out")); }
    // The late connection still arrives about 400 ms after the timeout. This loop polls for up to
    // 200 × 50 ms = 10 s, refreshing the counts, until it shows up as idle.
    for (int i = 0; i < 200 && pool.getNumIdle() == 0; i++) { Thread.sleep(50); pool.updateConnectionStats(); }
    // 0 active and 1 idle show that the connection that came too late was returned to the pool
    // rather than handed out or lost.
    assertEquals(0, pool.getNumActive());
    assertEquals(1, pool.getNumIdle());
  }

  @Test
  public void concurrentCallersWaitForTheirOwnConnection() throws Exception
  {
    // Each connection takes 300 ms, and the long timeout keeps either caller from timing out while
    // it waits behind the other.
    slowPool(300).setLoginTimeout(10000);
    Connection[] first = new Connection[1];
    // Exceptions are swallowed inside the thread, so a failure there only shows up as first[0]
    // being null at the assertNotNull.
    Thread t = new Thread(() -> { try { first[0] = db.getConnection(); } catch (Exception e) { } });
    t.start();
    // The 100 ms pause lets the thread's request start before the main thread asks.
    Thread.sleep(100);
    Connection second = db.getConnection();   // its producer starts only when the first caller's connection came
    t.join();
    assertNotNull(first[0]);
    second.close();
    first[0].close();
  }

  @Test
  public void identityInsertLobsAndConstraints() throws Exception
  {
    OrmSession s = new OrmSession(db);
    s.open();
    RdbmsDialect d = s.getDialect();
    String t = "LOBS";
    if (s.tableExists(t)) s.invokeDdl(new DropTable(t));
    // NAME gets a length of 20 so it can carry the unique constraint added below.
    new RdbmsPreparedStatement(s.getConnection(), "CREATE TABLE " + t + " (" + Column.makeIdentity("ID", true).getDdl(d) + ", "
      + Column.make("NAME", BString.TYPE, BString.DEFAULT, 20).getDdl(d) + ", "
      + Column.make("DATA", BBlob.TYPE, BBlob.DEFAULT).getDdl(d) + ", " + Column.makeClob("NOTE").getDdl(d) + ")").executeUpdate();
    // Checks that the deprecated dialect's tableExists also finds the new table.
    assertTrue(new BSqlServerDeprecatedDialect().tableExists(db, s.getConnection(), t));
    // This is a UNIQUE constraint on NAME alone; the later arguments are passed as null.
    Constraint uq = new Constraint("UQ_LOBS_NAME", Constraint.UNIQUE, new String[] { "NAME" }, null, null, null);
    // The constraint is added and then dropped, which exercises both DDL statements. The inserts
    // that follow still use the different names "x" and "y".
    s.invokeDdl(new AddConstraint(t, uq));
    s.invokeDdl(new DropConstraint(t, uq));

    OrmColumn id = new OrmColumn(d, "ID", BInteger.DEFAULT);
    OrmColumn data = new OrmColumn(d, "DATA", BBlob.make(new byte[] { 4, 5 }));
    s.insertIdentity(t, id, new OrmColumn[] { new OrmColumn(d, "NAME", BString.make("x")), data });
    s.insertIdentity(t, id, new OrmColumn[] { new OrmColumn(d, "NAME", BString.make("y")), data });
    // id holds the key from the most recent insert, 2 after two inserts.
    assertEquals(2, ((BInteger)id.getValue()).getInt());

    Context clob = new BasicContext(BFacets.make("clob", true));
    OrmColumn note = new OrmColumn(d, "NOTE", BString.DEFAULT);
    RdbmsPreparedStatement up = new RdbmsPreparedStatement(s.getConnection(), "UPDATE " + t + " SET NOTE = ? WHERE ID = 2");
    // The clob context binds NOTE as a large text value, and the same context is used again when
    // reading it back.
    note.setPreparedValue(up, 1, BString.make("ntext value"), clob);
    up.executeUpdate();
    RdbmsResultSet rs = new RdbmsResultSet(new RdbmsPreparedStatement(s.getConnection(), "SELECT DATA, NOTE FROM " + t + " WHERE ID = 2").executeQuery());
    assertTrue(rs.next());
    assertArrayEquals(new byte[] { 4, 5 }, ((BBlob)data.getResultValue(rs, 1)).copyBytes());
    assertEquals("ntext value", note.getResultValue(rs, 2, clob).toString());
    // Only the table is dropped, because this test creates no sequence.
    s.invokeDdl(new DropTable(t));
    s.close();
  }

  @Test
  public void openByOrdAndPickle() throws Exception
  {
    BSqlServerScheme scheme = BSqlServerScheme.INSTANCE; // registers the sqlServer: scheme
    BOrd ord = BOrd.make("ip:localhost|sqlServer:1433");
    BRdbmsSession.setCredentials(ord, "sa", BPassword.make("secret"));
    BRdbmsSession session = (BRdbmsSession)ord.get();
    assertTrue(session.isConnected());
    XElem x = new XElem("session");
    scheme.pickle(session, x);
    // The pickled element carries the port as text, and unpickling gives back the same
    // "sqlServer:1433" query.
    assertEquals("1433", x.get("port"));
    assertEquals("sqlServer:1433", ((BRdbmsSession)scheme.unpickle(x)).getQuery().toString());
  }
}
