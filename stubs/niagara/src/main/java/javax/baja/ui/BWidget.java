// Stand-in for Niagara's javax.baja.ui.BWidget: a widget that holds its state and draws nothing; its child widgets are
// its properties, so a run can load a view and read back what it shows (findWidgets, describe, dump).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public abstract class BWidget
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property visible = newProperty(0, true, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

  public boolean isEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean b) { setBoolean(enabled, b); }
  public boolean isVisible() { return getBoolean(visible); }
  public void setVisible(boolean b) { setBoolean(visible, b); }


  public void relayoutSync() { }
  public void relayout() { }
  public void repaint() { }

  public BWidget getParentWidget() { BComplex p = getParent(); return p instanceof BWidget ? (BWidget)p : null; }

  /** The shell (window) this widget is mounted in: the nearest shell up its tree. */
  public BWidgetShell getShell()
  {
    for (BComplex c = this; c != null; c = c.getParent()) if (c instanceof BWidgetShell) return (BWidgetShell)c;
    return null;
  }

  /** Removes the dynamic child widgets. */
  public void removeAll()
  {
    for (Property p : getDynamicPropertiesArray()) remove(p);
  }

  /** Sets a widget-valued property: the old widget is unmounted, the new one started when this widget runs. */
  protected void setWidget(Property p, BWidget w)
  {
    BValue old = get(p);
    if (old instanceof BComponent && old != w) ((BComponent)old).stop();
    if (w != null && w.getParent() != null && w.getParent() != this) w.removeFromParent();
    set(p, w == null ? new BNullWidget() : w);
    if (isRunning()) ((BComponent)get(p)).start();
  }

  /** Takes this widget out of the pane holding it (so it can be shown elsewhere). */
  public void removeFromParent()
  {
    BComplex p = getParent();
    Property prop = getPropertyInParent();
    if (p == null) return;
    if (prop.isDynamic()) ((BComponent)p).remove(prop);
    else p.set(prop, new BNullWidget());
  }

////////////////////////////////////////////////////////////////
// Links: a change of the source's property, a fire of its topic or an invocation of its action triggers the target slot
////////////////////////////////////////////////////////////////

  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    ((BWidget)source).links.add(new Link(name, sourceSlot.getName(), this, targetSlot));
  }

  public void changed(Property p, Context cx) { if (p != null) propagate(p, get(p)); }
  public void fired(Topic t, BValue event, Context cx) { propagate(t, event); }

  public BValue invoke(Action a, BValue arg, Context cx)
  {
    BValue r = super.invoke(a, arg, cx);
    propagate(a, arg);
    return r;
  }

  private void propagate(Slot s, BValue v)
  {
    for (Link l : new ArrayList<>(links))
    {
      if (!l.sourceSlot.equals(s.getName())) continue;
      if (l.targetSlot instanceof Action) l.target.invoke((Action)l.targetSlot, v, null);
      else if (l.targetSlot instanceof Topic) l.target.fire((Topic)l.targetSlot, v, null);
      else if (v != null) l.target.set((Property)l.targetSlot, v);
    }
  }

  private static final class Link
  {
    Link(String name, String sourceSlot, BWidget target, Slot targetSlot) { this.name = name; this.sourceSlot = sourceSlot; this.target = target; this.targetSlot = targetSlot; }
    final String name, sourceSlot;
    final BWidget target;
    final Slot targetSlot;
  }

  private final List<Link> links = new ArrayList<>();

////////////////////////////////////////////////////////////////
// Size, painting, the UI thread (nothing is drawn)
////////////////////////////////////////////////////////////////

  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public void setSize(double w, double h) { width = w; height = h; relayout(); }
  public void paint(javax.baja.gx.Graphics g) { }
  public void doLayout(BWidget[] children) { }
  public javax.baja.util.Lexicon getLexicon() { return javax.baja.util.Lexicon.make(getClass()); }
  /** Runs r on the UI thread (the AWT event thread). */
  public static void invokeLater(Runnable r) { javax.swing.SwingUtilities.invokeLater(r); }
  /** The running Workbench application, or null when none runs (set by the one that does). */
  public static Object getApplication() { return application; }
  private static volatile Object application;
  private volatile double width, height;

////////////////////////////////////////////////////////////////
// Read back
////////////////////////////////////////////////////////////////

  /** The widgets of a class in this widget's tree (this one included), depth first in slot order. */
  public <T> List<T> findWidgets(Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    collect(this, cls, l);
    return l;
  }

  private static <T> void collect(BWidget w, Class<T> cls, List<T> l)
  {
    if (cls.isInstance(w)) l.add(cls.cast(w));
    for (BWidget kid : w.getChildren(BWidget.class)) collect(kid, cls, l);
  }

  /** What this widget shows, as text (a label's text, a button's label, a table's rows...); empty for a plain pane. */
  public String describe() { return ""; }

  /** This widget's tree, one widget a line, indented, with what each shows. */
  public String dump()
  {
    StringBuilder sb = new StringBuilder();
    dump(this, "", sb);
    return sb.toString();
  }

  private static void dump(BWidget w, String indent, StringBuilder sb)
  {
    if (w instanceof BNullWidget) return;
    String d = w.describe();
    sb.append(indent).append(w.getType().getTypeName());
    if (!w.isEnabled()) sb.append(" (disabled)");
    if (!w.isVisible()) sb.append(" (hidden)");
    if (!d.isEmpty()) sb.append(": ").append(d.replace("\n", "\n" + indent + "  "));
    sb.append('\n');
    for (BWidget kid : w.getChildren(BWidget.class)) dump(kid, indent + "  ", sb);
  }
}
