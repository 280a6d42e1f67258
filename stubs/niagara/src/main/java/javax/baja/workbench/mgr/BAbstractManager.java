// Stand-in for Niagara's javax.baja.workbench.mgr.BAbstractManager: a view managing the child components of its value:
// the learn table (discovered objects) above, the model's table (existing rows) below, the controller's buttons at the bottom.
package javax.baja.workbench.mgr;

import com.tridium.platform.ui.util.BButtonPane;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.enums.BOrientation;
import javax.baja.workbench.view.BWbView;

public abstract class BAbstractManager
  extends BWbView
{
  protected abstract MgrModel makeModel();
  protected MgrLearn makeLearn() { return null; }
  protected MgrController makeController() { return new MgrController(this); }

  public MgrModel getModel() { if (model == null) model = makeModel(); return model; }
  public MgrLearn getLearn() { if (learn == null) learn = makeLearn(); return learn; }
  public MgrController getController() { if (controller == null) controller = makeController(); return controller; }

  protected void doLoadValue(BObject v, Context cx) throws Exception
  {
    getModel().load((BComponent)v);
    BEdgePane pane = new BEdgePane();
    MgrLearn l = getLearn();
    if (l == null) pane.setCenter(getModel().getTable());
    else
    {
      l.getColumns();
      l.getTable().setVisible(false);
      BSplitPane split = new BSplitPane(BOrientation.vertical, 50);
      split.setWidget1(l.getTable());
      split.setWidget2(getModel().getTable());
      pane.setCenter(split);
    }
    pane.setBottom(new BButtonPane(getController().getCommands()));
    setContent(pane);
  }

  public void stopped() throws Exception
  {
    if (model != null) model.unsubscribe();
    super.stopped();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractManager.class);

  private MgrModel model;
  private MgrLearn learn;
  private MgrController controller;
}
