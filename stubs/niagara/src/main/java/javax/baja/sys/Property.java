// Stand-in for Niagara's javax.baja.sys.Property: a slot holding a value, with its default.
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets, String name)
  {
    super(flags, facets, name);
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }
  public Type getType() { return def == null ? BValue.TYPE : def.getType(); }

  final BValue def;
}
