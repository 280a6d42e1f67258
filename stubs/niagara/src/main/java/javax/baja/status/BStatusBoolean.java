// Stand-in for Niagara's javax.baja.status.BStatusBoolean: a boolean value with its status.
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean
  extends BStatusValue
{
  public static final Property value = newProperty(0, BBoolean.make(false), null);
  public void setValue(boolean v) { set(value, BBoolean.make(v), null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }

  public BStatusBoolean() { }
  public BStatusBoolean(boolean v) { setValue(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
}
