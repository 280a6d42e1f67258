// Stand-in for the host's plain column (javax.baja.collection): name, type, flags and facets.
package javax.baja.collection;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public class BasicColumn
  implements Column
{
  public BasicColumn(String name, String displayName, Type type, int flags, BFacets facets)
  {
    this.name = name; this.displayName = displayName == null ? name : displayName; this.type = type; this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }
  public String getName() { return name; }
  public String getDisplayName(Context cx) { return displayName; }
  public Type getType() { return type; }
  public BFacets getFacets() { return facets; }
  public String toString() { return name; }
  private final String name, displayName;
  private final Type type;
  private final int flags;
  private final BFacets facets;
}
