// Stand-in for Niagara's javax.baja.sys.BNumber: a numeric value.
package javax.baja.sys;

public abstract class BNumber
  extends BSimple
  implements BINumeric
{
  public abstract double getDouble();
  public int getInt() { return (int)getDouble(); }
  public long getLong() { return (long)getDouble(); }
  public float getFloat() { return (float)getDouble(); }
  public double getNumeric() { return getDouble(); }
  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BNumber)o).getDouble() == getDouble(); }
  public int hashCode() { return Double.hashCode(getDouble()); }
  public String toString(Context cx)
  {
    // Only precision is read here; Niagara's number formatting also honors facets such as units.
    int precision = cx == null || cx.getFacets() == null ? -1 : cx.getFacets().geti(BFacets.PRECISION, -1);
    return precision < 0 ? toString() : String.format("%." + precision + "f", getDouble());
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumber.class);
}
