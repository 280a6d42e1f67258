/*
 * Command-line driver whose first argument picks a task and whose second picks a database kind,
 * checked against the kinds that task allows. settings merges per-kind defaults with key=value
 * arguments, and make turns them into a BRdbms under a BRdbmsNetwork, installing that tree as the
 * station. Because the station is installed this way, shutdown can later reach it through
 * Sys.getStation. The tasks exercise the connection pool's statistics, dialect-generated DDL with
 * identity, blob and clob values through an OrmSession, resolving a session by ord with its view
 * and pickling agent, and HSQLDB's checkpoint, shutdown and opening of old-format files. main
 * turns any exception into a printed message and exit status 1.
 */
package examples;

import com.tridium.rdb.BAbstractConnectionPool;
import com.tridium.rdb.hsqldb.BHsqlDatabase;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.orm.OrmColumn;
import com.tridium.rdb.jdbc.orm.OrmSession;
import com.tridium.rdb.mysql.BMySQLDatabase;
import com.tridium.rdb.oracle.BOracleDatabase;
import com.tridium.rdb.sqlserver.BSqlServerDatabase;
import com.tridium.rdb.ui.BRdbmsSessionAgent;
import com.tridium.rdb.ui.BRdbmsSessionView;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.file.BFileScheme;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.ddl.AddColumn;
import javax.baja.rdb.ddl.AddConstraint;
import javax.baja.rdb.ddl.AlterColumn;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.rdb.ddl.CreateSequence;
import javax.baja.rdb.ddl.DropConstraint;
import javax.baja.rdb.ddl.DropSequence;
import javax.baja.rdb.ddl.DropTable;
import javax.baja.security.BPassword;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.ui.BLabel;
import javax.baja.xml.XElem;

/**
 * Does the station's and Workbench's part for the database modules 008-013.
 *   Databases pool  mysql|oracle|sqlserver [key=value...]   connection pool: loginTimeout, producer thread, stats
 *   Databases sql   hsqldb|mysql|oracle|sqlserver [...]     validation query, DDL commands, identity/sequence insert, blob/clob
 *   Databases ord   mysql|oracle|sqlserver [...]            open ip:host|mysql:port (oracle:port;sid, sqlServer:port) by ord
 *   Databases checkpoint|shutdown|upgrade hsqldb [...]      HSQLDB's own jobs
 * Settings (the database component's properties): host, port, database (MySQL database, Oracle service,
 * SQL Server database, HSQLDB database name), user, password, station (station home, for HSQLDB files).
 */
public class Databases
{
  public static void main(String[] args) throws Exception
  {
    // Fewer than two arguments gives null. pool and ord allow the three server kinds, sql adds
    // hsqldb, and every other job word allows only hsqldb. So "checkpoint hsqldb" passes, and so
    // does "foo hsqldb", which then reaches the unknown-job branch.
    String dbs = args.length < 2 ? null : args[0].matches("pool|ord") ? "mysql|oracle|sqlserver" : args[0].equals("sql") ? "hsqldb|mysql|oracle|sqlserver" : "hsqldb";
    if (dbs == null || !args[1].matches(dbs))
    {
      System.out.println("usage: Databases pool|ord mysql|oracle|sqlserver [key=value...]\n" +
                         "       Databases sql hsqldb|mysql|oracle|sqlserver [key=value...]\n" +
                         "       Databases checkpoint|shutdown|upgrade hsqldb [key=value...]");
      return;
    }
    Map<String, String> s = settings(args[1], args);
    // The station home is set before any component is made, so HSQLDB can resolve its files under
    // it.
    System.setProperty("niagara.station.home", s.get("station"));
    try
    {
      switch (args[0])
      {
        // loginTimeout is not among the defaults, so it is 10000 unless given as loginTimeout=N.
        case "pool": pool(make(args[1], s), Integer.parseInt(s.getOrDefault("loginTimeout", "10000"))); break;
        case "sql": System.out.print(sql(make(args[1], s))); break;
        case "ord": ord(args[1], s); break;
        case "checkpoint": checkpoint((BHsqlDatabase)make("hsqldb", s)); break;
        case "shutdown": shutdown((BHsqlDatabase)make("hsqldb", s)); break;
        case "upgrade": upgrade(s); break;
        default: System.out.println("unknown job " + args[0]);
      }
    }
    catch (Exception e)
    {
      System.out.println(args[0] + " failed: " + e);
      // Exits explicitly with 1 on failure and 0 otherwise, so the process status reports the
      // outcome.
      System.exit(1);
    }
    System.exit(0);
  }

////////////////////////////////////////////////////////////////
// Settings and components
////////////////////////////////////////////////////////////////

