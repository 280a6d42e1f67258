/*
 * Wraps a JxBrowser JSValue so Java code can read, write and call JavaScript values through IJs.
 * Methods that reach into an object (array conversion, property get and set, calls, toString) run
 * inside AccessController.doPrivileged. Each JSValue they return is wrapped again through make, so
 * callers walk nested values one step at a time. Object-only methods cast the held value through
 * asObject, so callers should check isObject first.
 */
package com.tridium.jx.browser;

import com.teamdev.jxbrowser.chromium.JSArray;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.tridium.workbench.web.browser.IJs;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class JxJs
  implements IJs
{
  /**
   * The wrapped script value, set once by the constructor and read by every accessor.
   */
  private JSValue value;

  private JxJs(JSValue v)
  {
    this.value = v;
  }

  /**
   * Factory used for every value handed back to callers, including elements, properties and call
   * results.
   */
  static JxJs make(JSValue value)
  {
    return new JxJs(value);
  }

  public IJs[] toArray()
  {
    // Null, undefined and primitive values return emptyArray instead of failing the cast in
    // asObject.
    if (!isObject())
    {
      return emptyArray;
    }

    return AccessController.doPrivileged
      (new PrivilegedAction<IJs[]>()
      {
        public IJs[] run()
        {
          JSObject obj = asObject();
          JSArray jsArray = obj.asArray();
          IJs[] array = new IJs[jsArray.length()];
          // Each element is wrapped on its own, so a three-element array yields three JxJs
          // instances.
          for (int i = 0; i < array.length; i++)
          {
            array[i] = make(jsArray.get(i));
          }
          return array;
        }
      });
  }

  public IJs get(final String property)
  {
    return AccessController.doPrivileged
      (new PrivilegedAction<IJs>()
      {
        public IJs run()
        {
          return make(asObject().getProperty(property));
        }
      });
  }

  public IJs get(int index)
  {
    // The index becomes a property name, so get(2) reads property "2", matching JavaScript
    // indexing.
    return get(String.valueOf(index));
  }

  public IJs call(final String func, final Object... args)
  {
    return AccessController.doPrivileged
      (new PrivilegedAction<IJs>()
      {
        public IJs run()
        {
          JSObject obj = asObject();
          // func must name a function property; the object itself is passed as this, so the method
          // sees its owner.
          JSFunction function = (JSFunction)obj.getProperty(func);
          return make(function.invoke(obj, args));
        }
      });
  }

  public boolean isNumber()
  {
    return value.isNumber();
  }

  public int toInt()
  {
    return value.asNumber().getInteger();
  }

  public double toDouble()
  {
    return value.asNumber().getDouble();
  }

  public boolean isBoolean()
  {
    return value.isBoolean();
  }

  public boolean toBool()
  {
    return value.asBoolean().getBooleanValue();
  }

  @Override
  public boolean isNull()
  {
    // Undefined counts as null, so reading a missing property through get reports isNull as true.
    return value.isNull() || value.isUndefined();
  }

  public void set(final String property, final boolean target)
  {
    AccessController.doPrivileged
      (new PrivilegedAction<Void>()
      {
        public Void run()
        {
          asObject().setProperty(property, target);
          return null;
        }
      });
  }

  public void set(final String property, final String target)
  {
    AccessController.doPrivileged
      (new PrivilegedAction<Void>()
      {
        public Void run()
        {
          asObject().setProperty(property, target);
          return null;
        }
      });
  }

  public void set(final String property, final int target)
  {
    AccessController.doPrivileged
      (new PrivilegedAction<Void>()
      {
        public Void run()
        {
          asObject().setProperty(property, target);
          return null;
        }
      });
  }

  public void set(final String property, final double target)
  {
    AccessController.doPrivileged
      (new PrivilegedAction<Void>()
      {
        public Void run()
        {
          asObject().setProperty(property, target);
          return null;
        }
      });
  }

  public boolean isObject()
  {
    return value instanceof JSObject;
  }

  @Override
  public String toString()
  {
    String txt = null;
    if (isObject())
    {
      txt = AccessController.doPrivileged(new PrivilegedAction<String>()
      {
        public String run()
        {
            JSObject obj = asObject();
            // Prefers the object's own toString, as JavaScript would; when it has none, txt stays
            // null and the fallback below is used.
            return obj.hasProperty("toString") ?
              ((JSFunction)obj.getProperty("toString")).invoke(obj).asString().getStringValue() : null;
          }
      });
    }
    if (txt == null)
    {
      txt = this.value.asString().getStringValue();
    }
    return txt;
  }

  private JSObject asObject()
  {
    // Unchecked cast; only valid when isObject is true.
    return (JSObject)this.value;
  }
}
