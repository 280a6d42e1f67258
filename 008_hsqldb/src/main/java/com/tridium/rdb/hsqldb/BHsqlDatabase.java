/*
 * Opens and manages an embedded HSQLDB database stored as files under a configurable station
 * directory, and supplies the SQL dialect the generic RDBMS layer uses to build statements for it.
 * A connection request checks the database name, then runs a one-time upgrade check. If an
 * existing database predates 2.0, that check rewrites its .properties and .script files. The
 * request then resolves the base directory to a local path, builds a file URL and opens an HSQLDB
 * JDBC connection, wrapped in HsqlConnection. The anonymous dialect reads the defrag size, Unicode
 * flag and timestamp storage from the enclosing component on every call, so property changes take
 * effect without rebuilding it.
 */
package com.tridium.rdb.hsqldb;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.FilePath;
import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.TextUtil;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.BOnDelete;
import javax.baja.rdb.ddl.Constraint;
import javax.baja.security.BPassword;
import javax.baja.sys.BFacets;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

import org.hsqldb.DatabaseURL;
import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.persist.HsqlProperties;

public class BHsqlDatabase extends BRdbms
{


  /**
   * Hidden, read-only and defaulting to BOrd.NULL; the file URL built in getConnection contains no
   * host part.
   */
  public static final Property hostAddress = newProperty(Flags.READONLY | Flags.HIDDEN, BOrd.NULL, null);


  /**
   * The facet limits the target to directories. getConnection passes this ord to makeDir and then
   * casts the resulting store to BLocalFileStore, so the ord must resolve to a local file store or
   * the connection attempt fails.
   */
  public static final Property baseDirectory = newProperty(0, BOrd.make("file:^^hsqldb"),
    BFacets.make("targetType", "baja:IDirectory"));


  public BOrd getBaseDirectory() { return (BOrd)get(baseDirectory); }
  public void setBaseDirectory(BOrd v) {set(baseDirectory, v, null); }



  /**
   * Defaults to empty, which getConnection rejects. The same name is the base of the database's
   * files: for a name "hist", the upgrade check looks for hist.properties and hist.script in the
   * base directory.
   */
  public static final Property databaseName = newProperty(0,
                                                          "", null);

  public String getDatabaseName() { return getString(databaseName); }
  public void setDatabaseName(String v) { setString(databaseName, v, null); }


  public static final Property password = newProperty(0, BPassword.make("niagara"), null);

  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }

  /**
   * Hidden setting passed verbatim to SET FILES DEFRAG each time the dialect's issueCheckpoint
   * runs; with the default the statement is "SET FILES DEFRAG 2".
   */
  public static final Property checkpointDefragSize = newProperty(Flags.HIDDEN, 2,
                                                                  null);


  public int getCheckpointDefragSize() { return getInt(checkpointDefragSize); }
  public void setCheckpointDefragSize(int v) { setInt(checkpointDefragSize, v, null); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BHsqlDatabase.class);

  /**
   * Sends SHUTDOWN over a connection from the inherited no-argument getConnection so HSQLDB closes
   * its files when the component stops; any failure, including a refused connection, is rethrown
   * as a BajaRuntimeException.
   */
  public void stopped() throws Exception
  {
    try
    {
      getConnection().createStatement().execute("SHUTDOWN");
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
  }


  /**
   * The RDBMS layer checks this feature; the two string keys name the vendor and the HSQLDB
   * feature.
   */
  public final Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "rdbHsqlDb");
  }


  /**
   * Opens a new connection each call; the upgrade check runs before the base directory is resolved
   * or created, so on a first run with no files it finds nothing and returns true.
   */
  public Connection getConnection(String userName, BPassword password)
    throws SQLException
  {
    // Rejected before any file is touched; this surfaces as a runtime exception, not as the
    // declared SQLException.
    if (getDatabaseName().length() == 0)
    {
      throw new BajaRuntimeException("Database Name cannot be empty");
    }

    try
    {
// fix for HSQL 1.8 to 2.0 upgrade
      boolean firstCheck = checkForHsql_1_8_to_2_0_Upgrade();

      // Only the first path of the parsed ord is used. makeDir runs in a privileged block because
      // the caller's permissions may not cover the file system.
      FilePath path = (FilePath) getBaseDirectory().parse()[0];
      BDirectory dir = AccessController.doPrivileged((PrivilegedExceptionAction<BDirectory>) () -> BFileSystem.INSTANCE.makeDir(path));
      final String home = ((BLocalFileStore) dir.getStore()).getLocalFile().getAbsolutePath();
      // For a base directory at /opt/st/hsqldb and name "hist" this yields
      // jdbc:hsqldb:file:/opt/st/hsqldb/hist, so HSQLDB reads and writes the hist.* files there.
      final String url = "jdbc:hsqldb:file:" + home + File.separator + getDatabaseName();

      Properties info = new Properties();

      // firstCheck is true only on the first connection of this instance, so the HSQLDB file
      // settings from addProps are sent once; later connections go to an already open database.
      if (firstCheck)
      {
        addProps(info);
      }

      info.put("user", userName);
      // The clear-text password value is read inside a privileged block and passed only in the
      // connection properties.
      info.put("password", AccessController.doPrivileged((PrivilegedAction<String>) password::getValue));

      // DatabaseURL.parseURL turns the file URL into HsqlProperties; user, password and any
      // addProps settings are then merged in before the connection is created.
      HsqlProperties hprops = AccessController.doPrivileged((PrivilegedExceptionAction<HsqlProperties>) () -> DatabaseURL.parseURL(url, true, true));
      hprops.addProperties(info);

      // The JDBCConnection is built directly from the properties rather than through
      // DriverManager, then wrapped so callers receive an HsqlConnection.
      final Connection conn = AccessController.doPrivileged((PrivilegedExceptionAction<JDBCConnection>) () -> new JDBCConnection(hprops));

      return new HsqlConnection(conn);
    }
    catch (Exception e)
    {
      // Every failure, including SQL errors from HSQLDB, is wrapped in BajaRuntimeException, so
      // callers never see a checked SQLException from this method.
      throw new BajaRuntimeException(e);
    }

  }

  /**
   * Shared by both paths. getConnection sends these settings on first open, and the upgrade writes
   * them into an old database's .properties file: property checking on, data logging off, cached
   * tables by default, application log level 0 and no lock file.
   */
  public static void addProps(Properties info)
  {
    info.put("check_props", "true");
    info.put("hsqldb.log_data", "false");
    info.put("hsqldb.default_table_type", "cached");
    info.put("hsqldb.applog", "0");

    info.put("hsqldb.lock_file", "false");
  }

