// Stand-in for Niagara's javax.baja.workbench.mgr.MgrEditRow: a component being made (or edited) in a manager, with its name and type.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;

public class MgrEditRow
{
  public MgrEditRow(BComponent target, String name, MgrTypeInfo type) { this.target = target; this.name = name; this.type = type; }

  public BComponent getTarget() { return target; }
  public String getName() { return name; }
  public void setDefaultName(String n) { name = n; }
  public MgrTypeInfo getType() { return type; }

  private final BComponent target;
  private final MgrTypeInfo type;
  private String name;
}
