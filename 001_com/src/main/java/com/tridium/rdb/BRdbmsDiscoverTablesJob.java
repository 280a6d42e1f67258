package com.tridium.rdb;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.baja.job.BSimpleJob;
import javax.baja.job.JobCancelException;
import javax.baja.naming.SlotPath;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.security.BPassword;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsDiscoverTablesJob is a child job of a BRdbmsHistoryDeviceExt.  It is used to
 * auto-discover tables belonging to an RDBMS server.  Other than the fact that it contains
 * children of type BRdbmsDiscoveredTable, it controls its own set of children.
 *
 **/

public class BRdbmsDiscoverTablesJob extends BSimpleJob
{

  public Type getType()  { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsDiscoverTablesJob.class);

  /**
   * Default constructor.  This shall not be used, but instead
   * a constructor that takes our RdbmsHistoryDevice parent is
   * required.
   **/
  public BRdbmsDiscoverTablesJob()
  {
  }

  /**
   * Constructor takes our RdbmsHistoryDevice parent to be used
   * to fetch info about the RDBMSs server.
   **/
  public BRdbmsDiscoverTablesJob(BRdbmsHistoryDeviceExt histDevExt)
  {
    this.histDevExt = histDevExt;
  }

  /**
   * Setting the flag before the base cancel lets run() see it at its next poll, which happens per
   * catalog, per table and per result row.
   */
  public void doCancel(Context cx)
  {
    // Set the discoverCanceled flag so the running job knows to stop.
    discoverCanceled = true;
    super.doCancel(cx);
  }

  /**
   * This is the main work of our job.  It queries with the RDBMS server in question
   * to find the available tables and columns in these tables.
   **/
  public void run(Context cx) throws Exception
  {
    // A job built with the no-argument constructor has no device extension to query, so it is
    // refused before any progress or log output.
    if (histDevExt == null)
    {
      throw new IllegalStateException("Must submit through RdbmsHistoryDeviceExt.submitRdbTableDiscoveryJob()");
    }
    // A cancel that arrives before the job starts ends it at once.
    if (discoverCanceled)
    {
      throw new JobCancelException();
    }

    //prepare to run the job
    progress(0);
    final String startMsg = "Rdb Table Discovery";
    log().start(startMsg);
    // Earlier results are cleared first, so children named "s" plus an index from a previous run
    // cannot clash with this run's names.
    removeAll();
    Connection con = null;
    ResultSet rs = null;

    try
    {
      BRdbms db = (BRdbms)histDevExt.getDevice();
      String userName = db.getUserName();
      // Missing credentials are replaced with an empty user name and the default password instead
      // of passing null to getConnection.
      if (userName == null)
      {
        userName = "";
      }
      BPassword password = db.getPassword();
      if (password == null)
      {
        password = BPassword.DEFAULT;
      }
      con = db.getConnection(userName, password);

      // Find all available catalogs...
      log().message("  Finding catalogs...");
      DatabaseMetaData metaData = con.getMetaData();
      rs = metaData.getCatalogs();
      // we're putting an empty string as the first element in the search list so that
      // we will query getTables() with a catalog of "" to return tables that belong to
      // and engine like SQLServer
      Vector searchList = new Vector();
      searchList.addElement("");
      while (rs.next())
      {
        if (discoverCanceled)
        {
          throw new JobCancelException();
        }
        String catalog = rs.getString("TABLE_CAT");
        log().message("    Found catalog: " + catalog);
        // Null catalog names are left out; the empty-string entry at index 0 already covers tables
        // without a catalog.
        if (catalog != null)
        {
          searchList.addElement(catalog);
        }
      }
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception e)
        { // do nothing
        }
      }

      progress(10);
      final int numCatalogs = searchList.size();
      // The count subtracts the empty-string entry added at index 0, so a driver reporting 3
      // catalogs logs 3, not 4.
      log().message("  Found " + (numCatalogs - 1) + " total catalogs.");

      // Find all tables belonging to each catalog...
      log().message("  Finding tables in each catalog...");
      Vector tableList = new Vector();
      Vector catalogList = new Vector();
      Vector schemaList = new Vector();
      String catalog = null;
      for (int i = 0; i < numCatalogs; i++)
      {
        // Catalog scanning fills progress 10 to 30. For example, i = 2 of 4 entries gives 2 / 4 *
        // 20 + 10 = 20.
        progress((int)((((float)i) / ((float)numCatalogs)) * 20.0f) + 10);

        if (discoverCanceled)
        {
          throw new JobCancelException();
        }

        try
        {
          // Only the "TABLE" type is requested, so the driver leaves out other table types.
          rs = metaData.getTables((String)searchList.elementAt(i), null, null, typeFilter);
        }
        catch (SQLException e)
        {
          // make sure an error finding the tables in one catalog doesn't keep us from
          // trying to find the tables in the others
          log().failed("    Encountered problem finding tables for catalog " +
                       (String)searchList.elementAt(i), e);
          if (rs != null)
          {
            try
            {
              rs.close();
            }
            catch (Exception e2)
            { // do nothing
            }
          }
          // The failed catalog is skipped and the scan goes on with the next one.
          continue;
        }

        // loop through all tables returned for the catalog...
        while (rs.next())
        {
          if (discoverCanceled)
          {
            throw new JobCancelException();
          }

          // Add the table to our list.  Note that we have to keep vectors for
          // all three parts of each table's "fully-qualified" name
          tableList.addElement(rs.getString("TABLE_NAME"));
          catalog = rs.getString("TABLE_CAT");

          // add catalog to list, use new Object() in place of null
          catalogList.addElement(catalog != null ? catalog : new Object());
          String schema = rs.getString("TABLE_SCHEM");
          schemaList.addElement(schema != null ? schema : new Object());
        }

        // close result set

        if (rs != null)
        {
          try
          {
            rs.close();
          }
          catch (Exception e3)
          { // do nothing
          }
        }
      }

