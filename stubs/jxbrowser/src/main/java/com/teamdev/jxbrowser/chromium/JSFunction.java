// Stand-in for JxBrowser's JSFunction: a function of the page's script world; the stand-in's are Java call-backs.
package com.teamdev.jxbrowser.chromium;

public class JSFunction extends JSObject
{
  JSFunction(JSFunctionCallback fn) { this.fn = fn; }

  /** Calls the function with Java arguments; its result comes back as a script value. */
  public JSValue invoke(JSObject thisObject, Object... args)
  {
    Object[] a = new Object[args == null ? 0 : args.length];
    for (int i = 0; i < a.length; i++) a[i] = toJava(of(args[i]));
    return of(fn.invoke(a));
  }

  public String toString() { return "function () { [native code] }"; }

  private final JSFunctionCallback fn;
}
