// Stand-in for JxBrowser's JSObject: a script object holding named properties.
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSObject extends JSValue
{
  public JSObject() { super(null); }

  public JSValue getProperty(String name) { synchronized (props) { JSValue v = props.get(name); return v == null ? UNDEFINED : v; } }
  public boolean hasProperty(String name) { synchronized (props) { return props.containsKey(name); } }
  /** Sets a property to a Java value (String, Number, Boolean, JSValue, JSFunctionCallback, Map). */
  public boolean setProperty(String name, Object value) { synchronized (props) { props.put(name, of(value)); } return true; }
  public boolean removeProperty(String name) { synchronized (props) { return props.remove(name) != null; } }
  public List<String> getPropertyNames() { synchronized (props) { return new ArrayList<>(props.keySet()); } }

  public String toString() { return "[object Object]"; }

  final Map<String, JSValue> props = new LinkedHashMap<>();
}
