// Stand-in for Niagara's javax.baja.file.types.text.BCsvFile: a comma separated values file.
package javax.baja.file.types.text;

import javax.baja.file.FilePath;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCsvFile
  extends BTextFile
{
  public BCsvFile(FilePath path) { super(path); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCsvFile.class);
}
