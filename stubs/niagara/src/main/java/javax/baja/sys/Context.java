// Stand-in for Niagara's javax.baja.sys.Context: facets and user of a call.
package javax.baja.sys;

public interface Context
{
  BFacets getFacets();
  BObject getFacet(String name);
  /** The user making the call; null for the station itself. */
  default javax.baja.user.BUser getUser() { return null; }
}
