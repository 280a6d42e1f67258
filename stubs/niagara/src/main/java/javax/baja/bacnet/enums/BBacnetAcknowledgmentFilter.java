// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetAcknowledgmentFilter: the acknowledgment filter of GetEnrollmentSummary.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetAcknowledgmentFilter
  extends BFrozenEnum
{
  /**
   * This stub has no int constants and no make factories, unlike Niagara's frozen enums, which
   * provide both.
   */
  public static final BBacnetAcknowledgmentFilter all = new BBacnetAcknowledgmentFilter(0);
  public static final BBacnetAcknowledgmentFilter acked = new BBacnetAcknowledgmentFilter(1);
  public static final BBacnetAcknowledgmentFilter notAcked = new BBacnetAcknowledgmentFilter(2);
  public static final BBacnetAcknowledgmentFilter DEFAULT = all;

  private BBacnetAcknowledgmentFilter(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetAcknowledgmentFilter.class);
}
