// Stand-in for Niagara's javax.baja.history.BStringTrendRecord: a trend record of a string value.
package javax.baja.history;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, "", null);
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringTrendRecord.class);
}
