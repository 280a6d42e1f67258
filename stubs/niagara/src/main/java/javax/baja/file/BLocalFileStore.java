// Stand-in for Niagara's javax.baja.file.BLocalFileStore: where a file lives on the local disk.
package javax.baja.file;

import java.io.File;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLocalFileStore
  extends BObject
{
  public BLocalFileStore(File file) { this.file = file; }
  public File getLocalFile() { return file; }
  public String toString() { return file.getPath(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalFileStore.class);
  private final File file;
}
