// Stand-in for Niagara's javax.baja.history.ext.BHistoryExt: a point's history extension: when started it creates its history
// in the station's database (id from its config, or /station/point), and record() appends the point's value to it.
package javax.baja.history.ext;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryExt
  extends BComponent
{
  public static final Property historyConfig = newProperty(0, new BHistoryConfig(), null);

  public BHistoryConfig getHistoryConfig() { return (BHistoryConfig)get(historyConfig); }

  public void started() throws Exception
  {
    BHistoryConfig cfg = getHistoryConfig();
    if (cfg.getId().isNull())
    {
      String station = Sys.getStation() == null || Sys.getStation().getName() == null ? "station" : Sys.getStation().getName();
      cfg.setId(BHistoryId.make(station, getParent() == null ? getName() : getParent().getName()));
    }
    HistorySpaceConnection c = BHistoryService.getStationDatabase().getConnection(null);
    if (!c.exists(cfg.getId())) c.createHistory(cfg);
  }

  /** The history this extension records into. */
  public BIHistory getHistory() { return BHistoryService.getStationDatabase().getConnection(null).getHistory(getHistoryConfig().getId()); }

  /** Appends a record of the value at the time. */
  public void record(BAbsTime time, BValue value, BStatus status)
  {
    BTrendRecord r = (BTrendRecord)getHistoryConfig().makeRecord();
    r.set(time, value, status);
    BHistoryService.getStationDatabase().getConnection(null).append(getHistory(), r);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryExt.class);
}
