// Stand-in for JxBrowser's JSBoolean: a script boolean.
package com.teamdev.jxbrowser.chromium;

public class JSBoolean extends JSValue
{
  JSBoolean(boolean b) { super(b); }
  public boolean getBooleanValue() { return (Boolean)v; }
}
