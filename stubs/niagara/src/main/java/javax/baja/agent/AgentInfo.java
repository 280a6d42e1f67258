// Stand-in for Niagara's javax.baja.agent.AgentInfo: one registered agent type.
package javax.baja.agent;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public class AgentInfo
{
  public AgentInfo(Type type) { this.type = type; }
  public Type getAgentType() { return type; }
  public String getAgentId() { return type.toString(); }
  public String getDisplayName(javax.baja.sys.Context cx) { return type.getDisplayName(cx); }
  public BObject getInstance() { return type.getInstance(); }
  public String toString() { return getAgentId(); }
  private final Type type;
}
