package com.tridium.rdb.sqlserver;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.sqlserver.history.BSqlServerHistoryDeviceExt;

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

/**
 * 
 *  BSqlServerDatabase defines properties for connecting 
 *  to SqlServer.
 * 
 */
public class BSqlServerDatabase
  extends BRdbms
{
///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BSqlServerDatabase.class);

public BSqlServerDatabase() {}

public BSqlServerDatabase(BOrd address, int port)
{
  setHostAddress(address);
  setPort(port);
}

public final Feature getLicenseFeature()
{
  return Sys.getLicenseManager().getFeature("tridium", "rdbSqlServer");
}

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

public static final Property timestampStorage = newProperty(268435456, BRdbmsTimestampStorage.dialectDefault, null);
public BRdbmsTimestampStorage getTimestampStorage() 
{ 
  return (BRdbmsTimestampStorage)get(timestampStorage); 
}
public void setTimestampStorage(BRdbmsTimestampStorage v) { set(timestampStorage, v, null); }

public static final Property instanceName = newProperty(0, "", null);
public String getInstanceName() { return getString(instanceName); }
public void setInstanceName(String v) { setString(instanceName, v, null); }

public static final Property port = newProperty(0, 1433, null);
public int getPort() { return getInt(port); }
public void setPort(int v) { setInt(port, v, null); }

public static final Property histories = newProperty(0, new BSqlServerHistoryDeviceExt(), null);
public BSqlServerHistoryDeviceExt getHistories() { return (BSqlServerHistoryDeviceExt)get(histories); }
public void setHistories(BSqlServerHistoryDeviceExt v) { set(histories, v, null); }

public static final Property connectionPool = newProperty(4, new BConnectionPool(), null);
public BConnectionPool getConnectionPool() { return (BConnectionPool)get(connectionPool); }
public void setConnectionPool(BConnectionPool v) { set(connectionPool, v, null); }

public static final Property extraConnectionProperties = newProperty(0, "", null);
public String getExtraConnectionProperties() { return getString(extraConnectionProperties); }
public void setExtraConnectionProperties(String v) { setString(extraConnectionProperties, v, null); }

public static final Property version = newProperty(268435456, BSqlServerVersion.sqlServer2008, null);
public BSqlServerVersion getVersion() { return (BSqlServerVersion)get(version); }
public void setVersion(BSqlServerVersion v) { set(version, v, null); }

////////////////////////////////////////////////////////////////
// Abstract Methods
////////////////////////////////////////////////////////////////

  public Connection getConnection(String userName, BPassword password)
    throws SQLException
  {
    BStatus status = getStatus();
    if (status.isFault())
    {
      return null;
    }
    else
    {
      final BPassword thisPassword = password;
      String pswd = AccessController.doPrivileged(new PrivilegedAction<String>()
      {
        public String run()
        {
          return thisPassword.getValue();
        }
      });
      return getConnectionPool().getConnection(userName, pswd);
    }
  }

  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }

  /////////////////////////////////////////////////////////////////////////
  // Dialect Object
  /////////////////////////////////////////////////////////////////////////

  private final RdbmsDialect DIALECT = new RdbmsDialect()
  {
    public String getValidationQuery()
    {
      return "select 1;"; // SQL SERVER doesn't need a "from"
    }

    public void issueCheckpoint(Connection conn) throws SQLException {}

    public boolean supportsBatchInsert()
    {
      return false;
    }

    public boolean supportsBatchUpdate()
    {
      return true;
    }

    public boolean supportsBatchDelete()
    {
      return true;
    }

    public int getInsertionMode()
    {
      return 1;
    }

    public String getIdentityCreation()
    {
      return "IDENTITY";
    }

    public String getIdentityLookup()
    {
      throw new UnsupportedOperationException();
    }

    public String getSequenceName(String tableName)
    {
      throw new UnsupportedOperationException();
    }

    public String getSequenceLookup(String tableName)
    {
      throw new UnsupportedOperationException();
    }

    public String getAlterColumn()
    {
      return "ALTER COLUMN";
    }

    public String getAlterColumnSuffix()
    {
      return null;
    }

    public boolean getAlterColumnSupportsNotNull()
    {
      return true;
    }

    public String getStringLengthFunctionName()
    {
      return "LEN";
    }

    public int getMaxTableName()
    {
      return 128;
    }

    public int getMaxIndexName()
    {
      return 128;
    }

    public int getMaxConstraintName()
    {
      return 128;
    }

    public int getMaxColumnName()
    {
      return 128;
    }

    public boolean allowsUnicodeNames()
    {
      return true;
    }

    public String getColumnIdentifier(String schemaName, String tableName, String columnName) {
      if (schemaName != null && schemaName.length() > 0)
        return schemaName + "." + tableName + ".\"" + columnName + "\"";
      else
        return tableName + ".\"" + columnName + "\"";
    }

    public String getTableIdentifier(String schemaName, String tableName) {
      if (schemaName != null && schemaName.length() > 0)
        return schemaName + "." + tableName;
      else
        return tableName;
    }

    public String getDropIndex(String tableName, String indexName)
    {
      return "DROP INDEX " + tableName + "." + indexName;
    }

    public String getDropConstraint(String tableName, Constraint constraint)
    {
      return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraint.getName();
    }

    public String getIntType()
    {
      return "INTEGER";
    }

    public String getLongType()
    {
      return "BIGINT";
    }

    public String getFloatType()
    {
      return "REAL";
    }

    public String getDoubleType()
    {
      return "DOUBLE PRECISION";
    }

    public String getCharType()
    {
      return getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR";
    }

    public String getVarCharType()
    {
      return getUseUnicodeEncodingScheme() ? "NVARCHAR" : "VARCHAR";
    }

    public String getUuidType()
    {
      return "UNIQUEIDENTIFIER";
    }

    public String getDateType()
    {
      return "DATE";
    }

    public String getBooleanType()
    {
      return "BIT";
    }

    public String getTimestampType()
    {
      return "DATETIME";
    }

    public boolean supportsBooleanType()
    {
      return true;
    }

    public boolean supportsMillisecondTimestamp()
    {
      return false;
    }

    public boolean useUtcTimestamps()
    {
      return getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp);
    }

    public boolean supportsDateType()
    {
      return (getVersion().getOrdinal() >= 2);
    }

    public String getBlobType()
    {
      return "IMAGE";
    }

    public boolean usesDefaultBlobTranslator()
    {
      return true;
    }

    public void setBlobValue(RdbmsPreparedStatement prep, int index, byte[] bytes)
    {
      throw new UnsupportedOperationException();
    }

    public String getClobType()
    {
      return getUseUnicodeEncodingScheme() ? "NTEXT" : "TEXT";
    }

    public boolean usesDefaultClobTranslator()
    {
      return true;
    }

    public void setClobValue(RdbmsPreparedStatement prep, int index, String str)
    {
      throw new UnsupportedOperationException();
    }

    public AesSysKeyEncoder getSysEncoder()
    {
      return getEncoder();
    }

    public String getOnDelete(int onDelete)
    {
      switch (onDelete)
      {
      case 0: return "NO ACTION";
      case 1: return "CASCADE";
      default: throw new IllegalStateException();
      }
    }

    public boolean supportsDropColumn()
    {
      return true;
    }

    public boolean supportsRenameTable()
    {
      return false;
    }

    public boolean supportsClusteredIndex()
    {
      return true;
    }

    public int getJdbcTypeBlob()
    {
      return Types.BLOB;
    }

    public int getJdbcTypeBoolean()
    {
      return Types.BIT;
    }

    public int getJdbcTypeChar()
    {
      return Types.CHAR;
    }

    public int getJdbcTypeClob()
    {
      return Types.CLOB;
    }

    public int getJdbcTypeDouble()
    {
      return Types.DOUBLE;
    }

    public int getJdbcTypeFloat()
    {
      return Types.REAL;
    }

    public int getJdbcTypeInt()
    {
      return Types.INTEGER;
    }

    public int getJdbcTypeLong()
    {
      return Types.BIGINT;
    }

    public int getJdbcTypeTimestamp()
    {
      return Types.BIGINT;
    }

    public int getJdbcTypeUuid()
    {
      return Types.CHAR;
    }

    public int getJdbcTypeVarchar()
    {
      return Types.VARCHAR;
    }

    public int getJdbcTypeDate()
    {
      return supportsDateType() ? Types.DATE : Types.TIMESTAMP;
    }
  };

}
