// Stand-in for Niagara's javax.baja.agent.AgentList: an ordered list of agents.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  public AgentList(List<AgentInfo> list) { this.list = new ArrayList<>(list); }
  public int size() { return list.size(); }
  public AgentInfo get(int i) { return list.get(i); }
  public AgentInfo getDefault() { if (list.isEmpty()) throw new NoSuchAgentException("no agent"); return list.get(0); }
  public AgentList filter(AgentFilter f) { List<AgentInfo> l = new ArrayList<>(); for (AgentInfo a : list) if (f.include(a)) l.add(a); return new AgentList(l); }
  public AgentInfo[] list() { return list.toArray(new AgentInfo[0]); }
  public void add(AgentInfo a) { list.add(a); }
  public void remove(AgentInfo a) { list.remove(a); }
  public void remove(String id) { list.removeIf(a -> a.getAgentId().equals(id)); }
  public AgentInfo get(String id) { for (AgentInfo a : list) if (a.getAgentId().equals(id)) return a; return null; }
  public String toString() { return list.toString(); }
  private final List<AgentInfo> list;
}
