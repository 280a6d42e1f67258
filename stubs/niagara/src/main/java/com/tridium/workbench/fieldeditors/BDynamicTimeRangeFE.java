// Stand-in for Niagara's com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE: the time range editor; setRange is a user's choice (it fires setModified).
package com.tridium.workbench.fieldeditors;

import com.tridium.bql.util.BDynamicTimeRange;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDynamicTimeRangeFE
  extends BWbFieldEditor
{
  protected void doLoadValue(BObject v, Context cx) { range = (BDynamicTimeRange)v; }
  protected BObject doSaveValue(BObject v, Context cx) { return range; }

  /** A user picks a range. */
  public void setRange(BDynamicTimeRange r) { range = r; setModified(); }

  public String describe() { return range == null ? "" : range.toString(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTimeRangeFE.class);
  private BDynamicTimeRange range = BDynamicTimeRange.TODAY;
}
