// Stand-in for Niagara's javax.baja.registry.TypeInfo: registry facts about a type.
package javax.baja.registry;

import javax.baja.agent.AgentList;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }
  public Type getTypeSpecType() { return type; }
  public Type getType() { return type; }
  public String getTypeName() { return type.getTypeName(); }
  public boolean is(Type t) { return type.is(t); }
  public AgentList getAgents() { return Sys.getRegistry().getAgents(type); }
  public Object getInstance() { return type.getInstance(); }
  private final Type type;
}
