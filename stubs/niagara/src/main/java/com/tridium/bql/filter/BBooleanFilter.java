// Stand-in for Niagara's boolean column filter (com.tridium.bql.filter): keeps the rows whose value is the chosen one.
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanFilter
  extends BStruct
  implements BIBqlFilter
{
  public static final Property value = newProperty(0, true, null);
  public boolean getValue() { return getBoolean(value); }
  public void init(BObject v) { }
  public String getPredicate(String col) { return col + " = " + getValue(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanFilter.class);
}
