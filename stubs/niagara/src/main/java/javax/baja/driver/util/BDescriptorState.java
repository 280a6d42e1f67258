// Stand-in for Niagara's javax.baja.driver.util.BDescriptorState: whether a descriptor is idle, pending or executing.
package javax.baja.driver.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDescriptorState
  extends BFrozenEnum
{
  public static final int IDLE = 0, PENDING = 1, IN_PROGRESS = 2;
  public static final BDescriptorState idle = new BDescriptorState(IDLE);
  public static final BDescriptorState pending = new BDescriptorState(PENDING);
  public static final BDescriptorState inProgress = new BDescriptorState(IN_PROGRESS);
  public static final BDescriptorState DEFAULT = idle;
  private BDescriptorState(int ordinal) { super(ordinal); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDescriptorState.class);
}
