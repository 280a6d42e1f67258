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
 * Legacy MySQL dialect.
 * 
 * All new implementations should use {@link BMySQLDatabase}.
 */
public class BMySQLDeprecatedDialect
  extends BRdbmsDeprecatedDialect
{

  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMySQLDeprecatedDialect.class);




  @Override
  public boolean tableExists(BRdbms rdbms, Connection conn, String tableName) throws SQLException
  {
    DatabaseMetaData metaData = conn.getMetaData();
    ResultSet rs = metaData.getTables(((BMySQLDatabase)rdbms).getDatabaseName(), null, tableName, new String[] { "TABLE" });
    boolean hasNext = rs.next();
    rs.close();
    return hasNext;
  }
  


  @Override
  public String makeCreateTableSql(String tableName, Property[] columnNames,
                                 String[] sqlTypes, Type[] baseTypes, BFacets[] facets)
  {
    String sql = super.makeCreateTableSql(tableName, columnNames, sqlTypes, baseTypes, facets);

    if (database != null && database.getUseUnicodeEncodingScheme())
      return sql + " CHARACTER SET utf8 COLLATE utf8_unicode_ci";
    else
      return super.makeCreateTableSql(tableName, columnNames, sqlTypes, baseTypes, facets);
  }

  public String makeAddColumnSql(String tableName, String columnName, BSqlType columnType, int columnSize, String defaultValue)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("ALTER TABLE " + tableName + " ");
    sql.append("ADD COLUMN " + columnName + " " + (getDataType(columnType) + "(" + columnSize + ") "));
    if (columnType.equals(BSqlType.sqlNVarchar))
      sql.append("CHARACTER SET utf8 COLLATE utf8_unicode_ci ");
    sql.append("NOT NULL DEFAULT ");
    
    if (columnType.equals(BSqlType.sqlVarchar) || columnType.equals(BSqlType.sqlNVarchar))
      defaultValue = "'" + defaultValue + "'";

    sql.append(defaultValue);
    
    return sql.toString();
  }

  public String makeAlterColumnTypeSql(String tableName, String columnName, BSqlType targetType, int columnSize)
  {
    String sql = "ALTER TABLE " + tableName + " MODIFY COLUMN " + columnName + " " + (getDataType(targetType) + "(" + columnSize + ")");
    if (targetType.equals(BSqlType.sqlNVarchar))
      sql = sql + " CHARACTER SET utf8 COLLATE utf8_unicode_ci";
    return sql;
  }

  public String makeDropIndexSql(String indexColumn, String tableName)
  {
    return "DROP INDEX " + indexColumn + " ON " + tableName;
  }
  
  public String getSqlType(Type baseType, BFacets facets)
  {
    int width = getVarcharSize(facets);
    if (baseType.equals(BString.TYPE))
      return "VARCHAR(" + width + ")";
    if (baseType.equals(BInteger.TYPE))
      return "INT";
    if (baseType.equals(BLong.TYPE))
      return "BIGINT";
    if (baseType.equals(BFloat.TYPE))
      return "FLOAT";
    if (baseType.equals(BDouble.TYPE))
      return "DOUBLE";
    if (baseType.equals(BAbsTime.TYPE))
      return "BIGINT";
    if (baseType.equals(BRelTime.TYPE))
      return "BIGINT";
    if (baseType.equals(BBoolean.TYPE))
      return "TINYINT";
    if (baseType.equals(BStatus.TYPE))
      return "INT";
    if (baseType.equals(BTrendFlags.TYPE))
      return "INT";
    else
      return "VARCHAR(" + width + ")";
  }
  
  protected String makeColumnName(String simpleName) { return simpleName; }  

  public long getTimestampAccuracy() { return 1L; }

  public String getPrimaryKeySql() { return "INT AUTO_INCREMENT PRIMARY KEY"; }

  public int getMaxTableName() { return 64; }

  public int getMaxIndexName() { return 64; }

  public int getMaxColumnName() { return 64; }

  public int getMaxSequenceName() { throw new UnsupportedOperationException(); }

  public boolean supportsTimestamp() { return false; }

  public boolean hasSequences() { return false; }

  public boolean allowsUnicode() { return true; }  
}
