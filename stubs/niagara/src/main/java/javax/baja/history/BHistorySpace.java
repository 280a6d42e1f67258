// Stand-in for Niagara's javax.baja.history.BHistorySpace: a space (database) of histories grouped by device; tells nav listeners of added histories.
package javax.baja.history;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nav.NavEvent;
import javax.baja.nav.NavListener;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHistorySpace
  extends BComponent
  implements BINavNode
{
  public abstract HistorySpaceConnection getConnection(Context cx);
  /** The history with that id, or null. */
  public BIHistory getHistory(BHistoryId id) { try (HistorySpaceConnection c = getConnection(null)) { return c.getHistory(id); } }
  public abstract BHistoryDevice[] listDevices();
  public abstract BIHistory[] listHistories(BHistoryDevice device);

  public boolean deviceExists(String deviceName) { return getDevice(deviceName) != null; }
  public BHistoryDevice getDevice(String deviceName)
  {
    for (BHistoryDevice d : listDevices()) if (d.getDeviceName().equals(deviceName)) return d;
    return null;
  }

  public BOrd getAbsoluteOrd() { return BOrd.make("history:"); }
  public String getNavName() { return "history"; }
  public String getNavDisplayName(Context cx) { return "History"; }
  public BIcon getNavIcon() { return BIcon.std("history.png"); }
  public BINavNode[] getNavChildren() { return listDevices(); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  /** Framework call; 9903 adds the NavListener a (removes it when b is TRUE). */
  public Object fw(int x, Object a, Object b, Object c, Object d)
  {
    if (x == 9903 && a instanceof NavListener)
    {
      if (BBoolean.TRUE.equals(b)) navListeners.remove(a); else if (!navListeners.contains(a)) navListeners.add((NavListener)a);
    }
    return null;
  }

  /** Tells the nav listeners that a child was added to (or removed from) the node at parentOrd. */
  protected void fireNavEvent(NavEvent e) { for (NavListener l : navListeners) l.navEvent(e); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistorySpace.class);

  private final List<NavListener> navListeners = new CopyOnWriteArrayList<>();
}
