// Stand-in for Niagara's javax.baja.workbench.mgr.MgrController: a manager's commands. Discover shows the learn table;
// Add makes a component for each selected discovered row (toTypes, toRow), shows them in the Add dialog (a name field
// and a type drop-down a row) and adds them, as named and typed there, under the viewed component.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;

public class MgrController
{
  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    discover = new Command(manager, "Discover") { public CommandArtifact doInvoke() throws Exception { return doDiscover(null); } };
    add = new Command(manager, "Add") { public CommandArtifact doInvoke() throws Exception { return doAdd(null); } };
  }

  public BAbstractManager getManager() { return manager; }
  public Command[] getCommands() { return new Command[] { discover, add }; }

  /** Shows the learn table. */
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    manager.getLearn().getTable().setVisible(true);
    return null;
  }

  public CommandArtifact doAdd(Context cx) throws Exception
  {
    MgrLearn learn = manager.getLearn();
    Object[] found = learn.getSelectedRoots();
    if (found.length == 0) return null;
    List<MgrEditRow> rows = new ArrayList<>();
    List<MgrTypeInfo[]> types = new ArrayList<>();
    // A plain grid of one name field and one type drop-down per row stands in for Niagara's Add
    // dialog, which edits the new rows in a table with the model's columns.
    BGridPane pane = new BGridPane(2);
    for (int i = 0; i < found.length; i++)
    {
      MgrTypeInfo[] t = learn.toTypes(found[i]);
      MgrEditRow row = makeRow(found[i], t[0]);
      rows.add(row);
      types.add(t);
      BTextDropDown type = new BTextDropDown(t[0].toString(), 20, false);
      for (MgrTypeInfo ti : t) type.getList().addItem(ti);
      pane.add("name" + i, new BTextField(row.getName(), 20, true));
      pane.add("type" + i, type);
    }
    if (BDialog.open(manager, "Add", pane, BDialog.OK_CANCEL) != BDialog.OK) return null;
    BComponent container = (BComponent)manager.getCurrentValue();
    for (int i = 0; i < rows.size(); i++)
    {
      MgrEditRow row = rows.get(i);
      String typeName = ((BTextDropDown)pane.get("type" + i)).getText();
      for (MgrTypeInfo ti : types.get(i))
        if (ti.toString().equals(typeName) && !ti.equals(row.getType())) row = makeRow(found[i], ti);
      String name = ((BTextField)pane.get("name" + i)).getText();
      container.add(name.isEmpty() ? null : name, row.getTarget());
    }
    manager.getModel().refresh();
    return null;
  }

  private MgrEditRow makeRow(Object discovery, MgrTypeInfo type) throws Exception
  {
    MgrEditRow row = new MgrEditRow(manager.getModel().newInstance(type), null, type);
    manager.getLearn().toRow(discovery, row);
    return row;
  }

  private final BAbstractManager manager;
  public final Command discover, add;
}
