// Stand-in for Niagara's javax.baja.sys.BComponent: a component with dynamic children, actions, start/stop and callbacks.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BComponent
  extends BComplex
  implements javax.baja.nav.BINavNode
{
  public String getNavName() { return getName(); }
  public String getNavDisplayName(Context cx) { return getDisplayName(cx); }
  public BIcon getNavIcon() { return getIcon(); }
  public javax.baja.nav.BINavNode[] getNavChildren() { return getChildComponents(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }
  public Property add(String name, BValue v, int flags, Context cx) { return add(name, v, flags, null, cx); }
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    Property p = addEntry(name, v, flags, facets);
    BValue added = get(p);
    added(p, cx);
    if (running && added instanceof BComponent) ((BComponent)added).start();
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }
  public void remove(BComplex kid) { remove(kid.getPropertyInParent(), null); }
  public void remove(Property p, Context cx)
  {
    BValue old = get(p);
    if (old instanceof BComponent && ((BComponent)old).running) ((BComponent)old).stop();
    removeEntry(p);
    removed(p, old, cx);
  }

  public void rename(Property p, String newName) { rename(p, newName, null); }
  public void rename(Property p, String newName, Context cx) { String old = p.getName(); renameEntry(p, newName); renamed(p, old, cx); }

  /** Removes every dynamic property. */
  public void removeAll() { for (Property p : getDynamicPropertiesArray()) remove(p, null); }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (Property p : getPropertiesArray()) { BValue v = get(p); if (cls.isInstance(v)) l.add(cls.cast(v)); }
    return l.toArray((T[])java.lang.reflect.Array.newInstance(cls, l.size()));
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /** Calls the doXxx method of the action, with its argument and context as that method takes them. */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    String name = a.getName();
    String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
      for (Method method : c.getDeclaredMethods())
      {
        if (!method.getName().equals(m)) continue;
        Class<?>[] ps = method.getParameterTypes();
        if (java.util.Arrays.stream(ps).anyMatch(Class::isPrimitive)) continue; // an overload that is not the action's
        Object[] args = new Object[ps.length];
        for (int i = 0; i < ps.length; i++) args[i] = ps[i] == Context.class ? cx : arg;
        try
        {
          method.setAccessible(true);
          Object r = method.invoke(this, args);
          return r instanceof BValue ? (BValue)r : null;
        }
        catch (InvocationTargetException e)
        {
          Throwable t = e.getCause();
          if (t instanceof RuntimeException) throw (RuntimeException)t;
          if (t instanceof Error) throw (Error)t;
          throw new BajaRuntimeException(t);
        }
        catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
      }
    throw new BajaRuntimeException("No method " + m + " on " + getType());
  }

  public void fire(Topic t, BValue event, Context cx) { fired(t, event, cx); }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  /** Starts this component and its child components, as the station does. */
  public void start()
  {
    if (running) return;
    running = true;
    call(this::started);
    for (BComponent kid : getChildComponents()) kid.start();
    call(this::descendantsStarted);
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent kid : getChildComponents()) kid.stop();
    running = false;
    call(this::stopped);
  }

  private interface Callback { void run() throws Exception; }
  private void call(Callback c)
  {
    try { c.run(); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

  public void started() throws Exception { }
  public void stopped() throws Exception { }
  public void descendantsStarted() throws Exception { }
  public void changed(Property p, Context cx) { }
  public void added(Property p, Context cx) { }
  public void removed(Property p, BValue old, Context cx) { }
  public void renamed(Property p, String oldName, Context cx) { }
  public void fired(Topic t, BValue event, Context cx) { }
  public void subscribed() { }
  public void unsubscribed() { }

  public void subscribe() { if (subscribers++ == 0) subscribed(); }
  public void unsubscribe() { if (subscribers > 0 && --subscribers == 0) unsubscribed(); }

  public void lease(int depth) { }

  /** The permissions the context's user has on this component; all of them for the station itself (no user). */
  public javax.baja.security.BPermissions getPermissions(Context cx)
  {
    return cx == null || cx.getUser() == null ? javax.baja.security.BPermissions.all : cx.getUser().getPermissionsFor(this);
  }

  /**
   * Every component reports the one shared space in this stub, mounted or not; Niagara returns
   * null for a component not mounted in any space.
   */
  public javax.baja.space.BComponentSpace getComponentSpace() { return javax.baja.space.BComponentSpace.INSTANCE; }

  private boolean running;
  private int subscribers;
}
