// Stand-in for JxBrowser's JSArray: a script array.
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class JSArray extends JSObject
{
  JSArray(List<JSValue> items) { this.items = new ArrayList<>(items); }
  public int length() { return items.size(); }
  public JSValue get(int i) { return i >= 0 && i < items.size() ? items.get(i) : UNDEFINED; }
  public JSValue getProperty(String name)
  {
    if (name.equals("length")) return new JSNumber(items.size());
    try { return get(Integer.parseInt(name)); } catch (NumberFormatException e) { return super.getProperty(name); }
  }
  public String toString() { return items.stream().map(v -> v.isNull() || v.isUndefined() ? "" : v.toString()).collect(Collectors.joining(",")); }
  final List<JSValue> items;
}
