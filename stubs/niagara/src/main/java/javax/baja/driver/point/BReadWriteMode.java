// Stand-in for Niagara's javax.baja.driver.point.BReadWriteMode: whether a proxy point reads, writes or both.
package javax.baja.driver.point;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BReadWriteMode
  extends BFrozenEnum
{
  public static final int READONLY = 0, READWRITE = 1, WRITEONLY = 2;
  public static final BReadWriteMode readonly = new BReadWriteMode(READONLY);
  public static final BReadWriteMode readwrite = new BReadWriteMode(READWRITE);
  public static final BReadWriteMode writeonly = new BReadWriteMode(WRITEONLY);
  public static final BReadWriteMode DEFAULT = readonly;
  private BReadWriteMode(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReadWriteMode.class);
}
