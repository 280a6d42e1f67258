// Stand-in for Niagara's javax.baja.history.BHistoryScheme: resolves history: ords against the station's history database:
// the space, a device, a history, or (with parameters: period= or start=/end=, delta=) the table of its records in that range.
package javax.baja.history;

import java.util.List;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.BHistory;
import com.tridium.history.BHistoryDeltaQuery;
import com.tridium.history.BHistoryTimeQuery;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryScheme
  extends BOrdScheme
{
  public static final BHistoryScheme INSTANCE = new BHistoryScheme();
  private BHistoryScheme() { super("history"); }

  public OrdQuery parse(String body) { return new HistoryQuery(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    HistoryQuery q = query instanceof HistoryQuery ? (HistoryQuery)query : new HistoryQuery(query.getBody());
    BHistoryDatabase db = BHistoryService.getStationDatabase();
    if (q.isSpaceQuery()) return new OrdTarget(base, db);
    if (q.isDeviceQuery())
    {
      BHistoryDevice d = db.getDevice(q.getDeviceName());
      if (d == null) throw new UnresolvedException("No history device " + q.getDeviceName());
      return new OrdTarget(base, d);
    }
    BHistory h = (BHistory)db.getConnection(null).getHistory(q.getHistoryId());
    if (h == null) throw new UnresolvedException("No history " + q.getHistoryId());
    if (!q.hasParameters()) return new OrdTarget(base, h);

    BDynamicTimeRange range = BDynamicTimeRange.fromOrdParams(q.getParameters());
    BAbsTime now = BAbsTime.make(Clock.millis(), h.getConfig().getTimeZone());
    BAbsTime start = range.getStartTime(now), end = range.getEndTime(now);
    List<BHistoryRecord> all = h.getRecords();
    List<BHistoryRecord> in = BHistoryDatabase.inRange(all, start, end);
    boolean delta = Boolean.parseBoolean(q.getParameter("delta", "false")) && h.getConfig().getRecordType().getResolvedType().is(BNumericTrendRecord.TYPE);
    if (!delta) return new OrdTarget(base, new BHistoryTimeQuery(h.getConfig(), in));
    BHistoryRecord prev = null;
    for (BHistoryRecord r : all) if (!start.isNull() && r.getTimestamp().isBefore(start)) prev = r;
    return new OrdTarget(base, BHistoryDeltaQuery.make(h.getConfig(), prev, in));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryScheme.class);
}
