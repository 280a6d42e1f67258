// Stand-in for Niagara's javax.baja.registry.TypeInfo: registry facts about a type.
package javax.baja.registry;

import javax.baja.sys.Type;

public class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }
  public Type getType() { return type; }
  public boolean is(Type t) { return type.is(t); }
  private final Type type;
}
