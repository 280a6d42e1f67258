// Stand-in for Niagara's javax.baja.sys.BValue: a value that can be stored in a property.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValue.class);

  public abstract BValue newCopy(boolean exact);
  public BValue newCopy() { return newCopy(false); }
  public BValue newCopy(CopyHints hints) { return newCopy(true); }
}
