// Stand-in for Niagara's javax.baja.nre.util.IFilter: accepts or rejects an object.
package javax.baja.nre.util;

public interface IFilter
{
  boolean accept(Object obj);
}
