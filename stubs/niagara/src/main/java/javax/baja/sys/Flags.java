// Stand-in for Niagara's javax.baja.sys.Flags: slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int TRANSIENT = 0x02;
  public static final int HIDDEN = 0x04;
  public static final int SUMMARY = 0x08;
  public static final int ASYNC = 0x10;
  public static final int OPERATOR = 0x100;
}
