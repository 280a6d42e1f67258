// Stand-in for Niagara's javax.baja.sys.BIObject: what every Baja object and interface answers.
package javax.baja.sys;

public interface BIObject
{
  Type getType();
}
