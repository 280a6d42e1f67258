// Stand-in for Niagara's javax.baja.history.db.BHistoryDatabase: the station's history database: histories by id, grouped by device, records kept in memory.
package javax.baja.history.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tridium.history.BHistory;
import com.tridium.history.BHistoryTimeQuery;

import javax.baja.collection.BITable;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryDevice;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.naming.BOrd;
import javax.baja.nav.NavEvent;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryDatabase
  extends BHistorySpace
{
  public HistorySpaceConnection getConnection(Context cx) { return new Connection(); }

  public synchronized BHistoryDevice[] listDevices()
  {
    Map<String, BHistoryDevice> l = new LinkedHashMap<>();
    for (BHistory h : histories.values())
    {
      String d = h.getId().getDeviceName();
      devices.computeIfAbsent(d, n -> new BHistoryDevice(this, n));
      l.put(d, devices.get(d));
    }
    return l.values().toArray(new BHistoryDevice[0]);
  }

  public synchronized BIHistory[] listHistories(BHistoryDevice device)
  {
    List<BIHistory> l = new ArrayList<>();
    for (BHistory h : histories.values()) if (h.getId().getDeviceName().equals(device.getDeviceName())) l.add(h);
    return l.toArray(new BIHistory[0]);
  }

  synchronized BHistory find(BHistoryId id) { return histories.get(id.toString()); }

  private BHistory history(BIHistory h)
  {
    BHistory found = find(h.getId());
    if (found == null) throw new BajaRuntimeException("Unknown history " + h.getId());
    return found;
  }

  class Connection
    implements HistorySpaceConnection
  {
    public BIHistory getHistory(BHistoryId id) { return find(id); }
    public BIHistory[] getHistories() { synchronized (BHistoryDatabase.this) { return histories.values().toArray(new BIHistory[0]); } }
    public boolean exists(BHistoryId id) { return find(id) != null; }

    public BIHistory createHistory(BHistoryConfig config)
    {
      BHistory h;
      synchronized (BHistoryDatabase.this)
      {
        if (find(config.getId()) != null) throw new BajaRuntimeException("History exists: " + config.getId());
        h = new BHistory((BHistoryConfig)config.newCopy(true), BHistoryDatabase.this);
        histories.put(config.getId().toString(), h);
      }
      fireNavEvent(new NavEvent(NavEvent.ADDED, BOrd.make("history:/" + config.getId().getDeviceName()), config.getId().getHistoryName()));
      return h;
    }

    public void append(BIHistory h, BHistoryRecord r) { history(h).append(r); }
    public void update(BIHistory h, BHistoryRecord r)
    {
      if (!history(h).update(r)) throw new BajaRuntimeException("No record at " + r.getTimestamp() + " in " + h.getId());
    }
    public int getRecordCount(BIHistory h) { return history(h).getRecords().size(); }
    public BAbsTime getFirstTimestamp(BIHistory h) { List<BHistoryRecord> l = history(h).getRecords(); return l.isEmpty() ? BAbsTime.NULL : l.get(0).getTimestamp(); }
    public BAbsTime getLastTimestamp(BIHistory h) { List<BHistoryRecord> l = history(h).getRecords(); return l.isEmpty() ? BAbsTime.NULL : l.get(l.size() - 1).getTimestamp(); }

    public BITable<BHistoryRecord> timeQuery(BIHistory h, BAbsTime start, BAbsTime end)
    {
      return new BHistoryTimeQuery(h.getConfig(), inRange(history(h).getRecords(), start, end));
    }
  }

  /** The records from start (included) to end (excluded; NULL = open). */
  public static List<BHistoryRecord> inRange(List<BHistoryRecord> all, BAbsTime start, BAbsTime end)
  {
    List<BHistoryRecord> l = new ArrayList<>();
    for (BHistoryRecord r : all)
    {
      BAbsTime t = r.getTimestamp();
      if ((start == null || start.isNull() || !t.isBefore(start)) && (end == null || end.isNull() || t.isBefore(end))) l.add(r);
    }
    return l;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDatabase.class);

  /**
   * Histories live only in this map, keyed by the id's string form, so they are lost with this
   * object, while a station's history database keeps them on disk across restarts.
   */
  private final Map<String, BHistory> histories = new LinkedHashMap<>();
  private final Map<String, BHistoryDevice> devices = new LinkedHashMap<>();
}
