// Stand-in for Niagara's javax.baja.driver.ui.point.PointModel: the control points under the viewed folder; a new point
// gets the proxy extension of its driver (the points extension's proxy ext type).
package javax.baja.driver.ui.point;

import java.util.List;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class PointModel
  extends MgrModel
{
  public PointModel(BPointManager manager) { super(manager); }

  public boolean accept(BComponent c) { return c instanceof BControlPoint || c instanceof BPointFolder; }

  public BComponent newInstance(MgrTypeInfo type) throws Exception
  {
    BComponent c = super.newInstance(type);
    BPointDeviceExt ext = getDeviceExt();
    if (c instanceof BControlPoint && ext != null)
      ((BControlPoint)c).setProxyExt((BAbstractProxyExt)ext.getProxyExtType().getInstance());
    return c;
  }

  /** The points extension at or above the viewed component. */
  public BPointDeviceExt getDeviceExt()
  {
    for (BComplex c = (BComplex)getManager().getCurrentValue(); c != null; c = c.getParent())
      if (c instanceof BPointDeviceExt) return (BPointDeviceExt)c;
    return null;
  }

  protected void addBooleanPointTypes(List list, boolean writable) { add(list, BBooleanPoint.TYPE, writable, "BBooleanWritable"); }
  protected void addNumericPointTypes(List list, boolean writable) { add(list, BNumericPoint.TYPE, writable, "BNumericWritable"); }
  protected void addEnumPointTypes(List list, boolean writable) { add(list, BEnumPoint.TYPE, writable, "BEnumWritable"); }
  protected void addStringPointTypes(List list, boolean writable) { add(list, BStringPoint.TYPE, writable, "BStringWritable"); }

  /** Adds the read-only point type, and the writable one (javax.baja.control) when asked and present. */
  @SuppressWarnings("unchecked")
  private static void add(List list, Type point, boolean writable, String writableName)
  {
    list.add(MgrTypeInfo.make(point));
    if (!writable) return;
    try { list.add(MgrTypeInfo.make(Sys.loadType(Class.forName("javax.baja.control." + writableName)))); }
    catch (ClassNotFoundException e) { /* no writable kind of this point */ }
  }
}