  /** Defaults of the servers this machine has (MariaDB, the two H2 stand-ins, HSQLDB files), then key=value args. */
  public static Map<String, String> settings(String kind, String[] args)
  {
    Map<String, String> s = new LinkedHashMap<>();
    s.put("host", kind.equals("mysql") ? "127.0.0.1" : "localhost");
    // hsqldb falls through to 1433 here; make still parses the port for it, so it must stay
    // numeric.
    s.put("port", kind.equals("mysql") ? "3306" : kind.equals("oracle") ? "1521" : "1433");
    // Holds the MySQL or HSQLDB database name, the Oracle service, or the SQL Server instance,
    // depending on kind; sqlserver and hsqldb share "niagara".
    s.put("database", kind.equals("mysql") ? "test" : kind.equals("oracle") ? "ORCL" : "niagara");
    s.put("user", kind.equals("mysql") ? "root" : kind.equals("oracle") ? "scott" : kind.equals("hsqldb") ? "SA" : "sa");
    s.put("password", kind.equals("mysql") ? "" : kind.equals("oracle") ? "tiger" : kind.equals("hsqldb") ? "niagara" : "secret");
    s.put("station", System.getProperty("java.io.tmpdir") + "/dbmods-station");
    // Arguments start at index 2, after the task and the kind. A later key overrides an earlier
    // one or a default, and extra keys such as loginTimeout or old are added as they are.
    for (int i = 2; i < args.length; i++)
    {
      int eq = args[i].indexOf('=');
      // Entries with no '=' or with an empty key (eq <= 0) are ignored silently.
      if (eq > 0) s.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    return s;
  }

  /** Builds the database component under a network in a station, as the station's database would hold it. */
  public static BRdbms make(String kind, Map<String, String> s)
  {
    // The host becomes an ip: ord, which the three server kinds take in their constructors.
    BOrd host = BOrd.make("ip:" + s.get("host"));
    // A non-numeric port throws NumberFormatException here, before any component exists.
    int port = Integer.parseInt(s.get("port"));
    BRdbms db;
    switch (kind)
    {
      case "hsqldb":
        BFileScheme.INSTANCE.getId(); // the station's file: scheme
        BHsqlDatabase h = new BHsqlDatabase();
        h.setDatabaseName(s.get("database"));
        db = h;
        break;
      case "mysql":
        BMySQLDatabase m = new BMySQLDatabase(host, port);
        m.setDatabaseName(s.get("database"));
        db = m;
        break;
      case "oracle":
        // Oracle receives the database setting as its third constructor argument instead of
        // through a setter.
        db = new BOracleDatabase(host, port, s.get("database"));
        break;
      case "sqlserver":
        BSqlServerDatabase q = new BSqlServerDatabase(host, port);
        // For SQL Server the database setting becomes the instance name.
        q.setInstanceName(s.get("database"));
        db = q;
        break;
      default: throw new IllegalArgumentException("unknown database " + kind);
    }
    db.setUserName(s.get("user"));
    if (db instanceof BHsqlDatabase) ((BHsqlDatabase)db).setPassword(BPassword.make(s.get("password")));
    else db.setPassword(BPassword.make(s.get("password")));
    BComponent station = new BComponent();
    BRdbmsNetwork net = new BRdbmsNetwork();
    station.add("RdbmsNetwork", net);
    // The child is named after the kind, for example "mysqlDatabase", under a network named
    // RdbmsNetwork.
    net.add(kind + "Database", db);
    // Each call replaces the global station, so only the most recently made database is reachable
    // through Sys.getStation.
    Sys.setStation(station);
    return db;
  }

////////////////////////////////////////////////////////////////
// a. connection pool
////////////////////////////////////////////////////////////////

  public static BAbstractConnectionPool pool(BRdbms db, int loginTimeout) throws Exception
  {
    // The pool is the database's connectionPool child, and its concrete type is printed next.
    BAbstractConnectionPool pool = (BAbstractConnectionPool)db.get("connectionPool");
    pool.setLoginTimeout(loginTimeout);
    System.out.println(pool.getType() + ": loginTimeout=" + pool.getLoginTimeout() + " ms (connections come from the producer thread)");
    String query = ((RdbmsDialect)db.getRdbmsContext()).getValidationQuery();
    List<Connection> conns = new ArrayList<>();
    // Opens three connections and keeps them all open, running the dialect's validation query on
    // each so every one is proven usable.
    for (int i = 0; i < 3; i++)
    {
      Connection c = db.getConnection();
      try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query))
      {
        rs.next();
        System.out.println("connection " + (i + 1) + ": " + query + " -> " + rs.getString(1));
      }
      conns.add(c);
    }
    // Stats are refreshed before each print, because the getters report the last update, not live
    // values.
    pool.updateConnectionStats();
    System.out.println("3 open:   " + stats(pool));
    // Closing two of the three between the snapshots makes the second line differ from the first;
    // the third is closed afterwards without a snapshot.
    conns.get(0).close();
    conns.get(1).close();
    pool.updateConnectionStats();
    System.out.println("2 closed: " + stats(pool));
    conns.get(2).close();
    return pool;
  }

  public static String stats(BAbstractConnectionPool pool)
  {
    return "numActive=" + pool.getNumActive() + " peakNumActive=" + pool.getPeakNumActive() + " numIdle=" + pool.getNumIdle();
  }

