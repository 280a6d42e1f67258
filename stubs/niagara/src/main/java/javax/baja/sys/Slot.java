// Stand-in for Niagara's javax.baja.sys.Slot: a named member of a complex (property, action or topic).
package javax.baja.sys;

public abstract class Slot
{
  Slot(int flags, BFacets facets, String name)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.name = name;
    if (name == null)
      declaringClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
        .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(c -> !Slot.class.isAssignableFrom(c) && c != BComplex.class)
        .findFirst().orElse(null));
  }

  public String getName()
  {
    if (name == null && declaringClass != null) Type.nameSlots(declaringClass);
    return name;
  }

  public int getDefaultFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return !dynamic; }
  public boolean isDynamic() { return dynamic; }
  public Property asProperty() { return (Property)this; }

  /**
   * Splits camelCase without capitalizing, so buttonStyle gives "button Style", where Niagara
   * shows "Button Style".
   */
  public String getDefaultDisplayName(Context cx)
  {
    return getName().replaceAll("([a-z])([A-Z])", "$1 $2");
  }

  public String toString() { return getName(); }

  String name;
  int flags;
  BFacets facets;
  boolean dynamic;
  private Class<?> declaringClass;
}
