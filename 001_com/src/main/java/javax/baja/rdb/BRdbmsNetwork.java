/*
 * Device network for relational databases. It reports BRdbms as its device type and BRdbmsFolder
 * as its folder type.
 */
package javax.baja.rdb;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRdbmsNetwork
  extends BDeviceNetwork
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsNetwork.class);


////////////////////////////////////////////////////////////////
// Relationships
////////////////////////////////////////////////////////////////

  @Override
  public Type getDeviceType() { return BRdbms.TYPE; }

  /**
   * Pairs with BRdbmsFolder, which is itself a BDeviceFolder.
   */
  @Override
  public Type getDeviceFolderType() { return BRdbmsFolder.TYPE; }
}
