// Stand-in for Niagara's javax.baja.sys.BComplex: an object that really holds property values by slot name.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

public abstract class BComplex
  extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComplex.class);

////////////////////////////////////////////////////////////////
// Slot declaration
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets, null); }
  protected static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  private static final class Entry
  {
    Entry(Slot slot, BValue value) { this.slot = slot; this.value = value; this.flags = slot.flags; }
    Slot slot; BValue value; int flags;
  }

  synchronized LinkedHashMap<String, Entry> entries()
  {
    if (entries == null)
    {
      entries = new LinkedHashMap<>();
      for (Slot s : getType().getSlots())
      {
        BValue v = null;
        if (s instanceof Property)
        {
          v = ((Property)s).def;
          if (v instanceof BComplex) v = adopt((BComplex)v.newCopy(true), (Property)s);
        }
        entries.put(s.getName(), new Entry(s, v));
      }
    }
    return entries;
  }

  private BValue adopt(BComplex kid, Property p)
  {
    kid.parent = this;
    kid.propInParent = p;
    return kid;
  }

  private Entry entry(Slot s)
  {
    Entry e = entries().get(s.getName());
    if (e == null) throw new NoSuchSlotException(getType() + "." + s.getName());
    return e;
  }

  public Slot getSlot(String name) { Entry e = entries().get(name); return e == null ? null : e.slot; }
  public Property getProperty(String name) { Slot s = getSlot(name); return s instanceof Property ? (Property)s : null; }
  /** Loads the slots (they always are here). */
  public BComplex loadSlots() { return this; }
  public Property[] getPropertiesArray() { return slots(Property.class).toArray(new Property[0]); }
  public Property[] getDynamicPropertiesArray() { List<Property> l = new ArrayList<>(); for (Property p : getPropertiesArray()) if (p.dynamic) l.add(p); return l.toArray(new Property[0]); }

  private <T extends Slot> List<T> slots(Class<T> c)
  {
    List<T> l = new ArrayList<>();
    for (Entry e : entries().values()) if (c.isInstance(e.slot)) l.add(c.cast(e.slot));
    return l;
  }

  public int getFlags(Slot s) { return entry(s).flags; }
  public void setFlags(Slot s, int flags) { setFlags(s, flags, null); }
  /**
   * This stub only stores the new flags and tells no one; Niagara also reports the change to the
   * component through its flagsChanged callback.
   */
  public void setFlags(Slot s, int flags, Context cx) { entry(s).flags = flags; }
  public String getDisplayName(Slot s, Context cx) { return s.getDefaultDisplayName(cx); }
  public String getDisplayName(Context cx) { String n = getName(); return n == null ? getType().getDisplayName(cx) : SlotPath.unescape(n); }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { return entry(p).value; }
  public BValue get(String name) { Entry e = entries().get(name); return e == null ? null : e.value; }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BNumber)get(p)).getInt(); }
  public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }
  public double getDouble(Property p) { return ((BNumber)get(p)).getDouble(); }
  public String getString(Property p) { BValue v = get(p); return v instanceof BString ? ((BString)v).getString() : String.valueOf(v); }

  public void set(Property p, BValue v) { set(p, v, null); }
  public void set(String name, BValue v) { set(getProperty(name), v, null); }
  public void set(Property p, BValue v, Context cx)
  {
    Entry e = entry(p);
    if (v instanceof BComplex)
    {
      BComplex kid = (BComplex)v;
      // A complex that already has another parent is copied here, so the caller's object stays
      // where it was; Niagara throws AlreadyParentedException instead.
      if (kid.parent != null && kid.parent != this) v = kid = (BComplex)kid.newCopy(true);
      adopt(kid, e.slot.asProperty());
    }
    BValue old = e.value;
    e.value = v;
    if (old instanceof BComplex && old != v) ((BComplex)old).parent = null;
    valueChanged(e.slot.asProperty(), old, cx);
  }

  void valueChanged(Property p, BValue old, Context cx)
  {
    for (BComplex c = this; c != null; c = c.parent)
      if (c instanceof BComponent) { ((BComponent)c).changed(c == this ? p : null, cx); break; }
  }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public void setBoolean(Property p, boolean v) { setBoolean(p, v, null); }
  public void setInt(Property p, int v) { setInt(p, v, null); }
  public void setLong(Property p, long v) { setLong(p, v, null); }
  public void setDouble(Property p, double v) { setDouble(p, v, null); }
  public void setString(Property p, String v) { setString(p, v, null); }

  /** Adds a dynamic property; a taken or null name gets a number appended. */
  Property addEntry(String name, BValue v, int flags, BFacets facets)
  {
    if (name == null) name = getType().getTypeName().substring(0, 1).toLowerCase() + getType().getTypeName().substring(1);
    String base = name;
    // A taken name gets 1, 2 and so on appended here, so adding "a" twice gives "a" then "a1";
    // Niagara's add throws DuplicateSlotException unless the name asks for a unique one.
    for (int i = 1; entries().containsKey(name); i++) name = base + i;
    if (v instanceof BComplex && ((BComplex)v).parent != null) v = v.newCopy(true);
    Property p = new Property(flags, v, facets, name);
    p.dynamic = true;
    entries().put(name, new Entry(p, v));
    if (v instanceof BComplex) adopt((BComplex)v, p);
    return p;
  }

  BValue removeEntry(Property p)
  {
    Entry e = entry(p);
    if (!e.slot.dynamic) throw new BajaRuntimeException("Cannot remove frozen slot " + p.getName());
    entries().remove(p.getName());
    if (e.value instanceof BComplex) ((BComplex)e.value).parent = null;
    return e.value;
  }

  void renameEntry(Property p, String newName)
  {
    if (!p.dynamic) throw new BajaRuntimeException("Cannot rename frozen slot " + p.getName());
    if (entries().containsKey(newName)) throw new DuplicateSlotException(newName);
    LinkedHashMap<String, Entry> copy = new LinkedHashMap<>();
    for (Entry e : entries().values()) copy.put(e.slot == p ? newName : e.slot.getName(), e);
    p.name = newName;
    entries = copy;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propInParent; }
  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public SlotPath getSlotPath()
  {
    List<String> names = new ArrayList<>();
    BComplex c = this;
    for (; c.parent != null; c = c.parent) names.add(0, c.getName());
    return new SlotPath("slot", names.toArray(new String[0]));
  }

  public String toPathString() { return getSlotPath().getBody(); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  /**
   * Here the handle ord is the same slot-path ord as the absolute ord; in Niagara it names the
   * component by its handle through the h: scheme.
   */
  public BOrd getHandleOrd() { return getAbsoluteOrd(); }
  public BOrd getAbsoluteOrd() { return BOrd.make("station:|" + getSlotPath()); }

  public BValue newCopy(boolean exact)
  {
    BComplex copy = (BComplex)getType().getInstance();
    for (Entry e : entries().values())
    {
      if (!(e.slot instanceof Property)) continue;
      BValue v = e.value == null ? null : e.value.newCopy(exact);
      if (e.slot.dynamic) copy.addEntry(e.slot.getName(), v, e.flags, e.slot.facets);
      else { copy.entries().get(e.slot.getName()).value = v; if (v instanceof BComplex) copy.adopt((BComplex)v, (Property)e.slot); }
    }
    return copy;
  }

  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || ((BComplex)o).getType() != getType()) return false;
    for (Property p : getPropertiesArray())
    {
      Object a = get(p), b = ((BComplex)o).get(p.getName());
      if (a == null ? b != null : !((BObject)a).equivalent(b)) return false;
    }
    return true;
  }

  public String toString(Context cx) { return getDisplayName(cx); }

  BComplex parent;
  Property propInParent;
  private LinkedHashMap<String, Entry> entries;

  public static class NoSuchSlotException extends BajaRuntimeException { public NoSuchSlotException(String m) { super(m); } }
  public static class DuplicateSlotException extends BajaRuntimeException { public DuplicateSlotException(String m) { super(m); } }
}
