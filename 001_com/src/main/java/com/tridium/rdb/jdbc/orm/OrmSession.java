package com.tridium.rdb.jdbc.orm;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.WeakHashMap;

import javax.baja.log.Log;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.security.BPassword;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.BTypeSpec;

/**
 * OrmSession provides a SQL generation and execution layer having
 * very limited knowledge of a schema or ORM (object-relational-mapping).
 */
public class OrmSession
{

  /**
   * No connection is made until open(). The rdbms context must be a RdbmsDialect or this cast
   * fails.
   */
  public OrmSession(BRdbms rdbms)
  {
    this.rdbms       = rdbms;
    this.dialect     = (RdbmsDialect)rdbms.getRdbmsContext();
    this.defaultUser = true;
    this.userName    = null;
    this.password    = null;
  }
  
  /**
   * The credentials are kept only for open().
   */
  public OrmSession(BRdbms rdbms, String userName, BPassword password)
  {
    this.rdbms       = rdbms;
    this.dialect     = (RdbmsDialect)rdbms.getRdbmsContext();
    this.defaultUser = false;
    this.userName    = userName;
    this.password    = password;
  }
  
////////////////////////////////////////////////////////////////
// Open/Close
////////////////////////////////////////////////////////////////

  public void open()
  {
    try
    {
      // Must run before any statement method; they all use conn.
      conn = defaultUser
           ? rdbms.getConnection()
           : rdbms.getConnection(userName, password);
    } 
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public void close()
  { 
    try 
    {
      // Tolerates a session that was never opened or whose connection is already closed.
      if (conn != null && !conn.isClosed() ) conn.close();
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

////////////////////////////////////////////////////////////////
// Commit
////////////////////////////////////////////////////////////////

  public void setAutoCommit(boolean autoCommit)
  {
    try { conn.setAutoCommit(autoCommit); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public void commit()
  {
    try
    { 
      conn.commit(); 
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }


////////////////////////////////////////////////////////////////
// Table exists?
////////////////////////////////////////////////////////////////

  /**
   * Get whether a table exists as defined by the
   * {@code java.sql.DatabaseMetaData} of the rdbms.
   */
  public boolean tableExists(String tableName)
  {
    try
    {
      if (LOG.isTraceOn()) LOG.trace("tableExists: " + tableName);
      
      // HSQL, Oracle and DB2 are looked up with the table name in uppercase
      BTypeSpec spec = rdbms.getType().getTypeSpec();
      // For these three database types the name is matched in uppercase; others use it as given.
      // tableName is a getTables pattern, so '_' and '%' in it act as wildcards.
      if (spec.equals(BTypeSpec.make("rdbHsqlDb:HsqlDatabase")) ||
          spec.equals(BTypeSpec.make("rdbOracle:OracleDatabase")) ||
          spec.equals(BTypeSpec.make("rdbDb2:Db2Database")))
      {
        tableName = tableName.toUpperCase();
      }

      DatabaseMetaData md = conn.getMetaData();
      ResultSet tables = md.getTables(null, null, tableName, null);
      // Any matching row counts as existing.
      boolean exists = tables.next();
      tables.close();
      return exists;
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

////////////////////////////////////////////////////////////////
// Sql
////////////////////////////////////////////////////////////////

  /**
   * Make the PreparedStatement SQL clause used by the
   * exists method.
   *
   * @return "SELECT * FROM table WHERE (p0 = ?) AND (p1 = ?)"
   */
  public static String makeExistsSql(String tableName, OrmColumn[] keys)
  {
    // keys must not be empty, or the SQL ends in a bare "WHERE ".
    return new StringBuffer().
      append("SELECT * FROM ").append(tableName).
      append(" WHERE ").append(paramNames(keys)).
      toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the
   * read method.
   * <p/>
   * "SELECT c0, c1 FROM table WHERE (p0 = ?) AND (p1 = ?)"
   */
  public static String makeReadSql(String tableName,
                                   OrmColumn[] keys,
                                   OrmColumn[] columns)
  {
    // For columns [a, b] and key [id]: "SELECT a, b FROM t WHERE (id = ?)". Results are read back
    // in this column order.
    return new StringBuffer().
      append("SELECT ").append(commaNames(columns)).
      append(" FROM ").append(tableName).
      append(" WHERE ").append(paramNames(keys)).
      toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the
   * scan method.
   */
  public static String makeScanSql(String tableName, OrmColumn[] columns)
  {
    return new StringBuffer().
      append("SELECT ").append(commaNames(columns)).
      append(" FROM ").append(tableName).
      toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the query
   * method.
   *
   * @param sqlSuffix optional sql suffix that may contain additional
   *                  predicate and sorting when needed
   * @return "SELECT col0, col1 FROM table [sqlSuffix]"
   */
  public static String makeQuerySql(String tableName,
                                    OrmColumn[] columns,
                                    String sqlSuffix)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ");
    sql.append(commaNames(columns));
    sql.append(" FROM ");
    sql.append(tableName);
    // The suffix is appended verbatim after a space. Any '?' in it is bound by query() from
    // predicateParams, in order.
    if (sqlSuffix != null) sql.append(" ").append(sqlSuffix);
    return sql.toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the
   * insert method.
   *
   * @return "INSERT INTO table (c0, c1) VALUES (?,?)"
   */
  public static String makeInsertSql(String tableName, OrmColumn[] columns)
  {
    // One placeholder per column. For example, 3 columns give "(?,?,?)", bound in column order by
    // loadPrepStatement.
    Array arr = new Array(String.class);
    for (int i=0; i<columns.length; ++i) arr.add("?");

    return new StringBuffer().
      append("INSERT INTO ").append(tableName).append(" ").
      append("(").append(commaNames(columns)).append(") ").
      append("VALUES ").
      append("(").
      append(TextUtil.join((String[])arr.trim(),',')).
      append(")").
      toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the
   * update method.
   * <p/>
   * UPDATE table SET c0 = ?, c1 = ? WHERE (p0 = ?) AND (p1 = ?)
   */
  public static String makeUpdateSql(String tableName,
                                     OrmColumn[] keys,
                                     OrmColumn[] columns)
  {
    StringBuffer sql = new StringBuffer();

    sql.append("UPDATE ").append(tableName).append(" SET ");

    // SET placeholders come before the WHERE ones. update() binds columns and then keys in the
    // same order, so 2 columns and 1 key put the key at index 3.
    for (int i=0; i<columns.length; ++i)
    {
      if (i>0) sql.append(", ");
      sql.append(columns[i].getName()).append(" = ?");
    }

    sql.append(" WHERE ").append(paramNames(keys));
    return sql.toString();
  }

  /**
   * Make the PreparedStatement SQL clause used by the
   * delete method.
   *
   * @return "DELETE FROM table WHERE (p0 = ?) AND (p1 = ?)"
   */
  public static String makeDeleteSql(String tableName, OrmColumn[] keys)
  {
    return new StringBuffer().
      append("DELETE FROM ").append(tableName).
      append(" WHERE ").append(paramNames(keys)).
      toString();
  }

////////////////////////////////////////////////////////////////
// Rows - convenience methods
////////////////////////////////////////////////////////////////

  /**
   * Execute a query and return if any rows match the specified
   * search key.
   */
  public boolean exists(String tableName, OrmColumn[] keys)
  {
    // The statement is closed in finally even if binding or execution throws.
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn,
        makeExistsSql(tableName, keys));
    try { return exists(prep, keys); }
    finally { prep.close(); }
  }

  /**
   * Read one BObject target with the specified search key, returning
   * false if not found.
   */
  public boolean read(String tableName, OrmColumn[] keys, OrmColumn[] columns)
  {
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn,
        makeReadSql(tableName, keys, columns));
    try { return read(prep, keys, columns); }
    finally { prep.close(); }
  }

  /**
   * Query a set of rows.
   */
  public RdbmsResultSet scan(String tableName, OrmColumn[] columns)
  {
    // The returned result set is still open; the caller must close it.
    return scan(new RdbmsPreparedStatement(conn,
        makeScanSql(tableName, columns)));
  }

  /**
   * Query a set of rows.
   */
  public RdbmsResultSet query(String tableName,
                              OrmColumn[] columns,
                              String predicate,
                              OrmColumn[] predicateParams)
  {
    return query(new RdbmsPreparedStatement(conn,
        makeQuerySql(tableName, columns, predicate)),
        predicateParams);
  }

  /**
   * Insert one object.  OrmColumn values must be set prior to this call.
   */
  public void insert(String tableName, OrmColumn[] columns)
  {
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn,
        makeInsertSql(tableName, columns));
    try { insert(prep, columns); }
    finally { prep.close(); }
  }

  /**
   * Insert one object with an identity colum.  OrmColumn values must be set
   * prior to this call.  The identity OrmColumn will be updated with the
   * autogenerated key.
   */
  public void insertIdentity(String tableName,
                             OrmColumn identity,
                             OrmColumn[] columns)
  {
    RdbmsPreparedStatement prep = 
      makeInsertIdentityStatement(tableName, identity, columns);
    try { insertIdentity(prep, identity, columns); }
    finally { prep.close(); }
  }

  /**
   * Prepare an insert statement with an identity column, returning
   * generated keys.
   */
  public RdbmsPreparedStatement makeInsertIdentityStatement(
    String tableName, OrmColumn identity, OrmColumn[] columns)
  {
    // Mode 1 reads driver-generated keys, mode 0 inserts a sequence value, and mode 2 reads the
    // identity after the insert. The statement must go to insertIdentity of this same session.
    switch (dialect.getInsertionMode())
    {
      case 1:
        return new RdbmsPreparedStatement(
          conn, makeInsertSql(tableName, columns),
          Statement.RETURN_GENERATED_KEYS);
      case 0: // sequence: the identity column is inserted with the next value
        RdbmsPreparedStatement seqPrep = new RdbmsPreparedStatement(conn, makeInsertSql(tableName, withIdentity(identity, columns)));
        // Lets insertIdentity find the table, and so its sequence, from the statement alone. Weak
        // keys drop the entry once the statement is unreachable.
        sequenceTables.put(seqPrep, tableName);
        return seqPrep;
      case 2: // identity read back through the dialect's identity lookup
        return new RdbmsPreparedStatement(conn, makeInsertSql(tableName, columns));
    }
    // Any other insertion mode is rejected.
    throw new IllegalStateException();
  }

  /**
   * Update one object.  OrmColumn values must be set prior to this call.
   */
  public void update(String tableName, OrmColumn[] keys, OrmColumn[] columns)
  {
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn, 
        makeUpdateSql(tableName, keys, columns));
    try { update(prep, keys, columns); }
    finally { prep.close(); }
  }

  /**
   * Delete one object.  OrmColumn values must be set prior to this call.
   */
  public void delete(String tableName, OrmColumn[] keys)
  {
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn,
        makeDeleteSql(tableName, keys));
    try { delete(prep, keys); }
    finally { prep.close(); }
  }

  /**
   * Invoke a DdlCommand.
   */
  public void invokeDdl(DdlCommand command)
  {
    // The DDL text is rendered for this dialect and run with no parameters.
    String ddl = command.getDdl(dialect);
    RdbmsPreparedStatement prep = new RdbmsPreparedStatement(conn, ddl);
    try { prep.executeUpdate(); }
    finally { prep.close(); }
  }

////////////////////////////////////////////////////////////////
// PreparedStatement
////////////////////////////////////////////////////////////////

  /**
   * Execute a query and return if any rows match the specified
   * search key.
   */
  public boolean exists(RdbmsPreparedStatement prep,
                        OrmColumn[] keys)
  {
    try
    {
      for (int i=0; i<keys.length; ++i)
      {
        // JDBC parameters are 1-based.
        keys[i].setPreparedValue(prep, i+1, keys[i].getValue(), null);
      }

      // try-with-resources closes the result set even if next() throws.
      try (ResultSet rs = prep.executeQuery())
      {
        return rs.next();
      }
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  /**
   * Read one BObject target with the specified search key, returning
   * false if not found.
   */
  public boolean read(RdbmsPreparedStatement prep,
                      OrmColumn[] keys, OrmColumn[] columns)
  {
    for (int i=0; i<keys.length; ++i)
    {
      keys[i].setPreparedValue(prep, i+1, keys[i].getValue(), null);
    }
    RdbmsResultSet rs = new RdbmsResultSet(prep.executeQuery());

    try
    {
      // Only the first row is read; any further rows are ignored. Column i is filled from result
      // column i+1, matching the SELECT order.
      if (rs.next())
      {
        for (int i=0; i<columns.length; ++i)
        {
          OrmColumn c = columns[i];
          c.setValue(c.getResultValue(rs, i+1, null));
        }
        return true;
      }
      else
      {
        return false;
      }
    }
    finally { rs.close(); }
  }

  /**
   * Query a set of rows matching the specified PreparedStatement.
   */
  public RdbmsResultSet scan(RdbmsPreparedStatement prep)
  {
    return new RdbmsResultSet(prep.executeQuery());
  }

  /**
   * Query a set of rows matching the specified PreparedStatement.
   *
   * @param predicateParams values bound in order to the statement's
   *                        parameters; may be null.
   */
  public RdbmsResultSet query(RdbmsPreparedStatement prep, 
                              OrmColumn[] predicateParams)
  {
    // A null array means nothing is bound.
    if (predicateParams != null)
    {
      for (int i=0; i<predicateParams.length; ++i)
      {
        predicateParams[i].setPreparedValue(prep, i+1, 
            predicateParams[i].getValue(), null);
      }
    }
    return new RdbmsResultSet(prep.executeQuery());
  }

  /**
   * Insert one object.  OrmColumn values must be set prior to this call.
   */
  public void insert(RdbmsPreparedStatement prep, OrmColumn[] columns)
  {
    loadPrepStatement(prep, columns);
    prep.executeUpdate();
  }
  
  /**
   * Insert one object with an identity colum.  OrmColumn values must be set prior to this call.
   * Insert one object with the specified OrmColumn values.
   * The identity OrmColumn will be updated with the autogenerated key.
   *
   * @param prep The RdbmsPreparedStatement with Statement.RETURN_GENERATED_KEYS
   *             if the identity colum is an auto generated key column.
   */
  public void insertIdentity(RdbmsPreparedStatement prep, 
                             OrmColumn identity,
                             OrmColumn[] columns)
  {
    switch (dialect.getInsertionMode())
    {
      case 1:
        insertViaIdentity(prep, identity, columns);
        return;
      case 0:
        // The sequence value is fetched first, then bound as parameter 1, matching withIdentity.
        // If prep did not come from makeInsertIdentityStatement in this session, the table lookup
        // gives null.
        identity.setValue(lookup(dialect.getSequenceLookup(sequenceTables.get(prep)), identity));
        loadPrepStatement(prep, withIdentity(identity, columns));
        prep.executeUpdate();
        return;
      case 2:
        loadPrepStatement(prep, columns);
        prep.executeUpdate();
        // The identity lookup must follow the insert on the same connection.
        identity.setValue(lookup(dialect.getIdentityLookup(), identity));
        return;
    }
    throw new IllegalStateException();
  }

  /**
   * Update one object.  OrmColumn values must be set prior to this call.
   */
  public void update(RdbmsPreparedStatement prep, OrmColumn[] keys, 
                     OrmColumn[] columns)
  {
    // n runs across both loops, so the keys follow the SET parameters.
    int n = 1;
    for (int i=0; i<columns.length; ++i)
    {
      OrmColumn c = columns[i];
      c.setPreparedValue(prep, n++, c.getValue(), null);
    }

    for (int i=0; i<keys.length; ++i)
    {
      keys[i].setPreparedValue(prep, n++, keys[i].getValue(), null);
    }
    prep.executeUpdate();
  }

  /**
   * Delete one object.  OrmColumn values must be set prior to this call.
   */
  public void delete(RdbmsPreparedStatement prep, OrmColumn[] keys)
  {
    for (int i=0; i<keys.length; ++i)
    {
      keys[i].setPreparedValue(prep, i+1, keys[i].getValue(), null);
    }
    prep.executeUpdate();
  }

////////////////////////////////////////////////////////////////
// InsertViaIdentitySequence
////////////////////////////////////////////////////////////////

  /**
   * Insert the row, then read the identity back via getGeneratedKeys.
   */
  private void insertViaIdentity(RdbmsPreparedStatement prep,
                                 OrmColumn identity,
                                 OrmColumn[] columns)
  {
    // prep must have been created with RETURN_GENERATED_KEYS for retrieveIdentityKey to find a
    // key.
    loadPrepStatement(prep, columns);
    prep.executeUpdate();
    retrieveIdentityKey(prep, identity);
  }

////////////////////////////////////////////////////////////////
// Sql Helpers
////////////////////////////////////////////////////////////////

  private static void retrieveIdentityKey(RdbmsPreparedStatement prep, OrmColumn identity)
  {
    RdbmsResultSet genKey = new RdbmsResultSet(prep.getGeneratedKeys());
    try
    {
      // Assumes the driver returns one key row; the result of next() is not checked, and column 1
      // is read.
      genKey.next();
      identity.setValue(identity.getResultValue(genKey, 1));
    }
    finally { genKey.close(); }
  }

  private static OrmColumn[] withIdentity(OrmColumn identity, OrmColumn[] columns)
  {
    // The identity goes first, so columns [a, b] become [identity, a, b]. The insert SQL and the
    // binding both use this order.
    OrmColumn[] all = new OrmColumn[columns.length + 1];
    all[0] = identity;
    System.arraycopy(columns, 0, all, 1, columns.length);
    return all;
  }

  /** Runs a one-value query (sequence or identity lookup) and reads it as the identity's value. */
  private BValue lookup(String sql, OrmColumn identity)
  {
    // Closing the statement also closes the result set it produced.
    try (Statement stmt = conn.createStatement())
    {
      RdbmsResultSet rs = new RdbmsResultSet(stmt.executeQuery(sql));
      // The query is expected to yield exactly one row with the value in column 1.
      rs.next();
      return identity.getResultValue(rs, 1);
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  private static String commaNames(OrmColumn[] columns)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<columns.length; ++i)
    {
      if (i>0) sb.append(", ");
      sb.append(columns[i].getName());
    }
    return sb.toString();
  }

  /**
   * Columns [a, b] give "(a = ?) AND (b = ?)"; an empty array gives "".
   */
  private static String paramNames(OrmColumn[] columns)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<columns.length; ++i)
    {
      if (i>0) sb.append(" AND ");
      sb.append("(").append(columns[i].getName()).append(" = ?")
        .append(")");
    }
    return sb.toString();
  }

  private static void loadPrepStatement(RdbmsPreparedStatement prep,
                                        OrmColumn[] columns)
  {
    // The parameter order equals the column order, matching makeInsertSql.
    for (int i=0; i<columns.length; ++i)
    {
      OrmColumn c = columns[i];
      c.setPreparedValue(prep, i+1, c.getValue(), null);
    }
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public BRdbms getRdbms() { return rdbms; }

  public RdbmsDialect getDialect() { return dialect; }

  public Connection getConnection() { return conn; }

  private final Map<RdbmsPreparedStatement, String> sequenceTables = new WeakHashMap<>();

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BRdbms rdbms;
  private final RdbmsDialect dialect;
  private final boolean defaultUser;
  private final String userName;
  private final BPassword password;
  private Connection conn;
  private static Log LOG = Log.getLog("rdb.jdbc");
}
