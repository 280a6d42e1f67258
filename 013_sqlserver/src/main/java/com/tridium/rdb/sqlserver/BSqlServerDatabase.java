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
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlServerDatabase is used to model a Microsoft SQL server database.
 */
public class BSqlServerDatabase
  extends BRdbms
{
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /**
   * Slot for the timestampStorage property.
   * Choose whether to store timestamps in local time or UTC.
   * @see BRdbmsTimestampStorage
   */
  public static final Property timestampStorage = newProperty(
    268435456, BRdbmsTimestampStorage.dialectDefault, null);

  /**
   * Get the timestampStorage property.
   * Choose whether to store timestamps in local time or UTC.
   * @see BRdbmsTimestampStorage
   */
  public BRdbmsTimestampStorage getTimestampStorage() { return (BRdbmsTimestampStorage)get(timestampStorage); }

  /**
   * Set the timestampStorage property.
   * Choose whether to store timestamps in local time or UTC.
   * @see BRdbmsTimestampStorage
   */
  public void setTimestampStorage(BRdbmsTimestampStorage v) { set(timestampStorage, v, null); }

  /**
   * Slot for the instanceName property.
   * Unique name for a SQL Server instance.
   * @see BSqlServerDatabase#getInstanceName
   * @see BSqlServerDatabase#setInstanceName
   */
  public static final Property instanceName = newProperty(0, "", null);

  /**
   * Get the instanceName property.
   * Unique name for a SQL Server instance.
   * @see BSqlServerDatabase#getInstanceName
   * @see BSqlServerDatabase#setInstanceName
   */
  public String getInstanceName() { return getString(instanceName); }

  /**
   * Set the instanceName property.
   * Unique name for a SQL Server instance.
   * @see BSqlServerDatabase#getInstanceName
   * @see BSqlServerDatabase#setInstanceName
   */
  public void setInstanceName(String v) { setString(instanceName, v, null); }

  /**
   * Slot for the port property.
   * TCP port for SQL Server instance, default is 1433.
   * @see BSqlServerDatabase#getPort
   * @see BSqlServerDatabase#setPort
   */
  public static final Property port = newProperty(0, 1433, null);

  /**
   * Get the port property.
   * TCP port for SQL Server instance, default is 1433.
   * @see BSqlServerDatabase#getPort
   * @see BSqlServerDatabase#setPort
   */
  public int getPort() { return getInt(port); }

  /**
   * Set the port property.
   * TCP port for SQL Server instance, default is 1433.
   * @see BSqlServerDatabase#getPort
   * @see BSqlServerDatabase#setPort
   */
  public void setPort(int v) { setInt(port, v, null); }

  /**
   * Slot for the histories property.
   * @see BSqlServerDatabase#getHistories
   * @see BSqlServerDatabase#setHistories
   */
  public static final Property histories = newProperty(0, new BSqlServerHistoryDeviceExt(), null);

  /**
   * Get the histories property.
   * @see BSqlServerDatabase#getHistories
   * @see BSqlServerDatabase#setHistories
   */
  public BSqlServerHistoryDeviceExt getHistories() { return (BSqlServerHistoryDeviceExt)get(histories); }

  /**
   * Set the histories property.
   * @see BSqlServerDatabase#getHistories
   * @see BSqlServerDatabase#setHistories
   */
  public void setHistories(BSqlServerHistoryDeviceExt v) { set(histories, v, null); }

  /**
   * Slot for the connectionPool property.
   * Configures the connection pool
   * @see BSqlServerDatabase#getConnectionPool
   * @see BSqlServerDatabase#setConnectionPool
   */
  public static final Property connectionPool = newProperty(Flags.HIDDEN, new BConnectionPool(), null);

  /**
   * Get the connectionPool property.
   * Configures the connection pool
   * @see BSqlServerDatabase#getConnectionPool
   * @see BSqlServerDatabase#setConnectionPool
   */
  public BConnectionPool getConnectionPool() { return (BConnectionPool)get(connectionPool); }

  /**
   * Set the connectionPool property.
   * Configures the connection pool
   * @see BSqlServerDatabase#getConnectionPool
   * @see BSqlServerDatabase#setConnectionPool
   */
  public void setConnectionPool(BConnectionPool v) { set(connectionPool, v, null); }

  /**
   * Slot for the extraConnectionProperties property.
   * Extra properties to be passed to the JDBC driver
   * @see BSqlServerDatabase#getExtraConnectionProperties
   * @see BSqlServerDatabase#setExtraConnectionProperties
   */
  public static final Property extraConnectionProperties = newProperty(0, "", null);

  /**
   * Get the extraConnectionProperties property.
   * Extra properties to be passed to the JDBC driver
   * @see BSqlServerDatabase#getExtraConnectionProperties
   * @see BSqlServerDatabase#setExtraConnectionProperties
   */
  public String getExtraConnectionProperties() { return getString(extraConnectionProperties); }

  /**
   * Set the extraConnectionProperties property.
   * Extra properties to be passed to the JDBC driver
   * @see BSqlServerDatabase#getExtraConnectionProperties
   * @see BSqlServerDatabase#setExtraConnectionProperties
   */
  public void setExtraConnectionProperties(String v) { setString(extraConnectionProperties, v, null); }

  /**
   * Slot for the version property.
   * Which version of SQL Server is targeted?
   * @see BSqlServerVersion
   */
  public static final Property version = newProperty(268435456, BSqlServerVersion.sqlServer2008, null);

  /**
   * Get the version property.
   * Which version of SQL Server is targeted?
   * @see BSqlServerVersion
   */
  public BSqlServerVersion getVersion() { return (BSqlServerVersion)get(version); }

  /**
   * Set the version property.
   * Which version of SQL Server is targeted?
   * @see BSqlServerVersion
   */
  public void setVersion(BSqlServerVersion v) { set(version, v, null); }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BSqlServerDatabase()
  {
  }

  /**
   * Create a BSqlServerDatabase given the host address and port
   */
  public BSqlServerDatabase(BOrd ord, int port)
  {
    // The host address and port are the only settings made here; everything else keeps its slot
    // default.
    setHostAddress(ord);
    setPort(port);
  }

////////////////////////////////////////////////////////////////
// BRdbms Overrides
////////////////////////////////////////////////////////////////

  @Override
  public final Feature getLicenseFeature()
  {
    // The database is licensed through the "rdbSqlServer" feature.
    return Sys.getLicenseManager().getFeature("tridium", "rdbSqlServer");
  }

////////////////////////////////////////////////////////////////
// Encryption
////////////////////////////////////////////////////////////////

  public AesSysKeyEncoder getEncoder()
  {
    return getRdbSecuritySettings().getEncoder();
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public Connection getConnection(String username, BPassword password)
    throws SQLException
  {
    // This returns null, not an exception, while the database is in fault, so callers must check
    // for null.
    if (getStatus().isFault())
      return null;
    // The password value is read inside doPrivileged, so the read runs with this code's
    // permissions rather than the caller's.
    String pswd = AccessController.doPrivileged(new PrivilegedAction<String>()
    {
      public String run()
      {
        return password.getValue();
      }
    });
    // The plain password goes to the pool, which compares it with its current one to decide
    // whether to rebuild.
    return getConnectionPool().getConnection(username, pswd);
  }

  @Override
  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }

  /**
   * There is one dialect per database. Timestamp storage, version and the Unicode setting are read
   * on every call, so changes take effect without rebuilding it.
   */
  private final RdbmsDialect DIALECT = new RdbmsDialect()
  {
    public String getValidationQuery()
    {
      // The pool can use this cheap query to check that a connection is still alive.
      return "select 1;";
    }

    // Checkpoints are deliberately a no-op for SQL Server.
    public void issueCheckpoint(Connection connection) throws SQLException
    {
      // no checkpoint is issued
      return;
    }

    // Batch inserts are off, while batch updates and deletes stay on.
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

    // Identity columns use IDENTITY. Identity lookup and the sequence methods below throw, so
    // callers must not ask this dialect for them.
    public String getIdentityCreation()
    {
      return "IDENTITY";
    }

    public String getIdentityLookup()
    {
      throw new UnsupportedOperationException();
    }

    public String getSequenceName(String columnName)
    {
      throw new UnsupportedOperationException();
    }

    public String getSequenceLookup(String sequenceName)
    {
      throw new UnsupportedOperationException();
    }

    public AesSysKeyEncoder getAesEncoder()
    {
      // This is qualified with the outer instance, so the database's own encoder is returned.
      return BSqlServerDatabase.this.getEncoder();
    }

    public AesSysKeyEncoder getSysEncoder()
    {
      return getEncoder();
    }

    public String getAlterColumn() { return "ALTER COLUMN"; }
    public String getAlterColumnSuffix()  { return null; }
    public boolean getAlterColumnSupportsNotNull() { return true; }

    // String length uses LEN.
    public String getStringLengthFunctionName() { return "LEN"; }

    // naming

    public int getMaxTableName() { return 128;  }
    // All object names share the 128 character limit.
    public int getMaxIndexName() { return 128;  }
    public int getMaxConstraintName() { return 128;  }
    public int getMaxColumnName() { return 128;  }

    public boolean allowsUnicodeNames() { return true; }

    // Only the column part is quoted; schema and table are used as given. Example: schema "dbo",
    // table "hist", column "value" give dbo.hist."value". A null or empty schema drops the prefix.
    public String getColumnIdentifier(String schema, String table, String column)
    {
      if (schema != null && schema.length() > 0)
      {
        return schema + "." + table + ".\"" + column + "\"";
      }
      else
      {
        return table + ".\"" + column + "\"";
      }
    }
    
    // A null or empty schema gives the bare table name; nothing is quoted.
    public String getTableIdentifier(String schema, String table)
    {
      if (schema != null && schema.length() > 0)
      {
        return schema + "." + table;
      }
      else
      {
        return table;
      }
    }

    public String getDropIndex(String tableName, String idxName)
    {
      // This uses the table.index form, unlike the deprecated dialect, which uses "index ON
      // table".
      return "DROP INDEX " + tableName + "." + idxName;
    }

    public String getDropConstraint(String tableName, Constraint c)
    {
      return "ALTER TABLE " + tableName + " " +
          "DROP CONSTRAINT " + c.getName();
    }

    public String getIntType()    { return "INTEGER"; }
    public String getLongType()   { return "BIGINT"; }
    public String getFloatType()  { return "REAL"; }
    public String getDoubleType() { return "DOUBLE PRECISION"; }
    // With the Unicode scheme on, CHAR, VARCHAR and TEXT columns become NCHAR, NVARCHAR and NTEXT.
    public String getCharType()   { return getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR"; }
    public String getVarCharType(){ return getUseUnicodeEncodingScheme() ? "NVARCHAR" : "VARCHAR"; }
    public String getUuidType()   { return "UNIQUEIDENTIFIER"; }
    public String getDateType()   { return "DATE"; }
    public String getBooleanType() { return "BIT"; }
    // Timestamps are DATETIME columns, and millisecond timestamps are reported as unsupported.
    public String getTimestampType() { return "DATETIME"; }

    public boolean supportsBooleanType() { return true; }
    public boolean supportsMillisecondTimestamp() { return false; }
    // UTC is used only when utcTimestamp is chosen explicitly; dialectDefault gives local time.
    public boolean useUtcTimestamps() { return getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp); }
    // DATE is used only when the version ordinal is at least that of SQL Server 2008. Older
    // targets map dates to TIMESTAMP in getJdbcTypeDate.
    public boolean supportsDateType() { return getVersion().getOrdinal() >= BSqlServerVersion.SQL_SERVER_2008; }

    // Blobs and clobs go through the default translators, so the setters here are not expected to
    // be called; they throw.
    public String getBlobType() { return "IMAGE"; }
    public boolean usesDefaultBlobTranslator() { return true; }
    public void setBlobValue(RdbmsPreparedStatement ps, int index, byte[] data)
    {
      throw new UnsupportedOperationException();
    }

    public String getClobType() { return getUseUnicodeEncodingScheme() ? "NTEXT" : "TEXT"; }
    public boolean usesDefaultClobTranslator() { return true; }
    public void setClobValue(RdbmsPreparedStatement ps, int index, String data)
    {
      throw new UnsupportedOperationException();
    }

    // Action type 0 maps to NO ACTION and 1 maps to CASCADE. Any other value throws
    // IllegalStateException.
    public String getOnDelete(int actionType)
    {
      switch(actionType)
      {
        case 0: return "NO ACTION";
        case 1: return "CASCADE";
        default: throw new IllegalStateException();
      }
    }

    public boolean supportsDropColumn() { return true; }
    public boolean supportsRenameTable() { return false; }
    public boolean supportsClusteredIndex() { return true; }

    public int getJdbcTypeBlob() { return Types.BLOB; }
    public int getJdbcTypeBoolean() { return Types.BIT; }
    public int getJdbcTypeChar() { return Types.CHAR; }
    public int getJdbcTypeClob() { return Types.CLOB; }
    public int getJdbcTypeDouble() { return Types.DOUBLE; }
    public int getJdbcTypeFloat() { return Types.REAL; }
    public int getJdbcTypeInt() { return Types.INTEGER; }
    public int getJdbcTypeLong() { return Types.BIGINT; }
    public int getJdbcTypeTimestamp() { return Types.BIGINT; }
    public int getJdbcTypeUuid() { return Types.CHAR; }
    public int getJdbcTypeVarchar() { return Types.VARCHAR; }
    // This follows supportsDateType, so it changes with the version setting.
    public int getJdbcTypeDate() { return supportsDateType()? Types.DATE : Types.TIMESTAMP; }
  };

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerDatabase.class);
}
