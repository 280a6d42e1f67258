// Stand-in for Niagara's javax.baja.driver.history.BArchiveFolder: a folder of history imports/exports.
package javax.baja.driver.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BArchiveFolder
  extends BComponent
  implements BIArchiveFolder
{
  public Type getArchiveFolderType() { return TYPE; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BArchiveFolder.class);
}
