// Stand-in for the state that Niagara's networks and devices share: status, enabled, fault cause and health; started() checks the licence feature and a refusal faults the component.
package javax.baja.driver;

import javax.baja.driver.util.BPingHealth;
import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDriverComponent
  extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property health = newProperty(Flags.READONLY, new BPingHealth(), null);
  public static final Action ping = newAction(0, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public String getFaultCause() { return getString(faultCause); }
  public BPingHealth getHealth() { return (BPingHealth)get(health); }
  public abstract void doPing();

  /** The licence feature this component needs, or null. */
  public Feature getLicenseFeature() { return null; }

  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isDown() { return getStatus().isDown(); }
  /** A fault that a ping cannot clear: a refused licence or a bad configuration. */
  public boolean isFatalFault() { return fatal != null; }

  /** Checks the licence feature, as the host does when a driver component starts. */
  public void started() throws Exception
  {
    fatal = null;
    Feature f = getLicenseFeature();
    if (f != null)
    {
      try { f.check(); }
      catch (Exception e) { configFatal("License: " + e.getMessage()); return; }
    }
    updateStatus();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled && isRunning()) { updateStatus(); for (BComponent kid : getChildComponents()) if (kid instanceof BDriverComponent) ((BDriverComponent)kid).updateStatus(); }
  }

  public void configFatal(String cause) { fatal = cause; setString(faultCause, cause, null); updateStatus(); }

  public void pingOk()
  {
    getHealth().ok();
    if (fatal == null) setString(faultCause, "", null);
    updateStatus();
  }

  public void pingFail(String cause)
  {
    getHealth().fail(cause);
    if (fatal == null) setString(faultCause, cause, null);
    updateStatus();
  }

  /** The status bits from enabled, the fatal fault, the health and the parent's status. */
  public void updateStatus()
  {
    int bits = parentStatus().getBits() & (BStatus.DISABLED | BStatus.FAULT | BStatus.DOWN);
    if (!getEnabled()) bits |= BStatus.DISABLED;
    if (fatal != null) bits |= BStatus.FAULT;
    if (getHealth().getDown()) bits |= BStatus.DOWN;
    if (!getStatus().equals(BStatus.make(bits))) set(status, BStatus.make(bits), null);
  }

  protected abstract BStatus parentStatus();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDriverComponent.class);

  private volatile String fatal;
}
