// Stand-in for Niagara's javax.baja.status.BStatusString: a String value with its status.
package javax.baja.status;

import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusString
  extends BStatusValue
{
  public static final Property value = newProperty(0, BString.make(""), null);
  public void setValue(String v) { set(value, BString.make(v), null); }
  public BValue getValueValue() { return get(value); }
  public void setValueValue(BValue v) { set(value, v, null); }

  public BStatusString() { }
  public BStatusString(String v) { setValue(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusString.class);
}
