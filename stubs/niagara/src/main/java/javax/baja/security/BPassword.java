// Stand-in for Niagara's javax.baja.security.BPassword: a password value (kept in clear here).
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword
  extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");
  public static BPassword make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BPassword(s); }
  private BPassword(String s) { this.value = s; }

  public String getValue() { return value; }
  public String toString() { return "****"; }
  /**
   * Returns the clear text here, whereas Niagara's BPassword encodes a hashed or encrypted form.
   */
  public String encodeToString() { return value; }
  public boolean equals(Object o) { return o instanceof BPassword && ((BPassword)o).value.equals(value); }
  public int hashCode() { return value.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPassword.class);
  private final String value;
}
