/*
 * Converts history tables for unicode. When the update starts it turns on the unicode encoding
 * scheme on the database. It then supplies the list of tables to convert: each history metadata
 * table that exists, followed by every table named in that table's TABLE_NAME column. The dialect,
 * database, conn and statement fields are inherited from the base job.
 */
package com.tridium.rdb.util.history;

import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.BUnicodeUpdateJob;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.baja.nre.util.Array;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHistoryUnicodeUpdateJob updates the history tables of a database
 * for unicode support.
 */
public class BHistoryUnicodeUpdateJob extends BUnicodeUpdateJob
{
  public BHistoryUnicodeUpdateJob()
  {
  }

  public BHistoryUnicodeUpdateJob(BRdbmsUpdater updater)
  {
    super(updater);
  }

  protected void updateStarting(BRdbms rdb, Context cx)
    throws SQLException
  {
    // The base start-up work runs first, and then the unicode flag is set on the same rdb that was
    // passed in.
    super.updateStarting(rdb, cx);
    rdb.setUseUnicodeEncodingScheme(true);
  }

  /**
   * @return the names of the tables in the current rdbms database that need
   * to be updated in order to have correct unicode support.
   */
  protected String[] getTableNamesToUpdate()
    throws Exception
  {
    Array<String> tableNames = new Array<String>(String.class);

    // Each metadata table is checked for before it is queried. If neither table exists, the result
    // is an empty array.
    if (dialect.tableExists(database, conn, "HISTORY_CONFIG"))
    {
      tableNames.add("HISTORY_CONFIG");
      // The metadata table itself is listed ahead of the history tables it names.
      tableNames.addAll(getHistoryTableNames("HISTORY_CONFIG", statement));
    }

    if (dialect.tableExists(database, conn, "HISTORY_TYPE_MAP"))
    {
      tableNames.add("HISTORY_TYPE_MAP");
      tableNames.addAll(getHistoryTableNames("HISTORY_TYPE_MAP", statement));
    }

    return tableNames.trim();
  }

  /**
   * Reads every row of the given metadata table through the given statement and collects the
   * TABLE_NAME column. The table name is concatenated into the SQL, and the only callers pass
   * fixed names.
   */
  private String[] getHistoryTableNames(String metaHistoryTableName, Statement statement)
    throws Exception
  {
    Array<String> historyTableNames = new Array<String>(String.class);

    String sql = "SELECT * FROM " + metaHistoryTableName;
    ResultSet rs = statement.executeQuery(sql);
    while (rs.next())
      historyTableNames.add(rs.getString("TABLE_NAME"));

    rs.close();
    return historyTableNames.trim();
  }

////////////////////////////////////////////////////////////////
// Type Mgmt
////////////////////////////////////////////////////////////////

  public Type getType()                      { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryUnicodeUpdateJob.class);

}
