// Stand-in for Niagara's javax.baja.driver.history.BHistoryDeviceExt: the histories extension of a device, holding history imports and exports.
package javax.baja.driver.history;

import javax.baja.driver.util.BDescriptorDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHistoryDeviceExt
  extends BDescriptorDeviceExt
  implements BIArchiveFolder
{
  public Type getImportDescriptorType() { return BHistoryImport.TYPE; }
  public Type getExportDescriptorType() { return BHistoryExport.TYPE; }
  public boolean supportsGenericArchiveFolder() { return false; }
  public Type getArchiveFolderType() { return BArchiveFolder.TYPE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDeviceExt.class);
}