      progress(30);
      final int numTables = tableList.size();
      log().message("  Found " + numTables + " total tables.");

      // Find all columns for each table...
      log().message("  Finding columns for each table...");
      for (int i = 0; i < numTables; i++)
      {

        // Column scanning fills progress 30 to 100. For example, i = 5 of 10 tables gives 5 / 10 *
        // 70 + 30 = 65.
        progress((int)((((float)i) / ((float)numTables)) * 70.0f) + 30);

        if (discoverCanceled)
        {
          throw new JobCancelException();
        }

        String tableName = (String)tableList.elementAt(i);
        // A null table name adds no child, but its index is still used, so child names may have
        // gaps, such as s0 followed by s2.
        if (tableName != null)
        {
          // create discovered table child...
          BRdbmsDiscoveredTable discovery = new BRdbmsDiscoveredTable(tableName);
          Object catlog = catalogList.elementAt(i);
          boolean nonNullCatalog = (catlog instanceof String);
          discovery.setCatalogName(nonNullCatalog ? (String)catlog : "");
          Object scma = schemaList.elementAt(i);
          boolean nonNullSchema = (scma instanceof String);
          discovery.setSchemaName(nonNullSchema ? (String)scma : "");

          try
          {
            // A missing catalog or schema is stored as "" on the child but passed here as null. In
            // JDBC, null means the value does not narrow the search, while "" means "without a
            // catalog or schema".
            rs = metaData.getColumns(nonNullCatalog ? (String)catlog : null,
                                     nonNullSchema ? (String)scma : null,
                                     tableName, null);
          }
          catch (SQLException e)
          {
            // make sure an error finding the columns for one table doesn't keep us
            // from trying to find the columns in the remaining tables
            log().failed("    Encountered problem finding columns for table " + tableName +
                         " (catalog=" + (nonNullCatalog ? (String)catlog : "null") +
                         ", schema=" + (nonNullSchema ? (String)scma : "null") + ")", e);
            // close result set before continuing to the next table
            if (rs != null)
            {
              try
              {
                rs.close();
              }
              catch (Exception e2)
              { // do nothing
              }
            }
            // A table whose columns cannot be read gets no child at all.
            continue;
          }

          // loop through column results for table...
          Vector columnList = new Vector();
          while (rs.next())
          {
            if (discoverCanceled)
            {
              throw new JobCancelException();
            }

            columnList.addElement(rs.getString("COLUMN_NAME"));
          }

          // close result set before continuing to the next table
          if (rs != null)
          {
            try
            {
              rs.close();
            }
            catch (Exception e3)
            { // do nothing
            }
          }

          // transfer columns to the table's BEnumRanges...
          int numColumns = columnList.size();
          String[] colEnumTags = null;
          BEnumRange range = null;
          // A table with no columns is still added, and its column enums keep their defaults.
          if (numColumns > 0)
          {
            colEnumTags = new String[numColumns];
            for (int j = 0; j < numColumns; j++)
            {
              // Column names are escaped so they are valid enum tags.
              // BRdbmsOptionalColumnSelection unescapes them for display.
              colEnumTags[j] = SlotPath.escape((String)columnList.elementAt(j));
            }
            range = BEnumRange.make(colEnumTags);
            // All three selections start at ordinal 0, the first column the driver reported.
            discovery.setTimestampColumn(BDynamicEnum.make(0, range));
            discovery.setValueColumn(BDynamicEnum.make(0, range));
            discovery.setStatusColumn(BDynamicEnum.make(0, range));
          }

          add("s" + i, discovery, Flags.READONLY);
        }
      }

      // finished with the job
      progress(100);
      log().message("  Finished finding columns for each table.");
      final String msg = "Rdb Table Discovery complete (" + numTables + " tables found).";
      log().success(msg);
    }
    finally
    {
      // This closes whatever result set is still open when the job ends, including on cancel or
      // error. Under JDBC, closing an already closed result set does nothing.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (Exception e)
        { // do nothing
        }
      }
      if (con != null)
      {
        try
        {
          con.close();
        }
        catch (Exception e2)
        { // do nothing
        }
      }
    }
  }

  public BIcon getIcon()  { return icon; }
  private static BIcon icon = BIcon.std("find.png");

  /////////////////////////////////////////////////////////////////
  // Attributes
  /////////////////////////////////////////////////////////////////

  /** Our RdbmsHistoryDeviceExt parent component. */
  BRdbmsHistoryDeviceExt histDevExt;

  /**
   * This boolean is set in the doCancel() method to indicate that the
   * run() method should bust out of its loop ASAP.
   **/
  volatile boolean discoverCanceled = false;

  private static String[] typeFilter = {"TABLE"};

}
