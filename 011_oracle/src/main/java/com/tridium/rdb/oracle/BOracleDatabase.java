/*
 * Oracle database component with properties for port, service name, a history extension and a
 * hidden connection pool. getConnection returns null while the component is in fault and otherwise
 * asks the pool for a connection, reading the password inside a privileged action. The
 * per-instance dialect answers the SQL layer's questions: column type names, identifier formats,
 * 30-character name limits and sequence naming. It also binds byte and string values through
 * temporary Oracle LOBs created on the driver's own connection. Its encoder, Unicode and timestamp
 * answers read this database's current settings on each call.
 */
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
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.dbcp.DelegatingConnection;

/** 
 * BOracleDatabase is an implementation of a BRdbms.
 * 
 */
public class BOracleDatabase extends BRdbms
{

  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }
  /** Slot for the {@code port} property. */
  public static final Property port =
    newProperty(0, 1521, null);

  public String getServiceName() { return getString(serviceName); }
  public void setServiceName(String v) { setString(serviceName, v, null); }
  /** Slot for the {@code serviceName} property. */
  public static final Property serviceName =
    newProperty(0, "", null);

  public BOracleHistoryDeviceExt getHistories() { return (BOracleHistoryDeviceExt)get(histories); }
  public void setHistories(BOracleHistoryDeviceExt v) { set(histories, v, null); }
  /** Slot for the {@code histories} property. */
  public static final Property histories =
    newProperty(0, new BOracleHistoryDeviceExt(), null);

  public BOracleConnectionPool getConnectionPool() { return (BOracleConnectionPool)get(connectionPool); }
  public void setConnectionPool(BOracleConnectionPool v) { set(connectionPool, v, null); }
  /** Slot for the {@code connectionPool} property. */
  public static final Property connectionPool =
    newProperty(Flags.HIDDEN, new BOracleConnectionPool(), null);

  /** Type for this database. */
  public static final Type TYPE = Sys.loadType(BOracleDatabase.class);

  @Override
  public Type getType() { return TYPE; }

  public BOracleDatabase()
  {
  }

  /**
   * Used when a database is created from an oracle ORD; the sid becomes the service name.
   */
  public BOracleDatabase(BOrd ord, int port, String sid)
  {
    setHostAddress(ord);
    setPort(port);
    setServiceName(sid);
  }

  public final Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "rdbOracle");
  }

  /**
   * Gets component's AES encoder.
   */
  public AesSysKeyEncoder getEncoder()
  {
    return getRdbSecuritySettings().getEncoder();
  }

  /**
   * Gets the connection to the rdbms.
   */
  public Connection getConnection(String user, BPassword pword)
    throws SQLException
  {
    // Returns null instead of throwing when the component is in fault, so callers must check the
    // result.
    if (this.getStatus().isFault())
    {
      return null;
    }

    return getConnectionPool().getConnection(user,
        AccessController.doPrivileged((PrivilegedAction<String>) pword::getValue));
  }

  public RdbmsContext getRdbmsContext()
  {
    return DIALECT;
  }

  /**
   * Built once per database instance, so its methods can read this database's settings through
   * BOracleDatabase.this.
   */
  private final RdbmsDialect DIALECT =
    new RdbmsDialect()
    {
      public String getValidationQuery()
      {
        return "select 1 from dual";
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

      // Both identity methods throw on every call; this dialect supplies keys through
      // getSequenceName and getSequenceLookup.
      public String getIdentityCreation()
      {
        // not supported
        throw new UnsupportedOperationException();
      }

      public String getIdentityLookup()
      {
        // not supported
        throw new UnsupportedOperationException();
      }

      public AesSysKeyEncoder getAesEncoder()
      {
        return BOracleDatabase.this.getEncoder();
      }

      public AesSysKeyEncoder getSysEncoder()
      {
        return BOracleDatabase.this.getEncoder();
      }

      private static final String SEQUENCE_SUFFIX = "SQ";
      // Matches the 30-character limits reported for table, index, constraint and column names.
      private static final int MAX_SEQUENCE_LEN = 30;

      public String getSequenceName(String tableName)
      {
        return makeSuffixName(tableName, SEQUENCE_SUFFIX, MAX_SEQUENCE_LEN);
      }

      public String getSequenceLookup(String seqName)
      {
        // The argument goes through getSequenceName, so callers pass the table name: HISTORY gives
        // SELECT HISTORYSQ.NEXTVAL FROM DUAL.
        return "SELECT " + getSequenceName(seqName) + ".NEXTVAL FROM DUAL";
      }

      // Appends the suffix, cutting the name so the result fits maxLen. With maxLen 30 and suffix
      // SQ, a 30-character name keeps its first 28 characters and ends in SQ, so names that share
      // their first 28 characters give the same result.
      private String makeSuffixName(String str, String suffix, int maxLen)
      {
        int length = str.length();
        int suffixLength = suffix.length();
        if (length + suffixLength <= maxLen)
        {
          return str + suffix;
        }

        return str.substring(0, maxLen - suffixLength) + suffix;
      }

      // No checkpoint statement is issued for Oracle.
      public void issueCheckpoint(Connection conn)
        throws SQLException
      {
      }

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

      public int getMaxTableName()
      {
        return 30;
      }

      public int getMaxIndexName()
      {
        return 30;
      }

      public int getMaxConstraintName()
      {
        return 30;
      }

      public int getMaxColumnName()
      {
        return 30;
      }

      public boolean allowsUnicodeNames()
      {
        return false;
      }

      // Only the column is double-quoted, which makes it case-sensitive in Oracle. Schema S, table
      // T and column value give S.T."value"; an empty or null schema gives T."value".
      public String getColumnIdentifier(String schemaName, String tableName, String columnName)
      {
        if (schemaName != null && schemaName.length() > 0)
        {
          return schemaName + "." + tableName + "." + "\"" + columnName + "\"";
        }

        return tableName + "." + "\"" + columnName + "\"";
      }

      public String getTableIdentifier(String schemaName, String tableName)
      {
        if (schemaName != null && schemaName.length() > 0)
        {
          return schemaName + "." + tableName;
        }
        else
        {
          return tableName;
        }
      }

      public String getDropIndex(String tableName, String indexName)
      {
        // tableName is ignored because Oracle's DROP INDEX names the index alone.
        return "DROP INDEX " + indexName;
      }

      public String getDropConstraint(String tableName, Constraint constraint)
      {
        return "ALTER TABLE " + tableName + " " + "DROP CONSTRAINT " + constraint.getName();
      }

      public String getIntType()
      {
        return "INT";
      }

      // Long maps to INT like int; Oracle treats INT as NUMBER(38), which holds the full long
      // range.
      public String getLongType()
      {
        return "INT";
      }

      public String getFloatType()
      {
        return "REAL";
      }

      public String getDoubleType()
      {
        return "FLOAT";
      }

      public String getCharType()
      {
        // The Unicode encoding setting chooses the national character types here, in
        // getVarCharType and in getClobType.
        return getUseUnicodeEncodingScheme() ? "NCHAR" : "CHAR";
      }

      public String getVarCharType()
      {
        return getUseUnicodeEncodingScheme() ? "NVARCHAR2" : "VARCHAR2";
      }

      public String getUuidType()
      {
        return "RAW(16)";
      }

      public String getTimestampType()
      {
        return "TIMESTAMP";
      }

      public String getDateType()
      {
        return "DATE";
      }

      public String getBooleanType()
      {
        throw new UnsupportedOperationException();
      }

      // No native boolean column: getBooleanType throws, and getJdbcTypeBoolean binds booleans as
      // CHAR.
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
        // Millisecond timestamps are reported for every storage choice except utcMillis.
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

      // Unwraps DBCP's delegating connection, because the driver's BLOB.createTemporary needs the
      // driver connection. It writes the bytes into a session-duration temporary BLOB, binds it at
      // index on the underlying statement and registers it with ps through freeOnClose. IO and SQL
      // failures are rethrown as BajaRuntimeException.
      public void setBlobValue(RdbmsPreparedStatement ps, int index, byte[] val)
      {
        try
        {
          Connection conn = ps.getConnection();
          PreparedStatement oraPs = ps.getStatement();

          if (conn instanceof DelegatingConnection)
          {
            conn = ((DelegatingConnection)conn).getInnermostDelegate();
          }
          BLOB blob = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);
          blob.open(BLOB.MODE_READWRITE);
          OutputStream out = blob.getBinaryOutputStream();
          out.write(val);
          out.flush();
          out.close();
          blob.close();
          oraPs.setBlob(index, blob);
          ps.freeOnClose(blob);
        }
        catch (IOException ex)
        {
          throw new BajaRuntimeException(ex);
        }
        catch (SQLException ex)
        {
          throw new BajaRuntimeException(ex);
        }
      }

      public String getClobType()
      {
        return getUseUnicodeEncodingScheme() ? "NCLOB" : "CLOB";
      }

      public boolean usesDefaultClobTranslator()
      {
        return false;
      }

      // Works like setBlobValue, but writes the string's characters through the CLOB's character
      // stream into a session-duration temporary CLOB.
      public void setClobValue(RdbmsPreparedStatement ps, int index, String val)
      {
        try
        {
          Connection conn = ps.getConnection();
          PreparedStatement oraPs = ps.getStatement();

          if (conn instanceof DelegatingConnection)
          {
            conn = ((DelegatingConnection)conn).getInnermostDelegate();
          }
          CLOB clob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
          clob.open(CLOB.MODE_READWRITE);
          Writer out = clob.getCharacterOutputStream();
          out.write(val.toCharArray());
          out.flush();
          out.close();
          clob.close();
          oraPs.setClob(index, clob);
          ps.freeOnClose(clob);
        }
        catch (IOException ex)
        {
          throw new BajaRuntimeException(ex);
        }
        catch (SQLException ex)
        {
          throw new BajaRuntimeException(ex);
        }
      }

      public String getOnDelete(int onDelete)
      {
        // 0 gives SET NULL and 1 gives CASCADE; any other code reaches the IllegalStateException
        // below.
        switch (onDelete)
        {
          case 0:
            return "SET NULL";
          case 1:
            return "CASCADE";
        }

        throw new IllegalStateException();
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
        return false;
      }

      public int getJdbcTypeBlob()
      {
        return Types.BLOB;
      }

      public int getJdbcTypeBoolean()
      {
        return Types.CHAR;
      }

      public int getJdbcTypeChar()
      {
        return Types.CHAR;
      }

      public int getJdbcTypeClob()
      {
        return Types.CLOB;
      }

      // Double, float, int and long are all bound as NUMERIC, since their columns are Oracle
      // numbers.
      public int getJdbcTypeDouble()
      {
        return Types.NUMERIC;
      }

      public int getJdbcTypeFloat()
      {
        return Types.NUMERIC;
      }

      public int getJdbcTypeInt()
      {
        return Types.NUMERIC;
      }

      public int getJdbcTypeLong()
      {
        return Types.NUMERIC;
      }

      public int getJdbcTypeTimestamp()
      {
        return Types.TIMESTAMP;
      }

      // UUID columns are RAW(16), so they are bound as VARBINARY.
      public int getJdbcTypeUuid()
      {
        return Types.VARBINARY;
      }

      public int getJdbcTypeVarchar()
      {
        return Types.VARCHAR;
      }

      public int getJdbcTypeDate()
      {
        return Types.DATE;
      }
    };

}
