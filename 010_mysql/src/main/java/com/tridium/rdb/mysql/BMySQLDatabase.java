package com.tridium.rdb.mysql;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.mysql.history.BMySQLHistoryDeviceExt;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMySQLDatabase extends BRdbms
{

  public static final Property timestampStorage = newProperty(5, BRdbmsTimestampStorage.dialectDefault, null);

  public static final Property databaseName = newProperty(0, "", null);

  public static final Property port = newProperty(0, 3306, null);

  public static final Property histories = newProperty(0, new BMySQLHistoryDeviceExt(), null);

  public static final Property connectionPool = newProperty(4, new BMySQLConnectionPool(), null);
  
  public static final Property extraConnectionProperties = newProperty(0, "", null);

  public BRdbmsTimestampStorage getTimestampStorage() { return (BRdbmsTimestampStorage)get(timestampStorage); }
  public void setTimestampStorage(BRdbmsTimestampStorage v) { set(timestampStorage, v, null); }

  public String getDatabaseName() { return getString(databaseName); }
  public void setDatabaseName(String v) { setString(databaseName, v, null); }

  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }

  public BMySQLHistoryDeviceExt getHistories() { return (BMySQLHistoryDeviceExt)get(histories); }
  public void setHistories(BMySQLHistoryDeviceExt v) { set(histories, v, null); }

  public BMySQLConnectionPool getConnectionPool() { return (BMySQLConnectionPool)get(connectionPool); }
  public void setConnectionPool(BMySQLConnectionPool v) { set(connectionPool, v, null); }

  public String getExtraConnectionProperties() { return getString(extraConnectionProperties); }
  public void setExtraConnectionProperties(String v) { setString(extraConnectionProperties, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMySQLDatabase.class);

  public BMySQLDatabase() {}
  
  public BMySQLDatabase(BOrd address, int port)
  { 
    setHostAddress(address); 
    setPort(port);
  }
  
  public final Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "rdbMySQL");
  }
  
  @Override
  public Connection getConnection(String userName, BPassword password) throws SQLException
  {
    BStatus status = getStatus();
    if(status.isFault()) return null;
    
    return getConnectionPool().getConnection(userName, 
      AccessController.doPrivileged((PrivilegedAction<String>)password::getValue));
  }

  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }

  private final RdbmsDialect DIALECT = new RdbmsDialect()
  {
    public String getValidationQuery()
    {
      return "select 1;";
    }
    
    public void issueCheckpoint(Connection conn) throws SQLException {}

    public boolean supportsBatchInsert() { return true; }

    public boolean supportsBatchUpdate() { return true; }

    public boolean supportsBatchDelete() { return true; }

    public int getInsertionMode() { return 1; }

    public String getIdentityCreation() { return "AUTO_INCREMENT"; }

    public String getIdentityLookup() { throw new UnsupportedOperationException(); }

    public String getSequenceName(String tableName) { throw new UnsupportedOperationException(); }

    public String getSequenceLookup(String tableName) { throw new UnsupportedOperationException(); }

    public String getAlterColumn() { return "MODIFY"; }

    public String getAlterColumnSuffix() { return null; }

    public boolean getAlterColumnSupportsNotNull() { return true; }
    
    public String getStringLengthFunctionName() { return "CHAR_LENGTH"; }

    public int getMaxTableName() { return 64; }

    public int getMaxIndexName() { return 64; }

    public int getMaxConstraintName() { return 64; }

    public int getMaxColumnName() { return 64; }

    public boolean allowsUnicodeNames() { return true; }

    public String getColumnIdentifier(String schemaName, String tableName, String columnName)
    {
      if (schemaName != null && schemaName.length() > 0)
        return schemaName + "." + tableName + ".`" + columnName + "`";
      return tableName + ".`" + columnName + "`";
    }

    public String getTableIdentifier(String schemaName, String tableName)
    {
      if (schemaName != null && schemaName.length() > 0)
        return schemaName + "." + tableName;
      return tableName;
    }

    public String getDropIndex(String tableName, String indexName)
    {
      return "ALTER TABLE " + tableName + " DROP INDEX " + indexName;
    }

    public String getDropConstraint(String tableName, Constraint constraint)
    {
      String keyword = "CONSTRAINT";
      if (constraint.getConstraintType() == 1)
        keyword = "PRIMARY KEY";
      else if (constraint.getConstraintType() == 2) 
        keyword = "FOREIGN KEY";
      return "ALTER TABLE " + tableName + " DROP  " + keyword + " " + constraint.getName();
    }


    public String getIntType() { return "INTEGER"; }

    public String getLongType() { return "BIGINT"; }

    public String getFloatType() { return "FLOAT"; }

    public String getDoubleType() { return "DOUBLE"; }

    public String getCharType() { return getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR"; }

    public String getVarCharType() { return getUseUnicodeEncodingScheme() ? "NVARCHAR" : "VARCHAR"; }

    public String getUuidType() { return "BINARY(16)"; }

    public String getDateType() { return "DATE"; }

    public String getBooleanType() { return "TINYINT"; }

    public String getTimestampType() { throw new UnsupportedOperationException(); }

    public boolean supportsBooleanType() { return true; }
    
    public boolean supportsDateType() { return true; }

    public boolean supportsMillisecondTimestamp() { return false; }

    public boolean useUtcTimestamps() { return false; }

    public String getBlobType() { return "MEDIUMBLOB"; }

    public boolean usesDefaultBlobTranslator() { return true; }

    public void setBlobValue(RdbmsPreparedStatement prep, int index, byte[] bytes)
    {
      throw new UnsupportedOperationException();
    }

    public String getClobType()
    {
      if (!getUseUnicodeEncodingScheme())
        return "TEXT";
      return "TEXT CHARACTER SET utf8 COLLATE utf8_unicode_ci";
    }

    public boolean usesDefaultClobTranslator() { return true; }

    public void setClobValue(RdbmsPreparedStatement prep, int index, String str)
    {
      throw new UnsupportedOperationException();
    }

    public AesSysKeyEncoder getSysEncoder() { return getEncoder(); }
    
    public String getOnDelete(int onDelete)
    {
      switch (onDelete)
      {
        case 0: return "NO ACTION";
        case 1: return "CASCADE";
        default: throw new IllegalStateException();
      }
    }

    public boolean supportsDropColumn() { return true; }

    public boolean supportsRenameTable() { return false; }

    public boolean supportsClusteredIndex() { return false; }

    public int getJdbcTypeBlob() { return Types.LONGVARBINARY; }

    public int getJdbcTypeBoolean() { return Types.TINYINT; }

    public int getJdbcTypeChar() { return Types.CHAR; }

    public int getJdbcTypeClob() { return Types.LONGVARCHAR; }

    public int getJdbcTypeDouble() { return Types.DOUBLE; }

    public int getJdbcTypeFloat() { return Types.REAL; }

    public int getJdbcTypeInt() { return Types.INTEGER; }

    public int getJdbcTypeLong() { return Types.BIGINT; }

    public int getJdbcTypeTimestamp() { return Types.BIGINT; }

    public int getJdbcTypeUuid() { return Types.BINARY; }

    public int getJdbcTypeVarchar() { return Types.VARCHAR; }

    public int getJdbcTypeDate() { return Types.DATE; }
  };
}