////////////////////////////////////////////////////////////////
// b. dialect SQL
////////////////////////////////////////////////////////////////

  /** Runs the dialect's SQL on the database; returns what it did, line by line. */
  public static String sql(BRdbms db)
  {
    StringBuilder out = new StringBuilder();
    OrmSession session = new OrmSession(db);
    session.open();
    try
    {
      RdbmsDialect d = session.getDialect();
      String table = "DBMODS_DEMO";
      // The validation query runs first; a failure is wrapped in a RuntimeException, which ends
      // the task and still closes the session in finally.
      try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery(d.getValidationQuery()))
      {
        rs.next();
        out.append("validation: ").append(d.getValidationQuery()).append(" -> ").append(rs.getString(1)).append('\n');
      }
      catch (Exception e) { throw new RuntimeException(e); }
      // Dropping any leftover table lets the task run repeatedly against the same database.
      if (session.tableExists(table)) session.invokeDdl(new DropTable(table));
      // Insertion mode 0 means the dialect numbers rows through a sequence, which has to be
      // created before inserts and dropped after them.
      boolean sequence = d.getInsertionMode() == 0;
      String seq = sequence ? d.getSequenceName(table) : null;
      if (sequence)
      {
        // The exception is swallowed because the sequence does not exist yet on a first run.
        try { session.invokeDdl(new DropSequence(seq)); } catch (RuntimeException e) { /* not there yet */ }
        ddl(session, new CreateSequence(seq), out);
      }

      // Constraint type PRIMARY_KEY on column ID, with the three trailing nulls left unset.
      Constraint pk = new Constraint("PK_DBMODS_DEMO", Constraint.PRIMARY_KEY, new String[] { "ID" }, null, null, null);
      // Each piece of DDL comes from the dialect: an identity ID column, NAME at length 40, a blob
      // DATA column and the primary key clause.
      String create = "CREATE TABLE " + table + " (" +
        Column.makeIdentity("ID", true).getDdl(d) + ", " +
        Column.make("NAME", BString.TYPE, BString.DEFAULT, 40).getDdl(d) + ", " +
        Column.make("DATA", BBlob.TYPE, BBlob.DEFAULT).getDdl(d) + ", " +
        pk.getDdl(d, table) + ")";
      // The CREATE runs as a plain prepared statement, not through invokeDdl, so it is logged by
      // hand on the next line.
      new RdbmsPreparedStatement(session.getConnection(), create).executeUpdate();
      out.append("create: ").append(create).append('\n');
      out.append("tableExists: ").append(session.tableExists(table)).append('\n');
      // Adds the clob NOTE column, widens NAME from 40 to 80, then adds and drops a unique
      // constraint, logging each dialect statement.
      ddl(session, new AddColumn(table, Column.makeClob("NOTE")), out);
      ddl(session, new AlterColumn(table, Column.make("NAME", BString.TYPE, BString.DEFAULT, 80)), out);
      Constraint uq = new Constraint("UQ_DBMODS_NAME", Constraint.UNIQUE, new String[] { "NAME" }, null, null, null);
      ddl(session, new AddConstraint(table, uq), out);
      ddl(session, new DropConstraint(table, uq), out);

      // identity (or sequence) inserts with a blob value
      for (String name : new String[] { "first", "second" })
      {
        // The ID value starts at the default, and insertIdentity is expected to fill in the
        // generated key, which is read back just after the insert.
        OrmColumn id = new OrmColumn(d, "ID", BInteger.DEFAULT);
        OrmColumn[] cols = {
          new OrmColumn(d, "NAME", BString.make(name)),
          new OrmColumn(d, "DATA", BBlob.make(name.getBytes())) };
        session.insertIdentity(table, id, cols);
        out.append("insertIdentity ").append(name).append(": ID=").append(id.getValue()).append('\n');
      }

      // clob value on the second row
      Context clob = new BasicContext(BFacets.make("clob", true));
      OrmColumn note = new OrmColumn(d, "NOTE", BString.DEFAULT);
      RdbmsPreparedStatement up = new RdbmsPreparedStatement(session.getConnection(), "UPDATE " + table + " SET NOTE = ? WHERE NAME = ?");
      note.setPreparedValue(up, 1, BString.make("a long note"), clob);
      up.setString(2, "second");
      up.executeUpdate();

      OrmColumn[] read = {
        new OrmColumn(d, "ID", BInteger.DEFAULT), new OrmColumn(d, "NAME", BString.DEFAULT),
        new OrmColumn(d, "DATA", BBlob.DEFAULT), note };
      // makeQuerySql lists the columns in the order of read, so result positions 1 to 4 line up
      // with read[0] to read[3].
      RdbmsResultSet rs = new RdbmsResultSet(new RdbmsPreparedStatement(session.getConnection(),
        OrmSession.makeQuerySql(table, read, "ORDER BY ID")).executeQuery());
      while (rs.next())
      {
        out.append("row: ID=").append(read[0].getResultValue(rs, 1))
           .append(" NAME=").append(read[1].getResultValue(rs, 2))
           .append(" DATA=").append(new String(((BBlob)read[2].getResultValue(rs, 3)).copyBytes()))
           .append(" NOTE=").append(read[3].getResultValue(rs, 4, clob)).append('\n');
      }
      // Removes the table and, in sequence mode, the sequence; the last tableExists line should
      // then print false.
      ddl(session, new DropTable(table), out);
      if (sequence) ddl(session, new DropSequence(seq), out);
      out.append("tableExists: ").append(session.tableExists(table)).append('\n');
    }
    finally
    {
      // Closing in finally releases the session even when a step above throws.
      session.close();
    }
    return out.toString();
  }

  private static void ddl(OrmSession session, javax.baja.rdb.ddl.DdlCommand cmd, StringBuilder out)
  {
    // The DDL text is logged only after invokeDdl returns, so a command that throws leaves no ddl
    // line.
    session.invokeDdl(cmd);
    out.append("ddl: ").append(cmd.getDdl(session.getDialect())).append('\n');
  }

