// Stand-in for Niagara's javax.baja.naming.OrdQuery: one scheme:body part of an ord.
package javax.baja.naming;

public interface OrdQuery
{
  String getScheme();
  String getBody();
  default boolean isSession() { return false; }
  default void normalize(OrdQueryList list, int index) { }
}
