// Stand-in for Niagara's javax.baja.driver.util.BDescriptor: a configured task of a device (an export, an import) with an execute action, enabled, status, fault cause and execution times.
package javax.baja.driver.util;

import javax.baja.driver.BDevice;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDescriptor
  extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property state = newProperty(Flags.READONLY | Flags.TRANSIENT, BDescriptorState.idle, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property lastAttempt = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastFailure = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Action execute = newAction(0, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void execute() { invoke(execute, null, null); }

  /** The execute action: runs descriptorExecute when enabled, marking the attempt and its outcome. */
  public void doExecute(Context cx)
  {
    if (!getEnabled()) return;
    executeInProgress();
    try { descriptorExecute(cx); executeOk(); }
    catch (Exception e) { executeFail(e.getMessage() == null ? e.toString() : e.getMessage()); }
  }

  /** The work of the descriptor. */
  protected abstract void descriptorExecute(Context cx) throws Exception;

  public void executeInProgress() { set(state, BDescriptorState.inProgress); set(lastAttempt, BAbsTime.now()); }
  public void executeOk() { set(state, BDescriptorState.idle); set(lastSuccess, BAbsTime.now()); setString(faultCause, "", null); updateStatus(); }
  public void executeFail(String cause) { set(state, BDescriptorState.idle); set(lastFailure, BAbsTime.now()); setString(faultCause, cause == null ? "" : cause, null); updateStatus(); }

  public BDevice getDevice()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BDevice) return (BDevice)c;
    return null;
  }

  public void changed(Property p, Context cx) { super.changed(p, cx); if (p == enabled) updateStatus(); }

  /** Disabled when not enabled, fault when the last execution failed. */
  void updateStatus()
  {
    int bits = (getEnabled() ? 0 : BStatus.DISABLED) | (getFaultCause().isEmpty() ? 0 : BStatus.FAULT);
    if (getStatus().getBits() != bits) set(status, BStatus.make(bits));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDescriptor.class);
}
