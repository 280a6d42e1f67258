/*
 * Tests BOracleDatabase in four ways: pool counts as connections open and close, identity inserts
 * backed by a sequence with BLOB and CLOB round trips through the ORM layer, opening a session
 * from an oracle: ord and pickling it, and refusing a wrong password. setUp builds a new database
 * object for each test, pointed at localhost port 1521 and service TESTDB with fixed credentials.
 * The LOB test drops its table first if one exists, so a table left over from an earlier run does
 * not make the CREATE fail.
 */
package com.tridium.rdb.oracle;

import static org.junit.Assert.*;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.orm.OrmColumn;
import com.tridium.rdb.jdbc.orm.OrmSession;

import java.sql.Connection;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.CreateSequence;
import javax.baja.rdb.ddl.DropSequence;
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

/** Runs on the Oracle stand-in of stubs/dbservers (H2 in Oracle mode). */
public class BOracleDatabaseTest
{
  /**
   * Replaced by setUp before every test, so no test reuses another test's database object or its
   * pool.
   */
  BOracleDatabase db;

  @Before
  public void setUp()
  {
    db = new BOracleDatabase(BOrd.make("ip:localhost"), 1521, "TESTDB");
    db.setUserName("scott");
    db.setPassword(BPassword.make("tiger"));
  }

  @Test
  public void poolStatsThroughProducerThread() throws Exception
  {
    // The pool's counts change only when updateConnectionStats runs, which is why each group of
    // assertions comes right after a call to it.
    BOracleConnectionPool pool = db.getConnectionPool();
    // A long login timeout keeps the two logins from being cut short on a slow machine.
    pool.setLoginTimeout(10000);
    Connection a = db.getConnection(), b = db.getConnection();
    pool.updateConnectionStats();
    assertEquals(2, pool.getNumActive());
    a.close();
    b.close();
    // After both closes, the connections return to the pool as idle: 0 active and 2 idle, while
    // the peak keeps the high mark of 2 reached earlier.
    pool.updateConnectionStats();
    assertEquals(0, pool.getNumActive());
    assertEquals(2, pool.getNumIdle());
    assertEquals(2, pool.getPeakNumActive());
  }

  @Test
  public void sequenceInsertAndOracleLobs()
  {
    OrmSession s = new OrmSession(db);
    s.open();
    RdbmsDialect d = s.getDialect();
    String t = "LOBS";
    if (s.tableExists(t)) s.invokeDdl(new DropTable(t));
    // The column DDL comes from the session's dialect: an identity ID, a BLOB DATA and a CLOB
    // NOTE.
    new RdbmsPreparedStatement(s.getConnection(), "CREATE TABLE " + t + " (" + Column.makeIdentity("ID", true).getDdl(d) + ", "
      + Column.make("DATA", BBlob.TYPE, BBlob.DEFAULT).getDdl(d) + ", " + Column.makeClob("NOTE").getDdl(d) + ")").executeUpdate();
    // insertIdentity takes its IDs from the sequence the dialect names for this table, so the
    // sequence must exist before the first insert. It is dropped again at the end, after the
    // table.
    s.invokeDdl(new CreateSequence(d.getSequenceName(t)));
    OrmColumn id = new OrmColumn(d, "ID", BInteger.DEFAULT);
    OrmColumn data = new OrmColumn(d, "DATA", BBlob.make(new byte[] { 1, 2, 3 }));
    // insertIdentity writes the generated key back into id. The first insert gives 1 and the
    // second gives 2, and both reuse the same DATA column value.
    s.insertIdentity(t, id, new OrmColumn[] { data });
    assertEquals(1, ((BInteger)id.getValue()).getInt());
    s.insertIdentity(t, id, new OrmColumn[] { data });
    assertEquals(2, ((BInteger)id.getValue()).getInt());

    // The clob facet makes NOTE be written and read as a CLOB instead of a plain string. The same
    // context must be passed on both the write and the read.
    Context clob = new BasicContext(BFacets.make("clob", true));
    OrmColumn note = new OrmColumn(d, "NOTE", BString.DEFAULT);
    RdbmsPreparedStatement up = new RdbmsPreparedStatement(s.getConnection(), "UPDATE " + t + " SET NOTE = ? WHERE ID = 2");
    note.setPreparedValue(up, 1, BString.make("clob text"), clob);
    up.executeUpdate();

    RdbmsResultSet rs = new RdbmsResultSet(new RdbmsPreparedStatement(s.getConnection(), "SELECT DATA, NOTE FROM " + t + " WHERE ID = 2").executeQuery());
    assertTrue(rs.next());
    // The result value is read by column position (1 is DATA) and compared byte for byte with what
    // was inserted.
    assertArrayEquals(new byte[] { 1, 2, 3 }, ((BBlob)data.getResultValue(rs, 1)).copyBytes());
    assertEquals("clob text", note.getResultValue(rs, 2, clob).toString());
    s.invokeDdl(new DropTable(t));
    s.invokeDdl(new DropSequence(d.getSequenceName(t)));
    s.close();
  }

  @Test
  public void openByOrdAndPickle() throws Exception
  {
    BOracleScheme scheme = BOracleScheme.INSTANCE; // registers the oracle: scheme
    // The part after the pipe is the oracle query, "port;service".
    BOrd ord = BOrd.make("ip:localhost|oracle:1521;TESTDB");
    // The credentials are registered for this ord before ord.get(), so the session opens with
    // them.
    BRdbmsSession.setCredentials(ord, "scott", BPassword.make("tiger"));
    BRdbmsSession session = (BRdbmsSession)ord.get();
    assertTrue(session.isConnected());
    assertEquals("TESTDB", ((BOracleDatabase)session.getDatabase()).getServiceName());
    XElem x = new XElem("session");
    // pickle stores the service name in the sid attribute. unpickle rebuilds a session whose query
    // matches the ord's oracle part.
    scheme.pickle(session, x);
    assertEquals("TESTDB", x.get("sid"));
    assertEquals("oracle:1521;TESTDB", ((BRdbmsSession)scheme.unpickle(x)).getQuery().toString());
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception
  {
    db.getConnection().close(); // the first user makes the database
    // The password changes only after the database exists, so the next login fails on the
    // credentials.
    db.setPassword(BPassword.make("wrong"));
    try
    {
      db.getConnection();
      fail();
    }
    catch (java.sql.SQLException e)
    {
      // The message is passed as the assertion text, so a failure shows what the driver actually
      // reported.
      assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
    }
  }
}
