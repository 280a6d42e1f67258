package com.tridium.rdb.mysql;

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
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 ** MySQL dialect.
 *
 */
public class BMySQLDeprecatedDialect
  extends BRdbmsDeprecatedDialect
{

  //--------------------------------------------------------------------------
  // BValue
  //--------------------------------------------------------------------------

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMySQLDeprecatedDialect.class);

  /**
   * Test to see if a table exists.
   * @param rdb The parent BRdbms.
   * @param table The name of the table to be checked
   * @return true, if the table exists, false otherwise.
   */
  public boolean tableExists(BRdbms rdb, Connection conn, String table)
    throws SQLException
  {
    // rdb must be a BMySQLDatabase. Its database name is passed as the JDBC catalog, and table is
    // a name pattern, so '_' and '%' in it act as wildcards.
    BMySQLDatabase md = (BMySQLDatabase)rdb;
    String[] types = {"TABLE"};
    DatabaseMetaData meta = conn.getMetaData();
    ResultSet rs = meta.getTables(md.getDatabaseName(), null, table, types);
    // Any matching row means the table exists.
    boolean result = rs.next();
    rs.close();
    return result;
  }

  /**
   * Make SQL to create the table.
   *
   * @param table table name
   * @return SQL for creating the table.
   */
  public String makeCreateTableSql(String table,
                                   Property[] props,
                                   String[] rdbColNames,
                                   Type[] propTypes,
                                   BFacets[] facets)
  {
    String createTableSql = super.makeCreateTableSql(table,
                                                       props,
                                                       rdbColNames,
                                                       propTypes,
                                                       facets);
    // database may be null, and then the base SQL is returned. Unicode databases get the
    // table-level utf8 charset and collation appended.
    if (database != null && database.getUseUnicodeEncodingScheme())
      return createTableSql + " CHARACTER SET utf8 COLLATE utf8_unicode_ci";
    else
      return super.makeCreateTableSql(table,
                                      props,
                                      rdbColNames,
                                      propTypes,
                                      facets);
  }

  /**
   * Make SQL to add a new column to a table.
   * For MySQL we need to handle utf8 encoding and the not null default
   * combination, which for legacy Citadel tables is implicit in the old
   * design.
   *
   * @param table Name of the table to add a column to.
   * @param column New column name.
   * @param type One of the BSqlTypes.
   * @param length length parameter for varchar type.
   * @param defaultValue Value for new column for each row.
   * @return SQL String
   */
  public String makeAddColumnSql(String table, String column, BSqlType type, int length, String defaultValue)
  {
    // Example: table t, column c, type sqlNVarchar, length 40, default x gives "ALTER TABLE t ADD
    // COLUMN c <data type>(40) CHARACTER SET utf8 COLLATE utf8_unicode_ci NOT NULL DEFAULT 'x'".
    StringBuffer sql = new StringBuffer();
    sql.append("ALTER TABLE ").append(table).append(" ");
    // The length is appended for every type, not only varchars.
    sql.append("ADD COLUMN ").append(column).append(" ").append(getDataType(type) + "(" + length + ") ");

    //Following necessary to make CitadelTs columns work
    if (type.equals(BSqlType.sqlNVarchar))
      sql.append("CHARACTER SET utf8 COLLATE utf8_unicode_ci ");
    sql.append("NOT NULL DEFAULT ");
    // Only varchar defaults are wrapped in quotes. Other defaults go in as written and must
    // already be valid SQL literals.
    if (type.equals(BSqlType.sqlVarchar) ||
        type.equals(BSqlType.sqlNVarchar))
      defaultValue = "'" + defaultValue + "'";
    sql.append(defaultValue);
    return sql.toString();
  }

  /**
   * Adjust the varchar size of a column.
   *
   * @param table Table to alter table in.
   * @param column Column to change varchar length.
   * @param type Type being switched too.
   * @param length New length of varchar.
   * @return SQL String
   */
  public String makeAlterColumnTypeSql(String table, String column, BSqlType type, int length)
  {
    // The length is always appended. NVarchar keeps the utf8 charset so a modified column matches
    // one created by makeAddColumnSql.
    String sql = "ALTER TABLE " + table + " MODIFY COLUMN " + column + " " + getDataType(type) + "(" + length + ")";
    //Citadel NVarchar should be created with utf8 sql, so should this change.
    if (type.equals(BSqlType.sqlNVarchar))
      sql += " CHARACTER SET utf8 COLLATE utf8_unicode_ci";
    return sql;
  }

  /**
   * Make SQL to drop an index
   *
   * @param indexName name of index
   * @param table name of the table that the index corrsponds to
   * @return SQL for dropping the index
   */
  public String makeDropIndexSql(String indexName, String table)
  {
    // MySQL form of index removal, which names the owning table.
    return "DROP INDEX " + indexName + " ON " + table;
  }

  public String getSqlType(Type property, BFacets facets)
  {
    String sqlType;

      // The length is computed for every type but used only for strings and the VARCHAR fallback.
      int length = getVarcharSize(facets);
      if (property.equals(BString.TYPE))
        sqlType = "VARCHAR"+"("+length+")";
      else if (property.equals(BInteger.TYPE))
        sqlType = "INT";
      else if (property.equals(BLong.TYPE))
        sqlType = "BIGINT";
      else if (property.equals(BFloat.TYPE))
        sqlType = "FLOAT";
      else if (property.equals(BDouble.TYPE))
        sqlType = "DOUBLE";
      else if (property.equals(BAbsTime.TYPE))
        sqlType = "BIGINT";
      else if (property.equals(BRelTime.TYPE))
        sqlType = "BIGINT";
      else if (property.equals(BBoolean.TYPE))
        sqlType = "TINYINT";
      else if (property.equals(BStatus.TYPE))
        sqlType = "INT";
      else if (property.equals(BTrendFlags.TYPE))
        sqlType = "INT";
      else
        sqlType = "VARCHAR"+"("+length+")";

    return sqlType;
  }

  /**
   * MySQL timestamp accuracy is to the second.
   */
  public long getTimestampAccuracy()
  {
    return 1;
  }

  /**
   * The type keyword needed to create an identity column.
   */
  public String getPrimaryKeySql()
  {
    return "INT AUTO_INCREMENT PRIMARY KEY";
  }

  /**
   *
   * MySQL maximum table name is 64 characters
   */
  public int getMaxTableName()
  {
    return 64;
  }

  /**
   *
   * MySQL maximum index name is 64 characters
   */
  public int getMaxIndexName()
  {
    return 64;
  }

  /**
   *
   * MySQL maximum column name is 64 characters
   */
  public int getMaxColumnName()
  {
    return 64;
  }

  /**
   * Throws UnsupportedOperationException since MySQL does not support sequences
   */
  public int getMaxSequenceName()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * MySQL does not support sequences
   */
  public boolean hasSequences()
  {
    return false;
  }

  /**
   * MySQL does not support brackets for sql generation.
   */
  protected String makeColumnName(String column)
  {
    // Column names are used unquoted, so they must be valid plain MySQL identifiers.
    return column;
  }

  /**
   * MySQL allows unicode.
   */
  public boolean allowsUnicode()
  {
    return true;
  }

  /**
   * MySQL does not support a timestamp type
   */
  public boolean supportsTimestamp()
  {
    return false;
  }

}
