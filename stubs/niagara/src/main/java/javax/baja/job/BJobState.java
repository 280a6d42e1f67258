// Stand-in for Niagara's javax.baja.job.BJobState: the life-cycle state of a job.
package javax.baja.job;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BJobState
  extends BFrozenEnum
{
  public static final int UNKNOWN = 0, RUNNING = 1, CANCELING = 2, CANCELED = 3, SUCCESS = 4, FAILED = 5;
  public static final BJobState unknown = new BJobState(UNKNOWN);
  public static final BJobState running = new BJobState(RUNNING);
  public static final BJobState canceling = new BJobState(CANCELING);
  public static final BJobState canceled = new BJobState(CANCELED);
  public static final BJobState success = new BJobState(SUCCESS);
  public static final BJobState failed = new BJobState(FAILED);
  public static final BJobState DEFAULT = unknown;

  public static BJobState make(String tag) { return (BJobState)unknown.getRange().get(tag); }
  private BJobState(int ordinal) { super(ordinal); }

  public boolean isRunning() { return this == running || this == canceling; }
  public boolean isComplete() { return getOrdinal() >= CANCELED; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobState.class);
}
