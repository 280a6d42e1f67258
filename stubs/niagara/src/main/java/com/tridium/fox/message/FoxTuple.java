// Stand-in for Niagara's com.tridium.fox.message.FoxTuple: one named value (boolean, int, string or nested message) of a fox message.
package com.tridium.fox.message;

public class FoxTuple
{
  public FoxTuple(String name, Object value) { this.name = name; this.value = value; }

  public String toString() { return name + "=" + value; }

  public final String name;
  public final Object value;
}
