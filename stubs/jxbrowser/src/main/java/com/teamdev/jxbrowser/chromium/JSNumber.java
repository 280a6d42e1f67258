// Stand-in for JxBrowser's JSNumber: a script number.
package com.teamdev.jxbrowser.chromium;

public class JSNumber extends JSValue
{
  JSNumber(double d) { super(d); }
  public double getDouble() { return (Double)v; }
  public int getInteger() { return (int)getDouble(); }
  public String toString() { double d = getDouble(); return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long)d) : String.valueOf(d); }
}
