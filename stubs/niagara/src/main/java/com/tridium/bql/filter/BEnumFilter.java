// Stand-in for Niagara's enum column filter (com.tridium.bql.filter): keeps the rows whose value has one of the chosen tags (comma separated).
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumFilter
  extends BStruct
  implements BIBqlFilter
{
  public static final Property range = newProperty(0, BEnumRange.DEFAULT, null);
  public static final Property tags = newProperty(0, "", null);
  public String getTags() { return getString(tags); }
  public void setTags(String v) { setString(tags, v); }
  public void init(BObject v) { if (v instanceof BEnum) set(range, ((BEnum)v).getRange()); }
  public String getPredicate(String col)
  {
    StringBuilder sb = new StringBuilder();
    for (String t : getTags().split(",")) if (!t.trim().isEmpty()) sb.append(sb.length() == 0 ? "" : " or ").append(col).append(" = '").append(t.trim()).append('\'');
    return sb.toString();
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumFilter.class);
}
