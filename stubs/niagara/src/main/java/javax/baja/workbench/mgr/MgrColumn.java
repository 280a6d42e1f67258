// Stand-in for Niagara's javax.baja.workbench.mgr.MgrColumn: a column of a manager's table: a title and how a row's cell is read.
package javax.baja.workbench.mgr;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class MgrColumn
{
  public MgrColumn(String displayName, int flags) { this.displayName = displayName; this.flags = flags; }

  public String getDisplayName() { return displayName; }

  /** The cell of a row (a component of the manager, or a discovered object of its learn). */
  public abstract Object get(Object row);

  public String toDisplayString(Object row, Context cx)
  {
    Object v = get(row);
    return v == null ? "" : v instanceof BObject ? ((BObject)v).toString(cx) : v.toString();
  }

  public String toString() { return displayName; }

  /** The component's slot path. */
  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("Path", flags); }
    public Object get(Object row) { return ((BComponent)row).getSlotPath().toString(); }
  }

  public static class Name extends MgrColumn
  {
    public Name() { super("Name", 0); }
    public Object get(Object row) { String n = ((BComponent)row).getName(); return n == null ? null : SlotPath.unescape(n); }
  }

  public static class Type extends MgrColumn
  {
    public Type() { super("Type", 0); }
    public Object get(Object row) { return ((BComponent)row).getType().getDisplayName(null); }
  }

  /** The row's toString (a point shows its out value). */
  public static class ToString extends MgrColumn
  {
    public ToString(String displayName, int flags) { super(displayName, flags); }
    public Object get(Object row) { return ((BObject)row).toString(null); }
  }

  /** The value at a path of properties (e.g. proxyExt then valueColumn). */
  public static class PropPath extends MgrColumn
  {
    public PropPath(Property[] path) { this(path, 0); }
    public PropPath(Property[] path, int flags)
    {
      super(path[path.length - 1].getDefaultDisplayName(null), flags);
      this.path = path;
    }

    public Object get(Object row)
    {
      Object v = row;
      for (Property p : path)
      {
        if (!(v instanceof BComplex) || ((BComplex)v).getProperty(p.getName()) == null) return null;
        v = ((BComplex)v).get(p.getName());
      }
      return v;
    }

    private final Property[] path;
  }

  private final String displayName;
  private final int flags;
}
