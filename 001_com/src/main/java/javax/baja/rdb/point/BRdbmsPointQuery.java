/*
 * Runs a formatted SQL select against the nearest BRdbms above it and passes the resulting table
 * to each BRdbmsProxyExt in its subtree, stopping at nested queries, which serve their own points.
 * Proxy extensions join a poll group: the first member starts a periodic execute and the last one
 * to leave cancels it. The column names of the last successful result are cached for a column
 * picker, which runs the query first if it has never run.
 */
package javax.baja.rdb.point;

import com.tridium.rdb.BResultSetTable;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.log.Log;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * BRdbmsPointQuery runs its sql against its database and hands the
 * rows to the proxy points below it, which pick their row by the key
 * columns.  It runs on the execute action, and every updateFrequency
 * while points below it are subscribed.
 */
public class BRdbmsPointQuery
  extends BRdbmsPointFolder
{
  /** The select statement, formatted against this query. */
  public static final Property sql = newProperty(0, BFormat.make(""), null);
  public BFormat getSql() { return (BFormat)get(sql); }
  public void setSql(BFormat v) { set(sql, v, null); }

  /**
   * Read only when the poll group goes from empty to one member, so a change takes effect the next
   * time polling starts.
   */
  public static final Property updateFrequency = newProperty(0, BRelTime.makeMinutes(1), null);
  public BRelTime getUpdateFrequency() { return (BRelTime)get(updateFrequency); }
  public void setUpdateFrequency(BRelTime v) { set(updateFrequency, v, null); }

  /** The columns whose values the points' keyValue1 and keyValue2 must equal. */
  public static final Property keyColumn1 = newProperty(0, "", null);
  public String getKeyColumn1() { return getString(keyColumn1); }
  public void setKeyColumn1(String v) { setString(keyColumn1, v, null); }

  public static final Property keyColumn2 = newProperty(0, "", null);
  public String getKeyColumn2() { return getString(keyColumn2); }
  public void setKeyColumn2(String v) { setString(keyColumn2, v, null); }

  public static final Action execute = newAction(0, null);
  public void execute() { invoke(execute, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsPointQuery.class);

////////////////////////////////////////////////////////////////
// Execute
////////////////////////////////////////////////////////////////

  /** Runs the sql and hands the rows to every proxy point below. */
  public void doExecute(Context cx)
  {
    BRdbms db = getDevice();
    // Newlines become spaces, so the statement reaches the driver and the log as one line.
    String text = getSql().format(this).replace('\n', ' ');
    BResultSetTable table;
    // Each run opens its own connection and closes it once the table is built.
    try (Connection conn = db.getConnection())
    {
      if (conn == null) throw new BajaRuntimeException(db.getName() + " has no connection");
      table = new BResultSetTable(conn, text, db.getRdbmsContext());
    }
    catch (Exception e)
    {
      log.error("Query failed: " + text, e);
      // A failed run marks every point below as failed with the exception's message, or "null"
      // when it has none, and keeps the cached columns as they were.
      for (BRdbmsProxyExt ext : proxyExts(this, new java.util.ArrayList<>())) ext.readFail(String.valueOf(e.getMessage()));
      return;
    }
    // An empty result still gives an empty array, not null, so columns() will not run the query
    // again.
    columns = table.getColumns().size() == 0 ? new String[0] : columnNames(table);
    for (BRdbmsProxyExt ext : proxyExts(this, new java.util.ArrayList<>())) ext.execute(table);
  }

  private static String[] columnNames(BResultSetTable table)
  {
    String[] names = new String[table.getColumns().size()];
    for (int i = 0; i < names.length; i++) names[i] = table.getColumns().get(i).getName();
    return names;
  }

  private static java.util.List<BRdbmsProxyExt> proxyExts(BComponent c, java.util.List<BRdbmsProxyExt> list)
  {
    for (BComponent kid : c.getChildComponents())
    {
      // Recursion goes through points and plain folders but not into a nested query, whose points
      // take their rows from that query.
      if (kid instanceof BRdbmsProxyExt) list.add((BRdbmsProxyExt)kid);
      else if (!(kid instanceof BRdbmsPointQuery)) proxyExts(kid, list);
    }
    return list;
  }

////////////////////////////////////////////////////////////////
// Columns (called by reflection from the column name picker)
////////////////////////////////////////////////////////////////

  public BInteger getColumnCount() { return BInteger.make(columns().length); }

  /**
   * The index must be from zero to getColumnCount() minus one, or the array lookup throws.
   */
  public BString getColumnName(BInteger index) { return BString.make(columns()[index.getInt()]); }

  private String[] columns()
  {
    // With nothing cached, this runs the query synchronously with a null context; if that fails,
    // the picker sees zero columns.
    if (columns == null) doExecute(null);
    return columns == null ? new String[0] : columns;
  }

////////////////////////////////////////////////////////////////
// Poll group
////////////////////////////////////////////////////////////////

  public synchronized void addToPollGroup(BRdbmsProxyExt ext)
  {
    // The set ignores duplicates, so only the add that takes it from empty to one member schedules
    // the ticket; later points just join.
    if (pollGroup.add(ext) && pollGroup.size() == 1)
      ticket = Clock.schedulePeriodically(this, getUpdateFrequency(), execute, null);
    // Every join runs the query at once, so the new point gets a value without waiting a full
    // period.
    invoke(execute, null, null);
  }

  public synchronized void removeFromPollGroup(BRdbmsProxyExt ext)
  {
    // Removing a point that is not in the group changes nothing; the ticket is cancelled only when
    // the last member leaves.
    if (pollGroup.remove(ext) && pollGroup.isEmpty() && ticket != null)
    {
      ticket.cancel();
      ticket = null;
    }
  }

  public Log getLog() { return log; }

  private static final Log log = Log.getLog("rdb.point");
  private final Set<BRdbmsProxyExt> pollGroup = new LinkedHashSet<>();
  /**
   * Null while the poll group is empty.
   */
  private Clock.Ticket ticket;
  private String[] columns;
}
