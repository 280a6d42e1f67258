// Stand-in for Niagara's javax.baja.driver.history.BHistoryExport: a descriptor that exports a local history to the device.
package javax.baja.driver.history;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHistoryExport
  extends BArchiveDescriptor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryExport.class);
}
