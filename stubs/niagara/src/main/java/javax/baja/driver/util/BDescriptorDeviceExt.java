// Stand-in for Niagara's javax.baja.driver.util.BDescriptorDeviceExt: a device extension holding descriptors (in folders too).
package javax.baja.driver.util;

import java.util.ArrayList;
import java.util.List;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDescriptorDeviceExt
  extends BDeviceExt
{
  /** Every descriptor under this extension. */
  public BDescriptor[] getDescriptors()
  {
    List<BDescriptor> l = new ArrayList<>();
    collect(this, l);
    return l.toArray(new BDescriptor[0]);
  }

  private static void collect(BComponent c, List<BDescriptor> l)
  {
    for (BComponent kid : c.getChildComponents())
      if (kid instanceof BDescriptor) l.add((BDescriptor)kid);
      else collect(kid, l);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDescriptorDeviceExt.class);
}
