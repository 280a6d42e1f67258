// Stand-in for Niagara's com.tridium.bql.filter.BFilterSet: the filter entries of a table's columns (slot name = column name); its predicate joins the active ones with "and".
package com.tridium.bql.filter;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFilterSet
  extends BComponent
{
  public BFilterEntry[] getEntries() { return getChildren(BFilterEntry.class); }
  public BFilterEntry getEntry(String column) { return (BFilterEntry)get(column); }

  public boolean anyActive()
  {
    for (BFilterEntry e : getEntries()) if (e.getActive()) return true;
    return false;
  }

  public String getPredicate()
  {
    StringBuilder sb = new StringBuilder();
    for (BFilterEntry e : getEntries())
    {
      if (!e.getActive()) continue;
      String p = e.getFilter().getPredicate(e.getName());
      if (p == null || p.isEmpty()) continue;
      sb.append(sb.length() == 0 ? "" : " and ").append('(').append(p).append(')');
    }
    return sb.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterSet.class);
}
