package com.tridium.rdb.oracle;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.oracle.history.BOracleHistoryDeviceExt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.dbcp.DelegatingConnection;

/**
 * Provides RDBMS access to an Oracle Database.
 *
 */
public class BOracleDatabase
  extends BRdbms
{

///////////////////////////////////////////////////////////
// Properties
///////////////////////////////////////////////////////////

  /**
   * Port slot.
   */
  public static final Property port = newProperty(0, 1521, null);

  public int getPort() { return getInt(port); }

  public void setPort(int v) { setInt(port, v, null); }

  /**
   * The name of the service to connect to.
   */
  public static final Property serviceName =
    newProperty(0, "", null);

  public String getServiceName() { return getString(serviceName); }

  public void setServiceName(String v) { setString(serviceName, v, null); }

  ////////////////////////////////////////////////////////////////
// History extensions
////////////////////////////////////////////////////////////////

  /**
   * This property holds information on how the history extensions
   * should be aggregated.
   */
  public static final Property histories =
    newProperty(0, new BOracleHistoryDeviceExt(), null);

  /**
   * Get the histories property.
   * This property holds information on how the history extensions
   * should be aggregated.
   */
  public BOracleHistoryDeviceExt getHistories()
  {
    return (BOracleHistoryDeviceExt)get(histories);
  }

  /**
   * Set the histories property.
   * This property holds information on how the history extensions
   * should be aggregated.
   */
  public void setHistories(BOracleHistoryDeviceExt v)
  {
    set(histories, v, null);
  }

  ////////////////////////////////////////////////////////////////
  // Connection Pool extensions
  ////////////////////////////////////////////////////////////////

    /**
     * This property holds information on the connection pool settings.
     */
    public static final Property connectionPool =
      newProperty(4, new BOracleConnectionPool(), null);

    /**
     * Get the connectionPool property.
     * This property holds information on the connection pool settings.
     */
    public BOracleConnectionPool getConnectionPool()
    {
      return (BOracleConnectionPool) get(connectionPool);
    }

    /**
     * Set the connectionPool property.
     * This property holds information on the connection pool settings.
     */
    public void setConnectionPool(BOracleConnectionPool v)
    {
      set(connectionPool, v, null);
    }

///////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleDatabase.class);

///////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////

  public BOracleDatabase()
  {
  }

  public BOracleDatabase(BOrd address, int port, String serviceName)
  {
    setHostAddress(address);
    setPort(port);
    setServiceName(serviceName);
  }

  /**
   * Return the rdbOracle feature from the license.
   *
   * @return never null
   */
  @Override
  public final Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "rdbOracle");
  }

