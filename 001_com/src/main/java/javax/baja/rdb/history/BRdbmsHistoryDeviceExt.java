package javax.baja.rdb.history;

import com.tridium.rdb.BRdbmsDiscoverTablesJob;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device extension whose import descriptors are BRdbmsHistoryImport and whose BRdbmsHistoryExport
 * children carry the lastTimestamp values managed by the actions below.
 */
public abstract class BRdbmsHistoryDeviceExt
        extends BHistoryDeviceExt
{
    public boolean getUseLastTimestamp() { return getBoolean(useLastTimestamp); }
    public void setUseLastTimestamp(boolean v) { setBoolean(useLastTimestamp, v, null); }
    /**
     * Slot for the <code>useLastTimestamp</code> property.
     */
    public static final Property useLastTimestamp = newProperty(0, false, null);

    public boolean getUseHistoryConfigTimeZone() { return getBoolean(useHistoryConfigTimeZone); }
    public void setUseHistoryConfigTimeZone(boolean v) { setBoolean(useHistoryConfigTimeZone, v, null); }
    /**
     * Slot for the <code>useHistoryConfigTimeZone</code> property.
     */
    public static final Property useHistoryConfigTimeZone = newProperty(0, false, null);

    //Slot for the submitRdbTableDiscoveryJob action.
    public static final Action submitRdbTableDiscoveryJob = newAction(Flags.HIDDEN, null);
    /**
     * Submit a job that discovers the database tables.
     * Returns the ord of the submitted job, or null if the device is unavailable.
     */
    public BOrd submitRdbTableDiscoveryJob() { return (BOrd)invoke(submitRdbTableDiscoveryJob, null, null); }

    /**
     * Slot for the <code>updateLastTimestamp</code> action.
     */
    public static final Action updateLastTimestamp = newAction(132, null);

    /**
     * Update the LastTimestamp property on all BRdbmsHistoryExports.
     * This action will not work on export devices that do not use the HISTORY_TYPE_MAP table.
     */
    public void updateLastTimestamp() { invoke(updateLastTimestamp, null, null); }

    /**
     * Slot for the <code>clearLastTimestamp</code> action.
     */
    public static final Action clearLastTimestamp = newAction(132, null);

    /**
     * Clear the LastTimestamp property on all BRdbmsHistoryExports.
     */
    public void clearLastTimestamp() { invoke(clearLastTimestamp, null, null); }

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////

    /** Get the device ext type */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsHistoryDeviceExt.class);

    ////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////

    public Type getImportDescriptorType()
    {
        return BRdbmsHistoryImport.TYPE;
    }

    public boolean supportsGenericArchiveFolder()
    {
        return true;
    }

    public BOrd doSubmitRdbTableDiscoveryJob(Context cx)
    {
        // Discovery is not submitted while the device is fatal-faulted, down or disabled, so
        // callers must handle a null ord.
        if (getDevice().isFatalFault() || getDevice().isDown() || getDevice().isDisabled()) return null;
        return new BRdbmsDiscoverTablesJob(this).submit(cx);
    }

    public void doUpdateLastTimestamp()
    {
        LOG.trace("Beginning timestamp update...");
        long startTime = System.currentTimeMillis();
        BRdbms database = (BRdbms) getDevice();
        ((BHistoryService) Sys.getService(BHistoryService.TYPE)).getDatabase();
        // The update reads the HISTORY_TYPE_MAP table, so byHistoryId mode is rejected before any
        // connection is opened or any point is changed.
        if (database.getExportMode().getOrdinal() == BRdbmsHistoryExportMode.BY_HISTORY_ID)
        {
            throw new BajaRuntimeException("updateLastTimestamp does not work when the export mode is set to BY_HISTORY_ID.");
        }

        // The whole map is built before any point is touched, so a database failure leaves every
        // point's timestamp as it was.
        Map timestampMap = makeTimestampMap(database);

        BRdbmsHistoryExport[] points = (BRdbmsHistoryExport[]) this.getChildren(BRdbmsHistoryExport.class);
        for (int i = 0; i < points.length; i++)
        {
            BHistoryId id = points[i].getHistoryId();

            // Map keys are the HISTORY_ID column values, matched against the history id's string
            // form. A history with no rows gets BAbsTime.NULL, so a stale timestamp is cleared.
            BAbsTime max = (BAbsTime) timestampMap.get(id.toString());
            points[i].setLastTimestamp((max == null) ? BAbsTime.NULL : max);
        }
        long endTime = System.currentTimeMillis();
        long took = endTime - startTime;

        LOG.trace("Updated " + points.length + " timestamps (" + took + "ms)");
    }

    private Map makeTimestampMap(BRdbms database)
    {
        // This uses the device's credentials, not the per-point ones from getUserName and
        // getPassword. The connection is closed on both return and exception.
        try (Connection conn = database.getConnection(database.getUserName(), database.getPassword()))
        {
            Map map = new HashMap();
            ResultSet tableNames = conn.createStatement().executeQuery(
                    "SELECT DISTINCT TABLE_NAME FROM HISTORY_TYPE_MAP");

            while (tableNames.next())
            {
                // Runs one query per distinct table listed in HISTORY_TYPE_MAP. Each query yields
                // one row per history id, holding its newest timestamp.
                String query =
                        "SELECT MAX(TIMESTAMP) AS MAX_TIMESTAMP, HISTORY_ID FROM " +
                                tableNames.getString("TABLE_NAME") + " GROUP BY HISTORY_ID";
                ResultSet results = conn.createStatement().executeQuery(query);

                while (results.next())
                {
                    BAbsTime max = BRdbmsHistoryExport.readTimestamp(results, "MAX_TIMESTAMP", database);
                    // If a history id appears in more than one table, the table read later
                    // replaces the earlier value rather than keeping the larger one.
                    map.put(results.getString("HISTORY_ID"), max);

                }
            }
            return map;
        }
        catch (Exception e)
        {
            // Any failure, SQL or conversion, is wrapped unchecked, so the action fails as a
            // whole.
            throw new BajaRuntimeException(e);
        }

    }

    /**
     * Needs no database connection and works in either export mode.
     */
    public void doClearLastTimestamp()
    {
        BRdbmsHistoryExport[] points =
                (BRdbmsHistoryExport[]) getChildren(BRdbmsHistoryExport.class);

        for (int i = 0; i < points.length; i++)
            points[i].setLastTimestamp(BAbsTime.NULL);
        LOG.trace("Cleared " + points.length + " timestamps.");
    }

  /**
   * Fetches the user name to use when authenticating with the database.
   * If history point node has a configured user name (i.e. isn't null or empty String),
   * then returns that value; otherwise, the history device is checked in
   * the same manner. However, if both are null or empty String, then an
   * empty String is returned. For example:
   *
   * <pre>
   * System.out.println(getUserName(dev, pt));
   *
   * // Output will be one of:
   * //    pt username
   * //    dev username
   * //    empty String
   * </pre>
   */
  public String getUserName(BRdbms dev, BRdbmsHistoryExport pt)
  {
    String user = pt.getUserName();
    // Null and empty are treated alike, so a blank point user name falls back to the device's.
    if ( (user == null) || (user.equals("") == true) )
    {
      user = dev.getUserName();
      if ( (user == null) || (user.equals("") == true) )
        return "";
    }
    return user;
  }

  /**
   * Fetches the password to use when authenticating with the database.
   * If history point node has a configured password (i.e. isn't null or
   * BPassword.DEFAULT), then returns that value; otherwise, the history device
   * is checked in the same manner. However, if both are null or
   * BPassword.DEFAULT, then BPassword.DEFAULT is returned. For example:
   *
   * <pre>
   * System.out.println(getPassword(dev, pt));
   *
   * // Output will be one of:
   * //    pt password
   * //    dev password
   * //    BPassword.DEFAULT
   * </pre>
   */
  public BPassword getPassword(BRdbms dev, BRdbmsHistoryExport pt)
  {
    BPassword pass = pt.getPassword();
    if ( (pass == null) || (pass.equals(BPassword.DEFAULT) == true) )
    {
      pass = dev.getPassword();
      if ( (pass == null) || (pass.equals(BPassword.DEFAULT) == true) )
        return BPassword.DEFAULT;
    }
    return pass;
  }

////////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////

    private static final Log LOG = Log.getLog("rdb");
}
