/*
 * Device folder type for grouping rdbms devices; it adds nothing beyond its Type registration.
 */
package javax.baja.rdb;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRdbmsFolder
  extends BDeviceFolder
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType()                      { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsFolder.class);
}
