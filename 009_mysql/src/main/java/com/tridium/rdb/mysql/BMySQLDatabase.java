/*
 * Connects to a MySQL server and describes MySQL's SQL rules to the rdb framework. Properties hold
 * the database name, the port (default 3306), extra connection properties, a hidden connection
 * pool and a history extension; the pool reads hostname, port, database name, extra properties and
 * the unicode and encryption flags to build its JDBC URL. getConnection returns null while the
 * status is fault; otherwise it asks the pool for a connection. getRdbmsContext returns the
 * per-instance dialect, which supplies type names, identifier syntax, name limits and DDL
 * fragments, and reads the unicode flag at each call, so a configuration change applies to SQL
 * generated afterwards.
 */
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
import javax.baja.rdb.ddl.BOnDelete;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.security.BPassword;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 ** BMySQLDatabase is the wrapper for a MySQL database.
 */
public class BMySQLDatabase extends BRdbms
{

////////////////////////////////////////////////////////////////
// Property accessors
////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // Property "timestampStorage"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code timestampStorage} property.
   * @see #getTimestampStorage
   * @see #setTimestampStorage
   */
  public static final Property timestampStorage = newProperty(Flags.READONLY | Flags.HIDDEN, BRdbmsTimestampStorage.dialectDefault, null);

  /**
   * Get the {@code timestampStorage} property.
   * @see #timestampStorage
   */
  public BRdbmsTimestampStorage getTimestampStorage() { return (BRdbmsTimestampStorage)get(timestampStorage); }