////////////////////////////////////////////////////////////////
// c. ord, session, view, agent
////////////////////////////////////////////////////////////////

  public static String ordBody(String kind, Map<String, String> s)
  {
    // With default settings this gives "mysql:3306", "oracle:1521;ORCL" or "sqlServer:1433"; any
    // other kind falls to the sqlServer form.
    switch (kind)
    {
      case "mysql": return "mysql:" + s.get("port");
      case "oracle": return "oracle:" + s.get("port") + ";" + s.get("database");
      default: return "sqlServer:" + s.get("port");
    }
  }

  public static BRdbmsSession ord(String kind, Map<String, String> s) throws Exception
  {
    // the scheme registers itself with its type
    switch (kind)
    {
      case "mysql": Class.forName("com.tridium.rdb.mysql.BMySQLScheme"); break;
      case "oracle": Class.forName("com.tridium.rdb.oracle.BOracleScheme"); break;
      default: Class.forName("com.tridium.rdb.sqlserver.BSqlServerScheme");
    }
    BOrd ord = BOrd.make("ip:" + s.get("host") + "|" + ordBody(kind, s));
    // the credentials the Workbench would prompt for, for this host and database
    BRdbmsSession.setCredentials(ord, s.get("user"), BPassword.make(s.get("password")));
    // Resolving the ord yields the session, connected with the credentials registered just above.
    BRdbmsSession session = (BRdbmsSession)ord.get();
    System.out.println("resolved " + ord + " -> " + session.getType() + " connected=" + session.isConnected()
      + " database=" + session.getDatabase().getType());

    BRdbmsSessionView view = new BRdbmsSessionView();
    view.loadValue(session);
    StringBuilder shown = new StringBuilder();
    // Label texts are joined with two spaces, except after one ending in ": ", so a caption runs
    // straight into its value.
    for (BLabel l : view.findWidgets(BLabel.class)) shown.append(l.getText()).append(l.getText().endsWith(": ") ? "" : "  ");
    System.out.println("BRdbmsSessionView shows: " + shown);

    XElem pickle = new XElem("session");
    // Pickles the session into an XElem and unpickles it against the same host, then prints the
    // host name and query the restored session reports.
    BRdbmsSessionAgent.INSTANCE.pickle(session, pickle);
    System.out.println("pickle: " + pickle);
    BRdbmsSession back = (BRdbmsSession)BRdbmsSessionAgent.INSTANCE.unpickle(session.getHost(), pickle);
    System.out.println("unpickled: " + back + " host=" + back.getHostName() + " query=" + back.getQuery());
    return session;
  }

