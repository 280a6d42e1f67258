// Stand-in for JxBrowser's JSValue: a value of a page's script world (null, undefined, string, number, boolean or object).
package com.teamdev.jxbrowser.chromium;

import java.util.Map;

/**
 * Any Java object that of does not map to a script type becomes its toString text here, whereas
 * JxBrowser injects the object itself for the script to call.
 */
public class JSValue
{
  JSValue(Object v) { this.v = v; }

  static final JSValue NULL = new JSValue(null);
  static final JSValue UNDEFINED = new JSValue(null);


  public boolean isNull() { return this == NULL; }
  public boolean isUndefined() { return this == UNDEFINED; }
  public boolean isString() { return this instanceof JSString; }
  public boolean isNumber() { return this instanceof JSNumber; }
  public boolean isBoolean() { return this instanceof JSBoolean; }
  public boolean isObject() { return this instanceof JSObject; }
  public boolean isFunction() { return this instanceof JSFunction; }

  public JSString asString() { return this instanceof JSString ? (JSString)this : new JSString(toString()); }
  public JSNumber asNumber() { if (this instanceof JSNumber) return (JSNumber)this; throw new IllegalStateException("Not a number: " + this); }
  public JSBoolean asBoolean() { if (this instanceof JSBoolean) return (JSBoolean)this; throw new IllegalStateException("Not a boolean: " + this); }
  public JSObject asObject() { if (this instanceof JSObject) return (JSObject)this; throw new IllegalStateException("Not an object: " + this); }
  public JSArray asArray() { if (this instanceof JSArray) return (JSArray)this; throw new IllegalStateException("Not an array: " + this); }
  public JSFunction asFunction() { if (this instanceof JSFunction) return (JSFunction)this; throw new IllegalStateException("Not a function: " + this); }

  public String toString() { return this == NULL ? "null" : this == UNDEFINED ? "undefined" : String.valueOf(v); }

  /** The script value of a Java value. */
  static JSValue of(Object o)
  {
    if (o == null) return NULL;
    if (o instanceof JSValue) return (JSValue)o;
    if (o instanceof String) return new JSString((String)o);
    if (o instanceof Number) return new JSNumber(((Number)o).doubleValue());
    if (o instanceof Boolean) return new JSBoolean((Boolean)o);
    if (o instanceof JSFunctionCallback) return new JSFunction((JSFunctionCallback)o);
    if (o instanceof Map)
    {
      JSObject obj = new JSObject();
      ((Map<?, ?>)o).forEach((k, val) -> obj.setProperty(String.valueOf(k), val));
      return obj;
    }
    return new JSString(o.toString());
  }

  /** The Java value a callback receives: String, Double, Boolean, JSObject or null. */
  static Object toJava(JSValue v)
  {
    if (v == null || v.isNull() || v.isUndefined()) return null;
    if (v instanceof JSObject) return v;
    return v.v;
  }

  final Object v;
}
