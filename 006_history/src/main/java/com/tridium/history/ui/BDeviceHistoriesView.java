/*
 * Lists the histories of one history device as a navigation table. doLoadValue resolves the
 * history space for the loaded value and sets the pane title, and makeNavTable finds the device
 * name, lists that device's histories sorted by display name and wraps each in a BHistoryMirror
 * row. navEvent listens for device-level history events and, on the UI thread, rebuilds the rows
 * through a single reused Work runnable. The space and historyDeviceName fields are shared by all
 * these paths, and space must be set before the table is built.
 */
package com.tridium.history.ui;

import com.tridium.history.BHistoryMirror;
import com.tridium.ui.UiEnv;
import com.tridium.workbench.nav.BNavContainerView;

import java.util.Comparator;

import javax.baja.history.BHistoryDevice;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.history.HistoryQuery;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nav.BINavNode;
import javax.baja.nav.NavEvent;
import javax.baja.nav.NavListener;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * This view lists the histories of a single history device.
 */
public class BDeviceHistoriesView extends BNavContainerView implements NavListener
{
  
////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public final static Type TYPE = Sys.loadType(BDeviceHistoriesView.class);
  
////////////////////////////////////////////////////////////////
// BWidget
////////////////////////////////////////////////////////////////
  
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // The space is stored before the superclass load runs because makeNavTable reads it.
    space = getHistorySpace(value);
    super.doLoadValue(value, cx);
    
    if (space != null)
    {
      // deactivated and stopped repeat this call with BBoolean.TRUE as the third argument.
      space.fw(9903, this, null, null, null);
    }
    
    // This runs after the superclass load so that historyDeviceName, which makeNavTable assigns,
    // is current for the title.
    BWidget content = getContent();
    if (content instanceof BTitlePane)
    {
      if (historyDeviceName == null)
      {
        ((BTitlePane)content).setTitle(lex.getText("deviceHistoriesView.title.unknown"));
      }
      else
      {
        ((BTitlePane)content).setTitle(lex.getText("deviceHistoriesView.title", new String[]{historyDeviceName}));
      }
    }
  }
  
////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////
  
  public void deactivated()
  {
    if (space != null)
    {
      space.fw(9903, this, BBoolean.TRUE, null, null);
    }
  }

  public void stopped()
  {
    if (space != null)
    {
      space.fw(9903, this, BBoolean.TRUE, null, null);
    }
  }

////////////////////////////////////////////////////////////////
// BNavContainerView
////////////////////////////////////////////////////////////////

  /**
   * Build the rows from the histories of the current history
   * device, sorted by display name, and return the table.
   */
  protected BTable makeNavTable(BINavNode container)
  {
    historyDeviceName = getHistoryDeviceName((BValue)container, space);
    BINavNode[] children = null;
    // A missing name, a null space or a device the space does not know all yield an empty table
    // rather than an error.
    if (historyDeviceName == null || space == null || !space.deviceExists(historyDeviceName))
    {
      children = new BINavNode[0];
    }
    else
    {
      BHistoryDevice dev = space.getDevice(historyDeviceName);
      BIHistory[] histories = space.listHistories(dev);
      // The same array is passed as keys and values, so the histories are reordered in place by
      // display name.
      SortUtil.sort(histories, histories, histNameComparator);
      int len = histories.length;
      children = new BINavNode[len];
      for (int i = 0; i < len; i++)
      {
        children[i] = new BHistoryMirror(histories[i], container, true);
      }
    }
    rows = new BNavContainerView.Row[children.length]; 
    for (int i = 0; i < children.length; ++i)
    {
      rows[i] = new BNavContainerView.Row(children[i]);
    }
    // make the table
    
    return new BTable(new BNavContainerView.Model(this), new BNavContainerView.Controller(this));
  }
  
