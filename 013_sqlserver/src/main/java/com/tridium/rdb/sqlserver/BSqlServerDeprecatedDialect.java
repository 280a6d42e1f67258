package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.baja.history.BTrendFlags;
import javax.baja.log.Log;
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

public class BSqlServerDeprecatedDialect
   extends BRdbmsDeprecatedDialect
{
  // niagara methods

  public Type getType() { return TYPE; }

  public boolean tableExists(BRdbms database, Connection c, String tableName)
    throws SQLException
  {
    String catalog = null;
    try
    {
      Statement stmt = c.createStatement();
      ResultSet rs = stmt.executeQuery("select db_name() as current_db");
      rs.next();
      catalog = rs.getString("current_db");
      rs.close();
      stmt.close();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      Log.getLog("rdb").error("Unable to determine Sql Server catalog.");
    }

    DatabaseMetaData meta = c.getMetaData();
    ResultSet tables = meta.getTables(
       catalog, null, tableName, new String[] { "TABLE" } );
    boolean exists = tables.next();
    tables.close();
    return exists;
  }

  @Override public String makeAlterColumnTypeSql(String tableName,
    String columnName, BSqlType type, int length)
  {
    StringBuffer ddl = new StringBuffer();
    ddl.append("ALTER TABLE ").append(tableName);
    ddl.append(" ALTER COLUMN [").append(columnName).append("] ");
    ddl.append(getDataType(type)).append("(").append(length).append(")");
    return ddl.toString();
  }

  @Override public String makeDropIndexSql(String indexName, String tableName)
  {
    StringBuffer ddl = new StringBuffer();
    ddl.append("DROP INDEX ").append(indexName).append(" ON ").append(tableName);
    return ddl.toString();
  }

  // DDL functions

  @Override public String getSqlType(Type type, BFacets facets)
  {
    int varcharSize = getVarcharSize(facets);

    if (type.equals(BString.TYPE))
      return getStringType(varcharSize);
    else if (type.equals(BInteger.TYPE))
      return "INT";
    else if (type.equals(BLong.TYPE))
      return "BIGINT";
    else if (type.equals(BFloat.TYPE))
      return "REAL";
    else if (type.equals(BDouble.TYPE))
      return "FLOAT";
    else if (type.equals(BAbsTime.TYPE))
      return "DATETIME";
    else if (type.equals(BRelTime.TYPE))
      return "BIGINT";
    else if (type.equals(BBoolean.TYPE))
      return "BIT";
    else if (type.equals(BStatus.TYPE))
      return "INT";
    else if (type.equals(BTrendFlags.TYPE))
      return "INT";
    else return getStringType(varcharSize);
  }

  private String getStringType(int varcharSize)
  {
    StringBuffer ddl = new StringBuffer();
    if (database != null && database.getUseUnicodeEncodingScheme())
      ddl.append("NVARCHAR(").append(varcharSize).append(")");
    else
      ddl.append("VARCHAR(").append(varcharSize).append(")");
    return ddl.toString();
  }

  @Override public long getTimestampAccuracy() { return 10L; }
  @Override public String getPrimaryKeySql() { return "INT IDENTITY PRIMARY KEY"; }


  @Override public int getMaxTableName() { return 128; }
  @Override public int getMaxIndexName() { return 128; }
  @Override public int getMaxColumnName() { return 128; }
  @Override public int getMaxSequenceName() { throw new UnsupportedOperationException(); }

  @Override public boolean hasSequences() { return false; }
  @Override public boolean allowsUnicode() { return true; }

  public static final Type TYPE = Sys.loadType(BSqlServerDeprecatedDialect.typeClass == null?(typeClass = classForName("com.tridium.rdb.sqlserver.BSqlServerDeprecatedDialect")):BSqlServerDeprecatedDialect.typeClass);

  static Class typeClass; static Class classForName(String className) {try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
}
