// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetEventStateFilter: the event-state filter of GetEnrollmentSummary.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetEventStateFilter
  extends BFrozenEnum
{
  public static final BBacnetEventStateFilter offnormal = new BBacnetEventStateFilter(0);
  public static final BBacnetEventStateFilter fault = new BBacnetEventStateFilter(1);
  public static final BBacnetEventStateFilter normal = new BBacnetEventStateFilter(2);
  public static final BBacnetEventStateFilter all = new BBacnetEventStateFilter(3);
  public static final BBacnetEventStateFilter active = new BBacnetEventStateFilter(4);
  public static final BBacnetEventStateFilter DEFAULT = offnormal;

  private BBacnetEventStateFilter(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEventStateFilter.class);
}
