// Stand-in for Niagara's numeric column filter (com.tridium.bql.filter): keeps values from min to max (NaN = open).
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericFilter
  extends BStruct
  implements BIBqlFilter
{
  public static final Property min = newProperty(0, Double.NaN, null);
  public static final Property max = newProperty(0, Double.NaN, null);
  public double getMin() { return getDouble(min); }
  public void setMin(double v) { setDouble(min, v); }
  public double getMax() { return getDouble(max); }

  public void init(BObject value) { }
  public String getPredicate(String col)
  {
    String lo = Double.isNaN(getMin()) ? null : col + " >= " + getMin();
    String hi = Double.isNaN(getMax()) ? null : col + " <= " + getMax();
    return lo == null ? hi : hi == null ? lo : lo + " and " + hi;
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericFilter.class);
}
