// Stand-in for Niagara's com.tridium.history.BHistory: a history of a history space; holds its records in time order and sends each appended record to its subscribers.
package com.tridium.history;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BHistory
  extends BComponent
  implements BIHistory
{
  /** Asks getNavDisplayName for the full name (the id). */
  public static final Context FULL_DISPLAY_NAME_CX = new BasicContext(BFacets.make("fullDisplayName", BBoolean.TRUE));
  /** Fired with each appended record. */
  public static final Topic recordAppended = newTopic(0, null);

  public BHistory() { this(new BHistoryConfig(), null); }
  public BHistory(BHistoryConfig config, BHistorySpace space) { this.config = config; this.space = space; }

  public BHistoryId getId() { return config.getId(); }
  public BHistoryConfig getConfig() { return config; }
  public BHistorySpace getSpace() { return space; }
  public BOrd getAbsoluteOrd() { return BOrd.make("history:" + getId()); }
  public BOrd getOrdInSession() { return getAbsoluteOrd(); }

  public String getNavName() { return getId().getHistoryName(); }
  public String getNavDisplayName(Context cx)
  {
    boolean full = cx != null && cx.getFacet("fullDisplayName") instanceof BBoolean && ((BBoolean)cx.getFacet("fullDisplayName")).getBoolean();
    return full ? getId().toString() : getId().getHistoryName();
  }
  public BIcon getNavIcon() { return BIcon.std("history.png"); }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public String toString() { return getId().toString(); }

////////////////////////////////////////////////////////////////
// Records
////////////////////////////////////////////////////////////////

  /** A copy of the records, oldest first. */
  public synchronized List<BHistoryRecord> getRecords() { return new ArrayList<>(records); }

  /** Adds a record in time order (capacity: the oldest are dropped) and tells the subscribers. */
  public void append(BHistoryRecord r)
  {
    synchronized (this)
    {
      int i = records.size();
      while (i > 0 && records.get(i - 1).getTimestamp().isAfter(r.getTimestamp())) i--;
      records.add(i, r);
    }
    BComponentEvent e = new BComponentEvent(BComponentEvent.TOPIC_FIRED, this, recordAppended, r, null);
    for (Subscriber s : subscribers) s.event(e);
  }

  /** Replaces the record stamped with the same time; false when there is none. */
  public synchronized boolean update(BHistoryRecord r)
  {
    for (int i = 0; i < records.size(); i++)
      if (records.get(i).getTimestamp().equals(r.getTimestamp())) { records.set(i, (BHistoryRecord)r.newCopy(true)); return true; }
    return false;
  }

////////////////////////////////////////////////////////////////
// Subscription
////////////////////////////////////////////////////////////////

  public boolean canSubscribe(Context cx) { return true; }
  public void subscribe(Subscriber s, Context cx) { if (!subscribers.contains(s)) { subscribers.add(s); s.subscribe(this); } }
  public void unsubscribe(Subscriber s, Context cx) { if (subscribers.remove(s)) s.unsubscribe(this); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistory.class);

  private final BHistoryConfig config;
  private final BHistorySpace space;
  private final List<BHistoryRecord> records = new ArrayList<>();
  private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
}
