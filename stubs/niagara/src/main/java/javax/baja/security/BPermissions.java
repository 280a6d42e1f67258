// Stand-in for Niagara's javax.baja.security.BPermissions: a set of permission bits (operator/admin read, write, invoke).
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions
  extends BSimple
{
  public static final int OPERATOR_READ = 0x01;

  public static final BPermissions none = new BPermissions(0);
  public static final BPermissions all = new BPermissions(0x3f);
  public static final BPermissions DEFAULT = none;

  public static BPermissions make(int mask) { return new BPermissions(mask); }
  /**
   * Reads a decimal mask here; Niagara reads letters such as rwiRWI.
   */
  public static BPermissions make(String s) { return make(Integer.parseInt(s.trim())); }
  private BPermissions(int mask) { this.mask = mask; }

  /** True when every bit of the given mask is held. */
  public boolean has(int m) { return (mask & m) == m; }
  public boolean hasOperatorRead() { return has(OPERATOR_READ); }

  public String toString() { return String.valueOf(mask); }
  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).mask == mask; }
  public int hashCode() { return mask; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissions.class);
  private final int mask;
}
