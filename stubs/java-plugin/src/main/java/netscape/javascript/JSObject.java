// Stand-in for the Java browser plug-in's netscape.javascript.JSObject: the JDK's JSObject plus the plug-in's getWindow(Applet), which asks the applet's context (the browser page) for its window object. Patched into module jdk.jsobject.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
  protected JSObject() {}

  public abstract Object call(String methodName, Object... args) throws JSException;
  public abstract Object eval(String s) throws JSException;
  public abstract Object getMember(String name) throws JSException;
  public abstract void setMember(String name, Object value) throws JSException;
  public abstract void removeMember(String name) throws JSException;
  public abstract Object getSlot(int index) throws JSException;
  public abstract void setSlot(int index, Object value) throws JSException;

  /** The window of the page holding the applet: its AppletContext's public getWindow(). */
  public static JSObject getWindow(Applet applet) throws JSException
  {
    try
    {
      Object context = applet.getAppletContext();
      return (JSObject)context.getClass().getMethod("getWindow").invoke(context);
    }
    catch (Exception e) { throw new JSException("No page window for the applet: " + e); }
  }
}
