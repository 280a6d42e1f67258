// Stand-in for Niagara's javax.baja.driver.ui.point.BPointManager: the manager view of a driver's points extension or point folder.
package javax.baja.driver.ui.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public abstract class BPointManager
  extends BAbstractManager
{
  protected MgrController makeController() { return new PointController(this); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointManager.class);
}