// fix for HSQL 1.8 to 2.0 upgrade
  private Properties oldPropertiesFile;
  /**
   * Synchronized, and the flag is set before any file work, so the check runs at most once per
   * instance even if it throws; later calls return false. The first call returns true whether the
   * database is missing, already 2.0 or newer, or just upgraded, and propagates read or write
   * failures.
   */
  private synchronized boolean checkForHsql_1_8_to_2_0_Upgrade() throws Exception
  {
    if (checkedForHsql_1_8_to_2_0_Upgrade)
    {
      return false;
    }

      checkedForHsql_1_8_to_2_0_Upgrade = true;

    // If getBaseDirectory DNE, then this check CANNOT find a properties file!!
    BIFile propsFile = null;
    try
    {
      // The ord lookup throws when the .properties file does not exist, which is taken to mean
      // there is no old database to upgrade.
      propsFile = (BIFile)BOrd.make(getBaseDirectory() + "/" + getDatabaseName() + ".properties").get();
    }
    catch (Exception e)
    {
      return true; // if hsql database DNE, then it won't get upgraded
    }

    Properties props = new Properties();
    try (InputStream in = propsFile.getInputStream())
    {
      props.load(in);
    }

    String versionProp = props.getProperty("version");
    Version version = new Version(versionProp);

    Version version20 = new Version("2.0");
    // Only versions below 2.0 are rewritten; for example "1.8.0" compares lower than "2.0" and is
    // upgraded, while "2.0" itself is left alone.
    if (version.compareTo(version20) < 0)
    {
      Log.getLog("rdb").message("Upgrading HSQL Database from " + version + " to 2.X");
      String stringModified = props.getProperty("modified");
      // A "modified" value of "yes" means the files were copied while the old database was open;
      // the upgrade still proceeds, only a warning is logged.
      if (stringModified != null && stringModified.equals("yes"))
      {
        String warningText = "***This HSQL " + version +" Database was being modified while the HSQL backup occured; if you plan on safely upgrading a backup of a Hsql 1.8 database to HSQL 2.X, you may need to shutdown the station using Hsql 1.8 before backing it up.";

        Log.getLog("rdb").warning(warningText);
      }

      // The properties file is rewritten before the script. If storing fails the exception
      // propagates, and the script is left unchanged so the two files stay consistent.
      addProps(props);
      props.setProperty("hsqldb.cache_version", "2.0.0"); // HSQLDB 2.7 opens no 1.7/1.8 cache files
      try (OutputStream out = propsFile.getOutputStream())
      {
        props.store(out, "none");
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e; // leave the script as it is when the properties are not upgraded
      }
      // Keeps the rewritten properties on the instance after they have been stored.
      oldPropertiesFile = props;

// now update the script file
      BIFile scriptFile = (BIFile)BOrd.make(getBaseDirectory() + "/" + getDatabaseName() + ".script").get();
      String bigString = BajaFileUtil.readString(scriptFile);

      // Every " BINARY" in the script becomes " BINARY(16)", the same fixed width the dialect's
      // getUuidType uses.
      bigString = TextUtil.replace(bigString, " BINARY", " BINARY(16)");
      // HSQLDB 2.7 reads the 1.8 script's unqualified names only with PUBLIC as the (initial) schema
      bigString = TextUtil.replace(bigString, "AUTHORIZATION DBA\n",
        "AUTHORIZATION DBA\nSET DATABASE DEFAULT INITIAL SCHEMA PUBLIC\nSET SCHEMA PUBLIC\n");

      // Overwrites the whole script with the edited text, encoded with the platform default
      // charset.
      scriptFile.write(bigString.getBytes());


      return true;
    }

    // Reached when the stored version is already 2.0 or later, in which case no files are changed.
    return true;
  }

  /**
   * Guards checkForHsql_1_8_to_2_0_Upgrade; only read or written while holding the instance lock.
   */
  private boolean checkedForHsql_1_8_to_2_0_Upgrade = false;


  /**
   * One dialect per component. Its accessors read the enclosing component's current properties on
   * each call instead of caching them.
   */
  private final RdbmsDialect dialect =
    new RdbmsDialect()
    {
      ////////////////////////////////////////////////////////////////
      // Sql
      ////////////////////////////////////////////////////////////////

      @Override
      public String getValidationQuery()
      {
        // Cheap statement the connection pool can run to confirm a connection still works.
        return "CALL USER()";
      }

      @Override
      public void issueCheckpoint(Connection conn) throws SQLException
      {
        // The defrag setting must be applied first so the CHECKPOINT DEFRAG that follows uses the
        // current checkpointDefragSize.
        executeSql(conn, "SET FILES DEFRAG " + BHsqlDatabase.this.getCheckpointDefragSize());
        executeSql(conn, "CHECKPOINT DEFRAG");
      }

      private void executeSql(Connection conn, String sql)
        throws SQLException
      {
        Log.getLog("rdb").trace(sql);
        // Only the statement is closed here; the connection belongs to the caller and stays open.
        try (Statement stmt = conn.createStatement())
        {
          stmt.execute(sql);
        }
      }

      // Batching is reported for deletes only; inserts and updates are declared as not batchable.
      @Override
      public boolean supportsBatchInsert()
      {
        return false;
      }

      @Override
      public boolean supportsBatchUpdate()
      {
        return false;
      }

      @Override
      public boolean supportsBatchDelete()
      {
        return true;
      }

      @Override
      public int getInsertionMode()
      {
        return 2;
      }

      @Override
      public String getIdentityCreation()
      {
        // Keys come from identity columns, read back with getIdentityLookup, so the sequence
        // methods below are unsupported and throw.
        return "GENERATED BY DEFAULT AS IDENTITY";
      }

      @Override
      public String getIdentityLookup()
      {
        return "CALL IDENTITY()";
      }

      @Override
      public String getSequenceName(String tableName)
      {
        throw new UnsupportedOperationException();
      }

      @Override
      public String getSequenceLookup(String sequenceName)
      {
        throw new UnsupportedOperationException();
      }

      @Override
      public String getAlterColumn()
      {
        return "ALTER COLUMN";
      }

      @Override
      public String getAlterColumnSuffix()
      {
        // Null means ALTER COLUMN statements get no trailing clause.
        return null;
      }

      @Override
      public boolean getAlterColumnSupportsNotNull()
      {
        return false;
      }

      @Override
      public String getStringLengthFunctionName()
      {
        return "CHAR_LENGTH";
      }

      ////////////////////////////////////////////////////////////////
      // Naming
      ////////////////////////////////////////////////////////////////

      @Override
      public int getMaxTableName()
      {
        // Table, index, constraint and column names are each capped at 128 characters.
        return 128;
      }

      @Override
      public int getMaxIndexName()
      {
        return 128;
      }

      @Override
      public int getMaxConstraintName()
      {
        return 128;
      }

      @Override
      public int getMaxColumnName()
      {
        return 128;
      }

      @Override
      public boolean allowsUnicodeNames()
      {
        return false;
      }

      @Override
      public String getColumnIdentifier(String schemaName, String tableName, String columnName)
      {
        // Only the column is quoted: schema "S", table "T", column "c" gives S.T."c", and a null
        // or empty schema gives T."c".
        if (schemaName != null && schemaName.length() > 0)
        {
          return schemaName + "." + tableName + ".\"" + columnName + "\"";
        }
        else
        {
          return tableName + ".\"" + columnName + "\"";
        }
      }

      @Override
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

      @Override
      public String getDropIndex(String tableName, String indexName)
      {
        //tableName comes back unused.
        return "DROP INDEX " + indexName;
      }

      @Override
      public String getDropConstraint(String tableName, Constraint constraint)
      {
        // For table "T" and constraint "FK1" this builds ALTER TABLE T DROP CONSTRAINT FK1.
        return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraint.getName();
      }

      ////////////////////////////////////////////////////////////////
      // Caps
      ////////////////////////////////////////////////////////////////

      @Override
      public String getIntType() { return "INTEGER"; }

      @Override
      public String getLongType() { return "BIGINT"; }

      @Override
      public String getFloatType() { return "REAL"; }

      @Override
      public String getDoubleType() { return "DOUBLE PRECISION"; }

      @Override
      public String getCharType()
      {
        return BHsqlDatabase.this.getUseUnicodeEncodingScheme() ? "CHAR" : "CHAR";
      }

      @Override
      public String getVarCharType()
      {
        // NVARCHAR is used only when the component's Unicode encoding option is on.
        return BHsqlDatabase.this.getUseUnicodeEncodingScheme() ? "NVARCHAR" : "VARCHAR";
      }

      @Override
      public String getUuidType() { return "BINARY(16)"; }

      @Override
      public String getDateType() { return "DATE"; }

      @Override
      public String getBooleanType() { return "BOOLEAN"; }

      @Override
      public String getTimestampType() { return "TIMESTAMP"; }

      @Override
      public boolean supportsBooleanType() { return true; }

      @Override
      public boolean supportsDateType() { return true; }

      @Override
      public boolean supportsMillisecondTimestamp()
      {
        // Millisecond precision is claimed only for the two storage modes that keep real
        // timestamps, local or UTC.
        return BHsqlDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.localTimestamp) ||
               BHsqlDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp);
      }

      @Override
      public boolean useUtcTimestamps()
      {
        return BHsqlDatabase.this.getTimestampStorage().equals(BRdbmsTimestampStorage.utcTimestamp);
      }

      // Blob and clob columns use the default translators, so the direct setBlobValue and
      // setClobValue paths below are not expected to be called and throw.
      @Override
      public String getBlobType() { return "LONGVARBINARY"; }

      @Override
      public boolean usesDefaultBlobTranslator()
      {
        return true;
      }

      @Override
      public void setBlobValue(RdbmsPreparedStatement ps, int argPos, byte[] val)
      {
        throw new UnsupportedOperationException();
      }

      @Override
      public String getClobType() { return "LONGVARCHAR"; }

      @Override
      public boolean usesDefaultClobTranslator()
      {
        return true;
      }

      @Override
      public void setClobValue(RdbmsPreparedStatement ps, int argPos, String val)
      {
        throw new UnsupportedOperationException();
      }

      @Override
      public AesSysKeyEncoder getSysEncoder()
      {
        // Shares the enclosing component's encoder for values the RDBMS layer encrypts.
        return BHsqlDatabase.this.getEncoder();
      }

      @Override
      public String getOnDelete(int onDelete)
      {
        // Only NO ACTION and CASCADE can be generated; any other BOnDelete code throws
        // IllegalStateException.
        switch (onDelete)
        {
          case BOnDelete.NO_ACTION:
            return "NO ACTION";
          case BOnDelete.CASCADE:
            return "CASCADE";
          default:
            throw new IllegalStateException();
        }
      }

