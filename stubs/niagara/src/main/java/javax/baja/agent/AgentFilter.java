// Stand-in for Niagara's javax.baja.agent.AgentFilter: picks agents by type.
package javax.baja.agent;

import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo info);

  public static AgentFilter is(Type type)
  {
    return new AgentFilter() { public boolean include(AgentInfo info) { return info.getAgentType().is(type); } };
  }
}
