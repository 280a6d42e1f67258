// Stand-in for Niagara's javax.baja.sys.BINumeric: something that answers a number.
package javax.baja.sys;

public interface BINumeric
  extends BIObject
{
  Type TYPE = Sys.loadType(BINumeric.class);
  double getNumeric();
}
