// Stand-in for Niagara's javax.baja.space.BComponentSpace: the space a component tree lives in. fw(109, component,
// "reflect:method", arg, cx) is the station call Workbench makes: it calls the component's public method by name
// (with the BValue argument when given) and answers its result.
package javax.baja.space;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BComponentSpace
  extends BObject
{
  public static final int REFLECT = 109;
  public static final BComponentSpace INSTANCE = new BComponentSpace();

  public Object fw(int x, Object a, Object b, Object c, Object d)
  {
    if (x != REFLECT || !(b instanceof String) || !((String)b).startsWith("reflect:")) return null;
    String name = ((String)b).substring("reflect:".length());
    for (Method m : a.getClass().getMethods())
    {
      if (!m.getName().equals(name)) continue;
      Class<?>[] ps = m.getParameterTypes();
      if (c == null ? ps.length != 0 : ps.length != 1 || !ps[0].isInstance(c)) continue;
      try { return c == null ? m.invoke(a) : m.invoke(a, c); }
      catch (InvocationTargetException e) { throw new BajaRuntimeException(e.getCause()); }
      catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
    }
    throw new BajaRuntimeException("No method " + name + " on " + a.getClass().getName());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentSpace.class);
}
