// Stand-in for JxBrowser's JSString: a script string.
package com.teamdev.jxbrowser.chromium;

public class JSString extends JSValue
{
  JSString(String s) { super(s); }
  public String getStringValue() { return (String)v; }
}
