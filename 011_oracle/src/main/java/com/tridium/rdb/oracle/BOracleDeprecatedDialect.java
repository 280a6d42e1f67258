package com.tridium.rdb.oracle;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.baja.history.BTrendFlags;
import javax.baja.rdb.BRdbms;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Oracle Deprecated Dialect.
 *
 */
public class BOracleDeprecatedDialect
      extends BRdbmsDeprecatedDialect
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleDeprecatedDialect.class);

///////////////////////////////////////////////////////////
//  Tests
///////////////////////////////////////////////////////////

  public boolean tableExists(BRdbms db, Connection conn, String tableName)
      throws SQLException
  {
    DatabaseMetaData meta = conn.getMetaData();
    // The owner is the login user name in upper case, so only tables in that user's schema are
    // found. The table name is a JDBC pattern, so '_' and '%' act as wildcards, and it must match
    // the stored case.
    ResultSet rs = meta.getTables(null, db.getUserName().toUpperCase(), tableName, new String[] { "TABLE" });
    boolean hasNext = rs.next();
    rs.close();
    return hasNext;
  }

///////////////////////////////////////////////////////////
// DDL
///////////////////////////////////////////////////////////

  public String makeAddColumnSql(String tableName, String columnName, BSqlType columnType, int columnSize, String defaultVal)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("ALTER TABLE ").append(tableName).append(" ");
    sql.append("ADD ").append(columnName).append(" ").append(getDataType(columnType));
    // A size of -1 or less leaves out the length, giving for example "ALTER TABLE t ADD c <type>
    // DEFAULT 0 NOT NULL".
    if(columnSize > -1)
      sql.append("(" + columnSize + ") ");
    else
      sql.append(" ");
    sql.append("DEFAULT ");
    // Only varchar and nvarchar defaults are wrapped in quotes. Any other default is inserted as
    // written, so the caller must pass a valid SQL literal.
    if(columnType.equals(BSqlType.sqlVarchar) || columnType.equals(BSqlType.sqlNVarchar))
      defaultVal = "'" + defaultVal + "'";
    sql.append(defaultVal).append(" NOT NULL");
    return sql.toString();
  }

  public String makeAlterColumnTypeSql(String tableName, String columnName, BSqlType targetType, int columnSize)
  {
    // The size is always appended, for example "ALTER TABLE t MODIFY (c <type>(64))", so
    // columnSize must be valid for the target type.
    String sql = "ALTER TABLE " + tableName +
                 " MODIFY (" + columnName + " " + getDataType(targetType) +
                 "(" + columnSize + "))";
    return sql;
  }

  public String makeDropIndexSql(String indexName, String tableName)
  {
    return "DROP INDEX " + indexName;
  }

///////////////////////////////////////////////////////////
// Dialect
///////////////////////////////////////////////////////////

  public String getSqlType(Type type, BFacets f)
  {
    // The width is computed for every type, and any type not listed below falls back to a string
    // column of that width.
    int width = getVarcharSize(f);
    if (type.equals(BString.TYPE)) return getStringType(width);
    if (type.equals(BInteger.TYPE)) return "INT";
    if (type.equals(BLong.TYPE)) return "INT";
    if (type.equals(BFloat.TYPE)) return "REAL";
    if (type.equals(BDouble.TYPE)) return "FLOAT";
    if (type.equals(BAbsTime.TYPE)) return "TIMESTAMP";
    if (type.equals(BRelTime.TYPE)) return "INT";
    if (type.equals(BBoolean.TYPE)) return "CHAR(1)";
    if (type.equals(BStatus.TYPE)) return "INT";
    if (type.equals(BTrendFlags.TYPE)) return "INT";
    return getStringType(width);
  }

  private String getStringType(int width)
  {
    // With no database attached, the type is always VARCHAR2.
    if(database != null && database.getUseUnicodeEncodingScheme())
      return "NVARCHAR2(" + width + ")";
    else
      return "VARCHAR2(" + width + ")";
  }

  /**
   * Number of milliseconds for datetime accuracy in history storage.  Default
   * is a millisecond resolution (value = 1).  A value of 1000 might be
   * used for dialects that only have second resolution.
   *
   * @return the timestamp accuracy in milliseconds
   */
  public long getTimestampAccuracy()
  {
    return 1L;
  }

///////////////////////////////////////////////////////////
// Sql specific dialect
///////////////////////////////////////////////////////////

  /**
   * Return what needs to follow SQL statement for primary key.
   *
   * @return the SQL datatype(s) to use when specifying a primary key column.
   */
  public String getPrimaryKeySql()
  {
    return "INT PRIMARY KEY";
  }

///////////////////////////////////////////////////////////
// Meta Data Inspector
///////////////////////////////////////////////////////////

  /**
   * Get the max length of an identity name.
   */
  public int getMaxTableName()
  {
    return 30;
  }

  /**
   * Get the max length of an identity name.
   */
  public int getMaxIndexName()
  {
    return 30;
  }

  /**
   * Get the max length of an identity name.
   */
  public int getMaxColumnName()
  {
    return 30;
  }

  /**
   * Get the max number of characters used when creating
   * the names for SQL sequences.  Return 0 to indicate no
   * maximum.
   */
  public int getMaxSequenceName()
  {
    // Same 30-character limit as table, index and column names.
    return 30;
  }

  /**
   * Return if sequences are supported for primary
   * key generation.
   */
  public boolean hasSequences()
  {
    return true;
  }

  /**
   * Return if unicode table and column names supported.
   */
  public boolean allowsUnicode()
  {
    return false;
  }
}