////////////////////////////////////////////////////////////////
// Features
////////////////////////////////////////////////////////////////

      @Override
      public boolean supportsDropColumn()
      {
        // Columns can be dropped, but tables cannot be renamed and clustered indexes are not
        // offered.
        return true;
      }

      @Override
      public boolean supportsRenameTable() { return false; }

      @Override
      public boolean supportsClusteredIndex()
      {
        return false;
      }

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

      @Override
      public int getJdbcTypeBlob() { return Types.LONGVARBINARY; }

      @Override
      public int getJdbcTypeBoolean()
      {
        return Types.BOOLEAN;
      }

      @Override
      public int getJdbcTypeChar() { return Types.CHAR; }

      @Override
      public int getJdbcTypeClob() { return Types.LONGVARCHAR; }

      @Override
      public int getJdbcTypeDouble() { return Types.DOUBLE; }

      @Override
      public int getJdbcTypeFloat() { return Types.REAL; }

      @Override
      public int getJdbcTypeInt() { return Types.INTEGER; }

      @Override
      public int getJdbcTypeLong() { return Types.BIGINT; }

      @Override
      public int getJdbcTypeTimestamp()
      {
        return Types.BIGINT;
      }

      @Override
      public int getJdbcTypeUuid() { return Types.BINARY; }

      @Override
      public int getJdbcTypeVarchar()
      {
        return Types.VARCHAR;
      }

      @Override
      public int getJdbcTypeDate()
      {
        return Types.DATE;
      }
    };



  /**
   * Returns the same dialect instance on every call.
   */
  public RdbmsContext getRdbmsContext()
  {
    return dialect;
  }
}
