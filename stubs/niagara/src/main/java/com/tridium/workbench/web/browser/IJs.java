// Stand-in for Niagara's com.tridium.workbench.web.browser.IJs: a value of a browser page's script world, as the Java side reads it.
package com.tridium.workbench.web.browser;

public interface IJs
{
  IJs[] emptyArray = new IJs[0];

  IJs[] toArray();
  IJs get(String property);
  IJs get(int index);
  IJs call(String func, Object... args);
  boolean isNumber();
  int toInt();
  double toDouble();
  boolean isBoolean();
  boolean toBool();
  boolean isNull();
  boolean isObject();
  void set(String property, boolean value);
  void set(String property, String value);
  void set(String property, int value);
  void set(String property, double value);
}
