// Stand-in for Niagara's javax.baja.sys.BStruct: a complex with only frozen properties.
package javax.baja.sys;

public abstract class BStruct
  extends BComplex
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStruct.class);
}
