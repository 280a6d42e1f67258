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
  public static final Type TYPE = Sys.loadType(BRdbmsFolder.folderClass == null ? (BRdbmsFolder.folderClass = classForName("javax.baja.rdb.BRdbmsFolder")) : BRdbmsFolder.folderClass);

/////////////////////////////////////////////////////////////////////////////
// Static Methods
/////////////////////////////////////////////////////////////////////////////

   static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class folderClass;
}
