// Stand-in for Niagara's javax.baja.sys.BBlob: an immutable byte array.
package javax.baja.sys;

import java.util.Arrays;
import java.util.Base64;

public final class BBlob
  extends BSimple
{
  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static BBlob make(byte[] b) { return new BBlob(b.clone()); }
  public static BBlob make(String base64) { return new BBlob(Base64.getDecoder().decode(base64.trim())); }
  private BBlob(byte[] b) { this.b = b; }
  public byte[] copyBytes() { return b.clone(); }
  public int size() { return b.length; }
  public boolean equals(Object o) { return o instanceof BBlob && Arrays.equals(((BBlob)o).b, b); }
  public int hashCode() { return Arrays.hashCode(b); }
  public String toString() { return Base64.getEncoder().encodeToString(b); }
  public BObject decodeFromString(String s) { return make(s); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBlob.class);
  private final byte[] b;
}