////////////////////////////////////////////////////////////////
// Inner Classes
////////////////////////////////////////////////////////////////

  private static class HistoryNameComparator implements Comparator<BIHistory>
  {
    /**
     * Display names are fetched with a null context, so the order ignores any context-specific
     * naming.
     */
    public int compare(BIHistory h1, BIHistory h2)
    {
      return h1.getNavDisplayName(null).compareTo(h2.getNavDisplayName(null));
    }

    @Override
    public boolean equals(Object o)
    {
      return o instanceof HistoryNameComparator;
    }
  }

////////////////////////////////////////////////////////////////
// Static Methods
////////////////////////////////////////////////////////////////

  static String getHistoryDeviceName(BValue val, BHistorySpace space)
  {
    // Walks up from the value to the first ancestor whose type is a driver:Device and takes that
    // component's name.
    Type deviceType = DEVICE_TYPE.getResolvedType();
    
    String devName = null;
    if (!(val instanceof BComplex)) return devName;
    
    BComplex parent = (BComplex)val;
    while (parent != null)
    {
      if (parent.getType().is(deviceType))
      {
        devName = parent.getName();
        break;
      }
      parent = parent.getParent();
    }
    // The ancestor name is accepted at once when there is no space to check or the space has that
    // device. Otherwise the historyDeviceName slot may replace it. If the slot is empty, the
    // unchecked name is still returned; for example, an ancestor "Ahu1" unknown to the space gives
    // "Ahu1", and makeNavTable then shows no rows.
    if ((devName != null) && ((space == null) || space.deviceExists(devName))) return devName;

    // if not found or specified, default to historyDeviceName property in the given container 
    BValue slotVal = ((BComplex)val).get("historyDeviceName");
    
    if (slotVal instanceof BString && !slotVal.equals(BString.DEFAULT))
    {
      devName = slotVal.toString();
    }
    return devName;
  }

  /**
   * Resolve the history space relative to the given object.
   */
  static BHistorySpace getHistorySpace(BObject val)
  {
    try
    {
      // Resolving the bare history scheme relative to val finds the history space reachable from
      // that object.
      BOrd ord = BOrd.make("history:");
      return (BHistorySpace)ord.get(val);
    }
    catch (Exception e)
    {
      // Any failure becomes null, and every caller checks for null before using the space.
      e.printStackTrace();
      return null;
    }
  }
  
////////////////////////////////////////////////////////////////
// NavListener
////////////////////////////////////////////////////////////////

  public void navEvent(NavEvent event)
  {
    BOrd parentOrd = event.getParentOrd();
    OrdQuery[] list = parentOrd.parse();
    // Only the last query of the parent ord is examined; events whose parent is not a device-level
    // history query are ignored.
    OrdQuery leaf = list[list.length - 1];
    if (!(leaf instanceof HistoryQuery)) return;
    HistoryQuery query = (HistoryQuery)leaf;
    if (!query.isDeviceQuery()) return;
    String devName = query.getDeviceName();
    // if historyDeviceName is not null, make sure it matches the event device name
    if (historyDeviceName != null && !historyDeviceName.equals(devName)) return;
    // One Work instance is created lazily and reused for every event, so repeated events each
    // queue the same rebuild.
    if (work == null)
    {
      work = new Work(this);
    }
    UiEnv.get().invokeLater(work);
  }
  
  static class Work implements Runnable
  {
    BDeviceHistoriesView view;
  
    public Work(BDeviceHistoriesView view)
    {
      this.view = view;
    }
  
    public void run()
    {
      try
      {
        // Runs on the UI thread: it rebuilds the rows for the current value, then relays out the
        // view, and any exception is printed instead of escaping.
        view.makeNavTable((BINavNode)view.getCurrentValue());
        view.relayout();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

  }
  
  private static Lexicon lex = Lexicon.make("history");
  private static final Comparator<BIHistory> histNameComparator = new HistoryNameComparator();
  private static final BTypeSpec DEVICE_TYPE = BTypeSpec.make("driver:Device");
  
  /**
   * Set by makeNavTable; null while no device name could be found.
   */
  String historyDeviceName;
  BHistorySpace space;
  Work work = null;
}
