// Stand-in for Niagara's older javax.baja.util.Array: an untyped growable array.
package javax.baja.util;

public class Array
  extends javax.baja.nre.util.Array<Object>
{
  public Array() { super(Object.class); }
}
