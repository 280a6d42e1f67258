/*
 * Converts a table's VARCHAR columns to NVARCHAR inside the transaction the base job opened. Each
 * updateTable call handles one table. Indexes named with an "IDX_" prefix are dropped first, the
 * columns are altered at their existing width, and the indexes are then recreated from the
 * remembered name-to-column pairs. Any SQLException propagates to the base job, which rolls back
 * every change for that database.
 */
package com.tridium.rdb.util;

import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BUnicodeUpdateJob extends BRdbmsUpdateJob
{
  public BUnicodeUpdateJob()
  {
  }
  
  public BUnicodeUpdateJob(BRdbmsUpdater updater)
  {
    super(updater);
  }

  protected void updateTable(String tableName)
    throws SQLException
  {
    log().message("Updating table " + tableName);
    
    // Index name to column, filled while dropping so that the same indexes can be recreated after
    // the columns change.
    Map indexToColumnMap = new HashMap();
    
    // perform index drops
    ResultSet rs;
    log().message("Dropping indexes on columns");
    rs = metadata.getIndexInfo(null, null, tableName, false, false);
    String sql;
    while(rs.next())
    {
      String indexName = rs.getString("INDEX_NAME");
      // Only indexes with the "IDX_" prefix are dropped and rebuilt; all other indexes are left
      // alone.
      if(indexName != null && indexName.startsWith("IDX_"))
      {
        indexToColumnMap.put(indexName, rs.getString("COLUMN_NAME"));
        sql = dialect.makeDropIndexSql(indexName, tableName);
        statement.execute(sql);
        log().message("Dropped index " + indexName + "on table " +
                       tableName);
      }
    }
    rs.close();
    log().message("Indexes on table " + tableName + " dropped");
    
    // update all varchar columns to nvarchar
    log().message("Updating VARCHAR columns to Unicode");
    rs = metadata.getColumns(null, null, tableName, null);
    while(rs.next())
    {
      String columnName = rs.getString("COLUMN_NAME");
      // Upper-cased so that "varchar" matches, and startsWith also matches names that only begin
      // with VARCHAR.
      String columnType = rs.getString("TYPE_NAME").toUpperCase();
      // The width is carried over, so a VARCHAR column of size 50 becomes an NVARCHAR column of
      // size 50.
      int columnWidth = rs.getInt("COLUMN_SIZE");
      if(columnType.startsWith("VARCHAR"))
      {
        sql = dialect.makeAlterColumnTypeSql(tableName,
                                             columnName,
                                             BSqlType.sqlNVarchar,
                                             columnWidth);
        statement.execute(sql);
      }
    }
    rs.close();
    log().message("Columns updated");
    
    // reconstruct indexes
    log().message("Reconstructing indexes on " + tableName);
    Iterator it = indexToColumnMap.keySet().iterator();
    while(it.hasNext())
    {
      String indexName = it.next().toString();
      String columnName = indexToColumnMap.get(indexName).toString();
      // Built directly rather than through the dialect. Index IDX_A on table T, column C, gives
      // "CREATE INDEX IDX_A ON T(C)".
      sql = "CREATE INDEX " + indexName + " ON " + tableName +
            "(" + columnName +
            ")";
      statement.execute(sql);
      log().message("Index " + indexName + " created on " +
                     tableName + "." + columnName);
    }
    log().message("Indexes reconstructed");
    
    log().success("Updates to table " + tableName + " complete");
    
  }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnicodeUpdateJob.class);
}