  /**
   * Set the {@code timestampStorage} property.
   * @see #timestampStorage
   */
  public void setTimestampStorage(BRdbmsTimestampStorage v) { set(timestampStorage, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "databaseName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code databaseName} property.
   * @see #getDatabaseName
   * @see #setDatabaseName
   */
  public static final Property databaseName = newProperty(0, "", null);

  /**
   * Get the {@code databaseName} property.
   * @see #databaseName
   */
  public String getDatabaseName() { return getString(databaseName); }

  /**
   * Set the {@code databaseName} property.
   * @see #databaseName
   */
  public void setDatabaseName(String v) { setString(databaseName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "port"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code port} property.
   * @see #getPort
   * @see #setPort
   */
  public static final Property port = newProperty(0, 3306, null);

  /**
   * Get the {@code port} property.
   * @see #port
   */
  public int getPort() { return getInt(port); }

  /**
   * Set the {@code port} property.
   * @see #port
   */
  public void setPort(int v) { setInt(port, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "histories"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code histories} property.
   * @see #getHistories
   * @see #setHistories
   */
  public static final Property histories = newProperty(0, new BMySQLHistoryDeviceExt(), null);

  /**
   * Get the {@code histories} property.
   * @see #histories
   */
  public BMySQLHistoryDeviceExt getHistories() { return (BMySQLHistoryDeviceExt)get(histories); }

  /**
   * Set the {@code histories} property.
   * @see #histories
   */
  public void setHistories(BMySQLHistoryDeviceExt v) { set(histories, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "connectionPool"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code connectionPool} property.
   * @see #getConnectionPool
   * @see #setConnectionPool
   */
  public static final Property connectionPool = newProperty(Flags.HIDDEN, new BMySQLConnectionPool(), null);

  /**
   * Get the {@code connectionPool} property.
   * @see #connectionPool
   */
  public BMySQLConnectionPool getConnectionPool() { return (BMySQLConnectionPool)get(connectionPool); }

  /**
   * Set the {@code connectionPool} property.
   * @see #connectionPool
   */
  public void setConnectionPool(BMySQLConnectionPool v) { set(connectionPool, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "extraConnectionProperties"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code extraConnectionProperties} property.
   * @see #getExtraConnectionProperties
   * @see #setExtraConnectionProperties
   */
  public static final Property extraConnectionProperties = newProperty(0, "", null);

  /**
   * Get the {@code extraConnectionProperties} property.
   * @see #extraConnectionProperties
   */
  public String getExtraConnectionProperties() { return getString(extraConnectionProperties); }

  /**
   * Set the {@code extraConnectionProperties} property.
   * @see #extraConnectionProperties
   */
  public void setExtraConnectionProperties(String v) { setString(extraConnectionProperties, v, null); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BMySQLDatabase.class);

  public BMySQLDatabase() {}

  /**
   * Constructor with a BOrd to the hostname, and MySQL port number.
   */
  public BMySQLDatabase(BOrd hostName, int port)
  {
    // BMySQLScheme.newDatabase calls this with an ord of the form "ip:" plus the host and the port
    // taken from the parsed query, so a database made from a scheme URL starts with these two
    // values set.
    setHostAddress(hostName);
    setPort(port);
  }

  public final Feature getLicenseFeature()
  {
    // The feature is fetched from the system license manager at each call; the method is final, so
    // subclasses keep the same license check.
    return Sys.getLicenseManager().getFeature("tridium", "rdbMySQL");
  }

  /**
   * Obtain a database connection.
   */
  public Connection getConnection(String username, BPassword password)
    throws SQLException
  {
    // A faulted database yields null rather than an exception, so callers must check for null
    // before using the result.
    if (this.getStatus().isFault())
      return null;
    else
    {
      // The plain password string is read inside doPrivileged, so the read runs with this code's
      // permissions even when the caller's are narrower; the pool then builds or rebuilds its data
      // source for this username and password.
      return getConnectionPool().getConnection(username,
        AccessController.doPrivileged((PrivilegedAction<String>)password::getValue));
    }
  }

  public AesSysKeyEncoder getEncoder()
  {
    // Both dialect encoder methods lead back here, so the dialect and the database share the
    // encoder from the security settings.
    return getRdbSecuritySettings().getEncoder();
  }

  public RdbmsContext getRdbmsContext()
  {
    // DIALECT is an instance field, not a static one, so its unicode-dependent answers always
    // reflect this database's own settings.
    return DIALECT;
  }

  /**
   * Inner RdbmsDialect implementation, providing MySQL specifics.
   */
  private final RdbmsDialect DIALECT =
    new RdbmsDialect()
    {
      ///////////////////////////////////////////////////////////////
      // Pool
      ///////////////////////////////////////////////////////////////

      /**
       * Return "select 1;"
       */
      public String getValidationQuery()
      {
        // The pool can run this cheap statement to check that a connection is still alive.
        return "select 1;";
      }

      // All three batch flags are true, so inserts, updates and deletes may be sent as JDBC
      // batches.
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

      /**
       * Checkpoint not implemented by MySQL, do nothing
       */
      public void issueCheckpoint(Connection connection) throws SQLException
      {
      }

      ///////////////////////////////////////////////////////////////
      // SQL generation methods
      ///////////////////////////////////////////////////////////////

      public int getInsertionMode()
      {
        return 1;
      }

      public String getIdentityCreation()
      {
        // Identity columns are declared with AUTO_INCREMENT; the identity and sequence lookups
        // below throw, so callers must not depend on them with this dialect.
        return "AUTO_INCREMENT";
      }

      public String getIdentityLookup()
      {
        // Any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
      }

      public String getSequenceName(String table)
      {
        // MySQL has no sequences here; both sequence methods throw UnsupportedOperationException.
        throw new UnsupportedOperationException();
      }

      public String getSequenceLookup(String table)
      {
        throw new UnsupportedOperationException();
      }

      public String getAlterColumn()
      {
        // Column changes are written as ALTER TABLE ... MODIFY.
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
        // CHAR_LENGTH counts characters, not bytes, so length checks stay correct for multi-byte
        // UTF-8 text.
        return "CHAR_LENGTH";
      }

      public AesSysKeyEncoder getAesEncoder()
      {
        return BMySQLDatabase.this.getEncoder();
      }

      public AesSysKeyEncoder getSysEncoder() { return getEncoder(); }

      /**
       * MySQL maximum table name is 64 characters
       */
      public int getMaxTableName()
      {
        // The four name limits are each 64 characters; longer generated names must be shortened
        // before use.
        return 64;
      }

      /**
       * MySQL maximum index name is 64 characters
       */
      public int getMaxIndexName()
      {
        return 64;
      }

      /**
       * MySQL maximum constraint name is 64 characters
       */
      public int getMaxConstraintName()
      {
        return 64;
      }

      /**
       * MySQL maximum column name is 64 characters
       */
      public int getMaxColumnName()
      {
        return 64;
      }

      public boolean allowsUnicodeNames()
      {
        return true;
      }

      public String getColumnIdentifier(String schema, String table, String column)
      {
        String identifier;
        if ((schema != null) && (schema.length()>0))
        {
          // Only the column is back-quoted. For example, schema "hist", table "t1" and column
          // "value" give hist.t1.`value`; a null or empty schema gives t1.`value`. Schema and
          // table names are passed through unquoted.
          identifier = schema + "." + table + ".`" + column + "`";
        }
        else
        {
          identifier = table + ".`" + column + "`" ;
        }
        return identifier;
      }

      public String getTableIdentifier(String schema, String table)
      {
        String identifier;
        if ((schema != null) && (schema.length()>0))
        {
          // Same rule as column identifiers, but nothing is quoted: "hist" and "t1" give hist.t1,
          // a null or empty schema gives t1.
          identifier = schema + "." + table;
        }
        else
        {
          identifier = table;
        }
        return identifier;
      }

      public String getDropIndex(String table, String index)
      {
        // MySQL drops an index through ALTER TABLE, so the table name is required here.
        return "ALTER TABLE " + table + " DROP INDEX " + index;
      }

      public String getDropConstraint(String table, Constraint constraint)
      {
        String cType = "CONSTRAINT";
        // The keyword depends on the constraint kind; any kind other than primary or foreign key
        // falls back to CONSTRAINT followed by its name.
        if (constraint.getConstraintType() == Constraint.PRIMARY_KEY)
        {
          cType = "PRIMARY KEY";
        }
        else if (constraint.getConstraintType() == Constraint.FOREIGN_KEY)
        {
          cType = "FOREIGN KEY";
        }
        // Traced for a foreign key fk1 on table t, this gives "ALTER TABLE t DROP  FOREIGN KEY
        // fk1"; for a primary key it gives "ALTER TABLE t DROP  PRIMARY KEY " with no name. The
        // doubled space comes from the separate " " pieces and is accepted by SQL.
        return    "ALTER TABLE " + table +
                " " +
                "DROP " +
                " " +
                cType +
                " " +
                (constraint.getConstraintType() == Constraint.PRIMARY_KEY ? "" : constraint.getName()); // DROP PRIMARY KEY takes no name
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
        return "FLOAT";
      }

      public String getDoubleType()
      {
        return "DOUBLE";
      }

      public String getCharType()
      {
        // With the unicode flag set, fixed-length text uses NCHAR, otherwise CHAR; getVarCharType
        // follows the same rule with NVARCHAR and VARCHAR.
        if (BMySQLDatabase.this.getUseUnicodeEncodingScheme())
          return "NCHAR";
        else
          return "CHAR";
      }

      public String getVarCharType()
      {
        if (BMySQLDatabase.this.getUseUnicodeEncodingScheme())
          return "NVARCHAR";
        else
          return "VARCHAR";
      }

      public String getUuidType()
      {
        // UUIDs are stored as 16 raw bytes, matching the JDBC BINARY type from getJdbcTypeUuid.
        return "BINARY(16)";
      }

      public String getDateType()
      {
        return "DATE";
      }

      public String getBooleanType()
      {
        // Booleans are stored as TINYINT, and getJdbcTypeBoolean reports TINYINT to match.
        return "TINYINT";
      }

      public String getTimestampType()
      {
        // There is no native timestamp column type; getJdbcTypeTimestamp reports BIGINT and
        // millisecond timestamps are marked unsupported.
        throw new UnsupportedOperationException();
      }

      public boolean supportsBooleanType()
      {
        return true;
      }

      public boolean supportsDateType()
      {
        return true;
      }

      public boolean supportsMillisecondTimestamp()
      {
        return false;
      }

      public boolean useUtcTimestamps()
      {
        return false;
      }

      ///////////////////////////////////////////////////////////////
      // Blob and Clob
      ///////////////////////////////////////////////////////////////

      public String getBlobType()
      {
        // Binary values go into MEDIUMBLOB columns; setBlobValue throws, which is paired with
        // usesDefaultBlobTranslator returning true.
        return "MEDIUMBLOB";
      }

      public boolean usesDefaultBlobTranslator()
      {
        return true;
      }

      public void setBlobValue(RdbmsPreparedStatement stat, int parameterIndex, byte[] val)
      {
        throw new UnsupportedOperationException();
      }

      public String getClobType()
      {
        // In unicode mode, clob columns get an explicit utf8 character set and collation, so text
        // stored in them follows the same encoding as the NCHAR and NVARCHAR columns.
        if (!BMySQLDatabase.this.getUseUnicodeEncodingScheme())
          return "TEXT";
        else
          return "TEXT CHARACTER SET utf8 COLLATE utf8_unicode_ci";
      }

      public boolean usesDefaultClobTranslator()
      {
        return true;
      }

      public void setClobValue(RdbmsPreparedStatement stat, int parameterIndex, String val)
      {
        throw new UnsupportedOperationException();
      }

      ///////////////////////////////////////////////////////////////

      public String getOnDelete(int onDelete)
      {
        // Only CASCADE and NO ACTION are mapped; any other BOnDelete value throws
        // IllegalStateException instead of producing SQL.
        switch(onDelete)
        {
          case BOnDelete.CASCADE:
            return "CASCADE";
          case BOnDelete.NO_ACTION:
            return "NO ACTION";
          default:
            throw new IllegalStateException();
        }
      }

      /**
       * MySQL should be able to handle dropping columns in most cases.
       */
      public boolean supportsDropColumn()
      {
        return true;
      }

      /**
       * Table renames are reported as unsupported.
       */
      public boolean supportsRenameTable()
      {
        return false;
      }

      /**
       * MySQL doesn't support clustered indices.
       */
      public boolean supportsClusteredIndex()
      {
        return false;
      }

      public int getJdbcTypeBlob()
      {
        return Types.LONGVARBINARY;
      }

      public int getJdbcTypeBoolean()
      {
        return Types.TINYINT;
      }

      public int getJdbcTypeChar()
      {
        return Types.CHAR;
      }

      public int getJdbcTypeClob()
      {
        return Types.LONGVARCHAR;
      }

      public int getJdbcTypeDouble()
      {
        return Types.DOUBLE;
      }

      public int getJdbcTypeFloat()
      {
        // JDBC REAL is single precision, matching the FLOAT column type from getFloatType.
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
        // Timestamps are sent as BIGINT numbers, matching the missing timestamp column type above.
        return Types.BIGINT;
      }

      public int getJdbcTypeUuid()
      {
        return Types.BINARY;
      }

      public int getJdbcTypeVarchar()
      {
        return Types.VARCHAR;
      }

      public int getJdbcTypeDate()
      {
        return Types.DATE;
      }
    }; // dialect
}
