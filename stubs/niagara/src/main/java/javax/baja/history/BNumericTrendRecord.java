// Stand-in for Niagara's javax.baja.history.BNumericTrendRecord: a trend record of a numeric value.
package javax.baja.history;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, 0.0, null);
  public double getNumericValue() { return getDouble(value); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);
}
