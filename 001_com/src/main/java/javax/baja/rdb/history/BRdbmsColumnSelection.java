package javax.baja.rdb.history;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsColumnSelection picks one column of a database table: the
 * column enum's range holds the table's (escaped) column names.
 */
public class BRdbmsColumnSelection
  extends BStruct
{
  public static final Property column = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BDynamicEnum getColumn() { return (BDynamicEnum)get(column); }
  public void setColumn(BDynamicEnum v) { set(column, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsColumnSelection.class);

  /** The selected column's name. */
  public String getColumnName() { return SlotPath.unescape(getColumn().getTag()); }

  public String toString(Context cx) { return getColumnName(); }
}