////////////////////////////////////////////////////////////////
// d. HSQLDB
////////////////////////////////////////////////////////////////

  public static File dir(BHsqlDatabase db)
  {
    // The base directory ord is parsed, and its first element is taken as a file path to get a
    // local directory.
    return ((FilePath)db.getBaseDirectory().parse()[0]).toLocalFile();
  }

  /** Fills and empties a table, then runs the dialect's checkpoint (SET FILES DEFRAG, CHECKPOINT DEFRAG). */
  public static long[] checkpoint(BHsqlDatabase db) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      st.execute("DROP TABLE IF EXISTS FILLER");
      // A CACHED table keeps its rows in the .data file, whose size is measured below.
      st.execute("CREATE CACHED TABLE FILLER (ID INTEGER, DATA VARBINARY(4000))");
      try (java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO FILLER VALUES (?, ?)"))
      {
        // 2000 rows of 4000 zero bytes put about 8,000,000 bytes of payload into the table.
        for (int i = 0; i < 2000; i++) { ps.setInt(1, i); ps.setBytes(2, new byte[4000]); ps.executeUpdate(); }
      }
      // The first CHECKPOINT writes the rows to the .data file; deleting them afterwards frees the
      // space without shrinking the file.
      st.execute("CHECKPOINT");
      st.execute("DELETE FROM FILLER");
      File data = new File(dir(db), db.getDatabaseName() + ".data");
      // The size is read before and after the dialect's checkpoint, and both values are printed
      // and returned as {before, after}.
      long before = data.length();
      ((RdbmsDialect)db.getRdbmsContext()).issueCheckpoint(c);
      long after = data.length();
      System.out.println("checkpointDefragSize=" + db.getCheckpointDefragSize() + ": " + data + " " + before + " -> " + after + " bytes");
      return new long[] { before, after };
    }
  }

  /** Starts the station with the database, writes a row, stops the station: stopped() sends SHUTDOWN. */
  static int count(Connection c) throws java.sql.SQLException
  {
    // Takes the caller's connection, so shutdown can ask the same open connection before and after
    // the station stops.
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM NOTES")) { rs.next(); return rs.getInt(1); }
  }

  public static String shutdown(BHsqlDatabase db) throws Exception
  {
    // The station is the one make installed, so starting and stopping it drives this database's
    // own start and stop.
    BComponent station = Sys.getStation();
    station.start();
    // This connection is deliberately left open across station.stop() to show what it does
    // afterwards.
    Connection c = db.getConnection();
    try (Statement st = c.createStatement())
    {
      st.execute("DROP TABLE IF EXISTS NOTES");
      st.execute("CREATE CACHED TABLE NOTES (TXT VARCHAR(40))");
      st.execute("INSERT INTO NOTES VALUES ('written before stop')");
    }
    System.out.println("running: the open connection reads " + count(c) + " row(s)");
    station.stop();
    String closed;
    // Either outcome is kept as text; a SQLException here is an expected result, not a failure of
    // the task.
    try { closed = "still reads " + count(c) + " row(s)"; }
    catch (java.sql.SQLException e) { closed = "fails: " + e.getMessage(); }
    System.out.println("stopped: the open connection " + closed);
    // A fresh connection reads the row back to show it persisted, then SHUTDOWN closes the
    // database again.
    try (Connection c2 = db.getConnection(); Statement st = c2.createStatement(); ResultSet rs = st.executeQuery("SELECT TXT FROM NOTES"))
    {
      rs.next();
      System.out.println("reopened: NOTES holds '" + rs.getString(1) + "'");
      st.execute("SHUTDOWN");
    }
    return closed;
  }

  static String prop(File f, String key) throws Exception
  {
    java.util.Properties p = new java.util.Properties();
    try (java.io.InputStream in = new java.io.FileInputStream(f)) { p.load(in); }
    return p.getProperty(key);
  }

  /** Writes an HSQLDB 1.8 database (version=1.8.0, BINARY column), then opens it through BHsqlDatabase. */
  public static String upgrade(Map<String, String> s) throws Exception
  {
    // The database name comes from the old setting, olddb by default, so the normal database
    // setting is replaced.
    s.put("database", s.getOrDefault("old", "olddb"));
    BHsqlDatabase db = (BHsqlDatabase)make("hsqldb", s);
    File dir = dir(db);
    dir.mkdirs();
    String name = db.getDatabaseName();
    // Removes every other file of that database, so only the .properties and .script written below
    // are there to open.
    for (String ext : new String[] { ".data", ".log", ".lck", ".backup", ".tmp" }) new File(dir, name + ext).delete();
    Files.writeString(new File(dir, name + ".properties").toPath(),
      "#HSQL Database Engine 1.8.0.10\nversion=1.8.0\nmodified=no\nhsqldb.cache_version=1.7.0\n");
    // The script creates the user and password from the settings, so getConnection can log in with
    // the same credentials.
    Files.writeString(new File(dir, name + ".script").toPath(),
      "CREATE SCHEMA PUBLIC AUTHORIZATION DBA\n" +
      "CREATE MEMORY TABLE HISTORY_TYPE_MAP(ID BINARY NOT NULL PRIMARY KEY,NAME VARCHAR(40))\n" +
      "CREATE USER " + s.get("user") + " PASSWORD \"" + s.get("password") + "\"\n" +
      "GRANT DBA TO " + s.get("user") + "\n" +
      "SET WRITE_DELAY 10\n" +
      "SET SCHEMA PUBLIC\n" +
      "INSERT INTO HISTORY_TYPE_MAP VALUES('000102030405060708090a0b0c0d0e0f','station/history/one')\n");
    // Opening the connection makes the engine read the files in their old format.
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      ResultSet rs = st.executeQuery("SELECT ID, NAME FROM HISTORY_TYPE_MAP");
      rs.next();
      // Reports the byte length of the BINARY ID together with NAME, rather than the ID's
      // contents.
      String row = rs.getBytes(1).length + "-byte ID, NAME=" + rs.getString(2);
      // The properties file is read again after opening, so the version printed is whatever the
      // engine left in it.
      System.out.println("upgraded " + name + ": properties version=" + prop(new File(dir, name + ".properties"), "version")
        + "; row read back: " + row);
      st.execute("INSERT INTO HISTORY_TYPE_MAP VALUES (X'ffeeddccbbaa99887766554433221100', 'station/history/two')");
      // SHUTDOWN closes the database so its files are written out before the task returns.
      st.execute("SHUTDOWN");
      return row;
    }
  }
}
