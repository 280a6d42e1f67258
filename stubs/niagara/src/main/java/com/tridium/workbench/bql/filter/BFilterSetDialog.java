// Stand-in for Niagara's com.tridium.workbench.bql.filter.BFilterSetDialog: the dialog that edits a copy of a filter set
// (each column's entry: active flag and filter values); open() shows it (BDialog: its user edits getFilterSet()); the result is that copy.
package com.tridium.workbench.bql.filter;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BFilterSetDialog
  extends BWidget
{
  public BFilterSetDialog() { }
  public BFilterSetDialog(BWidget owner, BFilterSet set) { this.owner = owner; this.original = set; this.copy = (BFilterSet)set.newCopy(true); }

  public void setBoundsCenteredOnOwner() { }

  /** The filter set the user edits while the dialog is open. */
  public BFilterSet getFilterSet() { return copy; }

  public void open() { cancelled = new BDialog(owner, "Filter", this, BDialog.OK_CANCEL, null).show() == BDialog.CANCEL; }
  public boolean isCancelled() { return cancelled; }
  public boolean isModified() { return !copy.equivalent(original); }
  public BFilterSet getResult() { return copy; }

  public String describe()
  {
    StringBuilder sb = new StringBuilder();
    for (BFilterEntry e : copy.getEntries()) sb.append(sb.length() == 0 ? "" : "\n").append(e.getActive() ? "[x] " : "[ ] ").append(e.getDisplayName());
    return sb.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterSetDialog.class);

  private BWidget owner;
  private BFilterSet original, copy;
  private boolean cancelled;
}
