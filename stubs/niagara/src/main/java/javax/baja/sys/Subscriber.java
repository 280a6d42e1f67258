// Stand-in for Niagara's javax.baja.sys.Subscriber: receives the events of the components it subscribed to.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;

public abstract class Subscriber
{
  /** Called for each event of a subscribed component. */
  public void event(BComponentEvent event) { }

  public void subscribe(BComponent c) { if (!comps.contains(c)) { comps.add(c); c.subscribe(); } }
  public void unsubscribe(BComponent c) { if (comps.remove(c)) c.unsubscribe(); }
  public BComponent[] getComponents() { return comps.toArray(new BComponent[0]); }

  private final List<BComponent> comps = new ArrayList<>();
}
