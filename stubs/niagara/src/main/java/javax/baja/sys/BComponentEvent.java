// Stand-in for Niagara's javax.baja.sys.BComponentEvent: what happened to a component (a property changed, a child added, a record appended...), sent to subscribers.
package javax.baja.sys;

public class BComponentEvent
  extends BObject
{
  public static final int PROPERTY_CHANGED = 0, TOPIC_FIRED = 8;

  public BComponentEvent(int id, BComponent source, Slot slot, BValue value, Context cx)
  {
    this.id = id; this.source = source; this.slot = slot; this.value = value; this.cx = cx;
  }

  public BComponent getSourceComponent() { return source; }
  public String toString() { return "event " + id + " " + slot + " on " + source; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentEvent.class);

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value;
  private final Context cx;
}
