// Stand-in for Niagara's javax.baja.sys.Flags: slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int TRANSIENT = 0x02;
  public static final int HIDDEN = 0x04;
  public static final int SUMMARY = 0x08;
  public static final int ASYNC = 0x10;
  public static final int NO_RUN = 0x20;
  public static final int DEFAULT_ON_CLONE = 0x40;
  public static final int CONFIRM_REQUIRED = 0x80;
  public static final int OPERATOR = 0x100;
  public static final int EXECUTE_ON_CHANGE = 0x200;
  public static final int FAN_IN = 0x400;
  public static final int NO_AUDIT = 0x800;
  public static final int COMPOSITE = 0x1000;
  public static final int REMOVE_ON_CLONE = 0x2000;
  public static final int METADATA = 0x4000;
  public static final int LINK_TARGET = 0x8000;
  public static final int NON_CRITICAL = 0x10000;
  public static final int USER_DEFINED_1 = 0x10000000;
}
