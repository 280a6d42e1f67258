// Stand-in for Niagara's BACnet priority filter: the minimum and maximum event priority a GetEnrollmentSummary asks for.
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetPriorityFilter
  extends BStruct
{
  public static final Property minPriority = newProperty(0, 0, null);
  public static final Property maxPriority = newProperty(0, 255, null);

  public int getMinPriority() { return getInt(minPriority); }
  public void setMinPriority(int v) { setInt(minPriority, v); }
  public int getMaxPriority() { return getInt(maxPriority); }
  public void setMaxPriority(int v) { setInt(maxPriority, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetPriorityFilter.class);
}
