// Stand-in for Niagara's javax.baja.workbench.mgr.MgrTypeInfo: a type a manager can create.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }
  public static MgrTypeInfo[] makeArray(Type... types) { MgrTypeInfo[] a = new MgrTypeInfo[types.length]; for (int i = 0; i < types.length; i++) a[i] = make(types[i]); return a; }
  protected MgrTypeInfo(Type type) { this.type = type; }

  public String getDisplayName(Context cx) { return type.getDisplayName(cx); }
  public BComponent newInstance() { return (BComponent)type.getInstance(); }

  public boolean equals(Object o) { return o instanceof MgrTypeInfo && ((MgrTypeInfo)o).type == type; }
  public int hashCode() { return type.hashCode(); }
  public String toString() { return getDisplayName(null); }

  private final Type type;
}
