// Stand-in for Niagara's javax.baja.driver.history.BHistoryImport: a descriptor that imports a device's history into the local database.
package javax.baja.driver.history;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHistoryImport
  extends BArchiveDescriptor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryImport.class);
}
