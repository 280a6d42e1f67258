// Stand-in for Niagara's string column filter (com.tridium.bql.filter): keeps the rows whose value matches a pattern (% = any text).
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringFilter
  extends BStruct
  implements BIBqlFilter
{
  public static final Property pattern = newProperty(0, "%", null);
  public String getPattern() { return getString(pattern); }
  public void init(BObject v) { }
  public String getPredicate(String col) { return col + " like '" + getPattern().replace("'", "''") + "'"; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringFilter.class);
}
