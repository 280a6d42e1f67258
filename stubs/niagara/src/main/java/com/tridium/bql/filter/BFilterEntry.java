// Stand-in for Niagara's com.tridium.bql.filter.BFilterEntry: one column's filter in a filter set, active or not.
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFilterEntry
  extends BStruct
{
  public static final Property active = newProperty(0, false, null);
  public static final Property displayName = newProperty(0, "", null);
  public static final Property filter = newProperty(0, new BNumericFilter(), null);

  public BFilterEntry() { }
  public BFilterEntry(boolean active, String displayName, BIBqlFilter filter) { setActive(active); setString(BFilterEntry.displayName, displayName); set(BFilterEntry.filter, (BValue)filter); }

  public boolean getActive() { return getBoolean(active); }
  public void setActive(boolean v) { setBoolean(active, v); }
  public String getDisplayName() { return getString(displayName); }
  public BIBqlFilter getFilter() { return (BIBqlFilter)get(filter); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterEntry.class);
}
