/*
 * Base for jobs that alter tables in every database an updater lists. run resolves the updater's
 * database ords, and for each database with a valid status calls updateStarting, updateTables and
 * updateEnding in that order. updateStarting opens a connection with auto-commit off and disables
 * the descriptors. updateTables asks the subclass for table names and calls updateTable for each
 * one. updateEnding commits unless a table failed, closes the connection and re-enables the
 * descriptors. The per-database state lives in protected fields that subclasses read, so databases
 * are processed one at a time.
 */
package com.tridium.rdb.util;

import com.tridium.rdb.BRdbmsDeprecatedDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.baja.driver.BDeviceExt;
import javax.baja.driver.util.BDescriptor;
import javax.baja.driver.util.BDescriptorDeviceExt;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.util.Array;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BRdbmsUpdateJob extends BSimpleJob
{

  public BRdbmsUpdateJob()
  {
  }
  
  public BRdbmsUpdateJob(BRdbmsUpdater updater)
  {
    this.updater = updater;
  }

  public void run(Context cx) throws Exception
  {
    BRdbms[] databases = resolveDatabases(cx);
    for(int i = 0; i < databases.length; i++)
    {
      BRdbms database = databases[i];
      // check status
      if(!database.getStatus().isValid())
      {
        log().message("Skipping update for " + database.getDisplayName(cx) +
                       ". Status is " + database.getStatus());
      }
      else
      {
        updateStarting(database, cx);
        log().message("Updating tables for database: " + database.getDisplayName(cx));
        updateTables();
        // The fraction uses the loop index, so skipped databases still count. With 4 databases,
        // finishing the third gives (3 * 1.0 / 4) * 100 = 75.
        progress((int)(((i + 1) * 1.0 / databases.length) * 100));
        if (!tableUpdateFailed)
          log().success("Table updates for database: " + database.getDisplayName(cx) +
                         " complete");
        updateEnding();
      }
    }
  }
  
  protected void updateStarting(BRdbms database, Context cx)
    throws SQLException
  {
    this.database = database;
    this.cx = cx;
    // The connection is opened before the try. If any setup step fails it is closed and the
    // exception rethrown, and the descriptors are never disabled.
    conn = database.getConnection();
    try
    {
      metadata = conn.getMetaData();
      dialect = BRdbmsDeprecatedDialect.make(database);
      statement = conn.createStatement();
      // With auto-commit off, all table changes for one database form one transaction, committed
      // or rolled back as a whole.
      conn.setAutoCommit(false);
    }
    catch (SQLException | RuntimeException e)
    {
      conn.close();
      throw e;
    }
    // Reset for each database because the same fields are reused across the loop.
    transactionCommitted = false;
    tableUpdateFailed = false;
    disableDatabaseDescriptors(database);
  }
  
  protected void updateEnding()
  {
    try
    {
      // Throwing here skips the commit. The catch does not report it again, because updateTables
      // already called failed.
      if (tableUpdateFailed) throw new SQLException("Table updates failed: nothing committed");
      log().message("Committing transaction..");
      conn.commit();
      log().message("Transaction comitted..");
      statement.close();
      conn.setAutoCommit(true);
      transactionCommitted = true;
    }
    catch (SQLException e)
    {
      if (!tableUpdateFailed)
        failed(e);
    }

    if(conn != null)
    {
      try
      {
        conn.close();
      }
      catch (SQLException e)
      {
        failed(e);
      }
    }
    // re-enable all descriptors
    enableDatabaseDescriptors(database);
  }
  
  private BRdbms[] resolveDatabases(Context cx)
  {
    // resolve the OrdList of databases
    BOrdList dbOrds = updater.getDatabaseOrds();
    BatchResolve br = new BatchResolve(dbOrds.toArray()).resolve(this, cx);
    Array databases = new Array(BRdbms.class);
    databases.addAll(br.getTargetObjects());
    return (BRdbms[])databases.trim();
  }

  private void updateTables()
  {
    // Repeats the status check made in run, just before any table is touched.
    if (!database.getStatus().isValid())
    {
      log().message("Skipping update for database: " + database.getDisplayName(cx) +
                     ". Status is " + database.getStatus());
      return;
    }

    try
    {
      String[] tables = getTableNamesToUpdate();
      for(int i = 0; i < tables.length; i++)
        updateTable(tables[i]);
    }
    catch(Exception e)
    {
      // Setting this flag suppresses the success message in run and the commit in updateEnding. An
      // exception on any table stops the remaining tables and rolls back all changes for this
      // database.
      tableUpdateFailed = true;
      failed(e);
      try
      {
        log().message("Rolling back changes");
        conn.rollback();
      }
      catch(SQLException e1)
      {
        failed(e1);
      }
    }
  }

  ///////////////////////////////////////////////////////////////
  // Abstract
  ///////////////////////////////////////////////////////////////

  protected abstract String[] getTableNamesToUpdate() throws Exception;
  protected abstract void updateTable(String tablename) throws Exception;


  protected void enableDatabaseDescriptors(BRdbms database)
  {
    setDescriptorsEnabledState(database, true);
  }

  protected void disableDatabaseDescriptors(BRdbms database)
  {
    setDescriptorsEnabledState(database, false);
  }

  /**
   * Only descriptor device extensions are changed; other extensions are ignored.
   */
  private void setDescriptorsEnabledState(BRdbms database, boolean enabled)
  {
    BDeviceExt[] exts = database.getDeviceExts();
    for(int i = 0; i < exts.length; i++)
    {
      if(exts[i] instanceof BDescriptorDeviceExt)
      {
        BDescriptorDeviceExt descriptorDeviceExt =
          (BDescriptorDeviceExt)exts[i];
        BDescriptor[] descriptors = descriptorDeviceExt.getDescriptors();
        for(int j = 0; j < descriptors.length; j++)
        {
          descriptors[j].setEnabled(enabled);
        }
      }
    }
  }


  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////
  protected BRdbmsUpdater updater;
  protected Context cx;
  protected BRdbms database;
  protected Connection conn;
  protected DatabaseMetaData metadata;
  protected BRdbmsDeprecatedDialect dialect;
  protected Statement statement;
  /**
   * Set only after the commit and the auto-commit restore both succeed.
   */
  protected boolean transactionCommitted;
  /** Set when a table update failed and the transaction was rolled back: it is not committed. */
  protected boolean tableUpdateFailed;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsUpdateJob.class);

}
