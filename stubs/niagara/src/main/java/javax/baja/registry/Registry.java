// Stand-in for Niagara's javax.baja.registry.Registry: the agents registered on types, read from each module's module-include.xml (<agent class="..." on="..."/>).
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class Registry
{
  public AgentList getAgents(TypeInfo info) { return getAgents(info.getType()); }

  /** Agents on the type or any of its super types and interfaces. */
  public AgentList getAgents(Type type)
  {
    List<AgentInfo> l = new ArrayList<>();
    for (String[] a : agents())
    {
      Class<?> on = load(a[1]);
      Class<?> agent = on != null && on.isAssignableFrom(type.getTypeClass()) ? load(a[0]) : null;
      if (agent != null) l.add(new AgentInfo(Sys.loadType(agent)));
    }
    return new AgentList(l);
  }

  /** The class that a module-include.xml line <type name="N" class="C"/> declares for the type name, or null. */
  public synchronized String getTypeClassName(String typeName)
  {
    if (types == null)
    {
      types = new java.util.HashMap<>();
      Pattern p = Pattern.compile("<type\\s+name=\"([^\"]+)\"\\s+class=\"([^\"]+)\"");
      try
      {
        for (Enumeration<URL> urls = Registry.class.getClassLoader().getResources("module-include.xml"); urls.hasMoreElements(); )
          try (InputStream in = urls.nextElement().openStream())
          {
            Matcher m = p.matcher(new String(in.readAllBytes(), "UTF-8"));
            while (m.find()) types.put(m.group(1), m.group(2));
          }
      }
      catch (java.io.IOException e) { throw new BajaRuntimeException(e); }
    }
    return types.get(typeName);
  }

  private java.util.Map<String, String> types;

  private synchronized List<String[]> agents()
  {
    if (agents == null)
    {
      agents = new ArrayList<>();
      Pattern p = Pattern.compile("<agent\\s+class=\"([^\"]+)\"\\s+on=\"([^\"]+)\"");
      try
      {
        Enumeration<URL> urls = Registry.class.getClassLoader().getResources("module-include.xml");
        while (urls.hasMoreElements())
          try (InputStream in = urls.nextElement().openStream())
          {
            Matcher m = p.matcher(new String(in.readAllBytes(), "UTF-8"));
            while (m.find()) agents.add(new String[] { m.group(1), m.group(2) });
          }
      }
      catch (java.io.IOException e) { throw new BajaRuntimeException(e); }
    }
    return agents;
  }

  private static Class<?> load(String name)
  {
    try { return Class.forName(name); }
    catch (ClassNotFoundException e) { return null; }
  }

  private List<String[]> agents;
}
