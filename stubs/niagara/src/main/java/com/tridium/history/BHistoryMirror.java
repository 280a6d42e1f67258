// Stand-in for Niagara's com.tridium.history.BHistoryMirror: a history shown as a nav child of another node (a device's histories).
package com.tridium.history;

import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryMirror
  extends BObject
  implements BINavNode
{
  public BHistoryMirror(BIHistory history, BINavNode parent, boolean showFullName) { this.history = history; this.parent = parent; this.full = showFullName; }
  public String getNavName() { return history.getNavName(); }
  public String getNavDisplayName(Context cx) { return history.getNavDisplayName(cx); }
  public BIcon getNavIcon() { return history.getNavIcon(); }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }
  public BOrd getNavOrd() { return history.getAbsoluteOrd(); }
  public String toString() { return full ? history.getId().toString() : history.getNavName(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryMirror.class);
  private final BIHistory history;
  private final BINavNode parent;
  private final boolean full;
}