///////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////

  public Connection getConnection(String userName, BPassword password)
    throws SQLException
  {
    BStatus status = getStatus();
    if(status.isFault())
      return null;

    return getConnectionPool().getConnection(userName,
        AccessController.doPrivileged((PrivilegedAction<String>) password::getValue));
  }

  /**
   * Return the dialect used for this database.
   *
   * @return never null
   */
  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }

  private final RdbmsDialect DIALECT =
    new RdbmsDialect()
    {
      ////////////////////////////////////////////////////////////
      // General
      ////////////////////////////////////////////////////////////

      public String getValidationQuery()
      {
        return "select 1 from dual";
      }

      public void issueCheckpoint(Connection conn) throws SQLException
      {
        // no op
      }

      public boolean supportsBatchInsert()
      {
        return true;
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
        return 0;
      }

      ////////////////////////////////////////////////////////////
      // Identity/sequences
      ////////////////////////////////////////////////////////////

      public String getIdentityCreation()
      {
        throw new UnsupportedOperationException();
      }

      public String getIdentityLookup()
      {
        throw new UnsupportedOperationException();
      }

      private static final String SEQUENCE_SUFFIX = "SQ";
      private static final int MAX_SEQUENCE_LEN = 30;

      public String getSequenceName(String tableName)
      {
        return makeSuffixName(tableName, SEQUENCE_SUFFIX, MAX_SEQUENCE_LEN);
      }

      private String makeSuffixName(String tableName, String suffix, int max)
      {
        int tlen = tableName.length();
        int slen = suffix.length();

        if (tlen+slen <= max) return tableName+suffix;
        return tableName.substring(0, max-slen)+suffix;
      }

      public String getSequenceLookup(String tableName)
      {
        return "SELECT " + getSequenceName(tableName) + ".NEXTVAL FROM DUAL";
      }

      ////////////////////////////////////////////////////////////
      // Creating Tables
      ////////////////////////////////////////////////////////////

      public String getAlterColumn()
      {
        return "MODIFY";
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
        return "LENGTH";
      }

      ////////////////////////////////////////////////////////////
      // Naming
      ////////////////////////////////////////////////////////////

      public int getMaxTableName()       { return 30; }

      public int getMaxIndexName()       { return 30; }

      public int getMaxConstraintName()  { return 30; }

      public int getMaxColumnName()      { return 30; }

      /** Oracle uses 30 byte limit which for ASCII chars is a 30 character limit */
      public boolean allowsUnicodeNames() { return false; }

      public String getColumnIdentifier(String schemaName, String tableName, String columnName)
      {
        return schemaName != null && schemaName.length() > 0
          ? schemaName + "." + tableName + ".\"" + columnName + "\""
          : tableName + ".\"" + columnName + "\"";
      }

      public String getTableIdentifier(String schemaName, String tableName)
      {
        return schemaName != null && schemaName.length() > 0
          ? schemaName + "." + tableName
          : tableName;
      }

      public String getDropIndex(String tableName, String indexName)
      {
        return "DROP INDEX " + indexName;
      }

      public String getDropConstraint(String tableName, Constraint constraint)
      {
        return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraint.getName();
      }

      ////////////////////////////////////////////////////////////
      // SQL Types
      ////////////////////////////////////////////////////////////

      public String getIntType()       { return "INT"; }

      public String getLongType()      { return "INT"; }

      public String getFloatType()     { return "REAL"; }

      public String getDoubleType()    { return "FLOAT"; }

      public String getCharType()      { return BOracleDatabase.this.getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR"; }

      public String getVarCharType()   { return BOracleDatabase.this.getUseUnicodeEncodingScheme() ? "NVARCHAR2" : "VARCHAR2"; }

      public String getUuidType()      { return "RAW(16)"; }

      public String getTimestampType() { return "TIMESTAMP"; }

      public String getDateType() { return "DATE"; }

      public String getBooleanType()
      {
        throw new UnsupportedOperationException();
      }

      public boolean supportsBooleanType()
      {
        return false;
      }

      public boolean supportsDateType()
      {
        return true;
      }

      public boolean supportsMillisecondTimestamp()
      {
        return !BOracleDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.utcMillis);
      }

      public boolean useUtcTimestamps()
      {
        return BOracleDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp);
      }

      public String getBlobType()
      {
        return "BLOB";
      }

      public boolean usesDefaultBlobTranslator()
      {
        return false;
      }

      public void setBlobValue(RdbmsPreparedStatement rdbPrep, int index, byte[] bytes)
      {
        try
        {
          Connection conn      = rdbPrep.getConnection();
          PreparedStatement ps = rdbPrep.getStatement();

          if (conn instanceof DelegatingConnection)
            conn = ((DelegatingConnection)conn).getInnermostDelegate();

          BLOB blob = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);
          blob.open(BLOB.MODE_READWRITE);

          OutputStream out = blob.setBinaryStream(1L);
          out.write(bytes);
          out.flush();
          out.close();
          blob.close();

          ps.setBlob(index, blob);
        }
        catch (IOException e)
        {
          throw new BajaRuntimeException(e);
        }
        catch (SQLException e)
        {
          throw new BajaRuntimeException(e);
        }
      }

      public String getClobType()
      {
        return BOracleDatabase.this.getUseUnicodeEncodingScheme() ? "NCLOB" : "CLOB";
      }

      public boolean usesDefaultClobTranslator()
      {
        return false;
      }

      public void setClobValue(RdbmsPreparedStatement rdbPrep, int index, String str)
      {
        try
        {
          Connection conn      = rdbPrep.getConnection();
          PreparedStatement ps = rdbPrep.getStatement();

          if (conn instanceof DelegatingConnection)
            conn = ((DelegatingConnection)conn).getInnermostDelegate();

          CLOB clob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
          clob.open(CLOB.MODE_READWRITE);

          Writer writer = clob.setCharacterStream(0L);
          writer.write(str.toCharArray());
          writer.flush();
          writer.close();
          clob.close();

          ps.setClob(index, clob);
        }
        catch (IOException e)
        {
          throw new BajaRuntimeException(e);
        }
        catch (SQLException e)
        {
          throw new BajaRuntimeException(e);
        }
      }

      ////////////////////////////////////////////////////////////
      // SysEncoder
      ////////////////////////////////////////////////////////////

      public AesSysKeyEncoder getSysEncoder()
      {
        return BOracleDatabase.this.getEncoder();
      }

      ////////////////////////////////////////////////////////////
      // Miscellaneous
      ////////////////////////////////////////////////////////////

      public String getOnDelete(int onDelete)
      {
        switch (onDelete) 
        {
          case 0: return "SET NULL";
          case 1: return "CASCADE";
        }
        throw new IllegalStateException();
      }

      ////////////////////////////////////////////////////////////
      // Features
      ////////////////////////////////////////////////////////////

      public boolean supportsDropColumn()      { return true;  }

      public boolean supportsRenameTable()     { return false; } 

      public boolean supportsClusteredIndex()  { return false; }

      ////////////////////////////////////////////////////////////
      // JDBC Types
      ////////////////////////////////////////////////////////////

      public int getJdbcTypeBlob()    { return Types.BLOB; }

      public int getJdbcTypeBoolean() { return Types.CHAR; }

      public int getJdbcTypeChar()    { return Types.CHAR; }

      public int getJdbcTypeClob()    { return Types.CLOB; }

      public int getJdbcTypeDouble()  { return Types.NUMERIC; }

      public int getJdbcTypeFloat()   { return Types.NUMERIC; }

      public int getJdbcTypeInt()     { return Types.NUMERIC; }

      public int getJdbcTypeLong()    { return Types.NUMERIC; }

      public int getJdbcTypeTimestamp() { return Types.TIMESTAMP; }

      public int getJdbcTypeUuid()      { return Types.VARBINARY; }

      public int getJdbcTypeVarchar()   { return Types.VARCHAR; }

      public int getJdbcTypeDate()      { return Types.DATE; }
    };

}
