// Stand-in for Niagara's javax.baja.sys.Type: the type of a Baja class, with its frozen slots read from static fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;

public final class Type
{
  Type(Class<?> cls) { this.cls = cls; }

  public Class<?> getTypeClass() { return cls; }

  /** The type name: the class name without its leading B. */
  public String getTypeName()
  {
    String n = cls.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  /** The module name: the package segment after javax.baja or com.tridium. */
  public String getModuleName()
  {
    String[] p = cls.getPackage().getName().split("\\.");
    return p.length > 2 ? p[2] : p[p.length - 1];
  }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(getModuleName(), getTypeName()); }
  public TypeInfo getTypeInfo() { return new TypeInfo(this); }
  public String getVendorVersion() { return "1.0"; }
  public String toString() { return getModuleName() + ":" + getTypeName(); }

  public String getDisplayName(Context cx)
  {
    return getTypeName().replaceAll("([a-z])([A-Z])", "$1 $2");
  }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  public Type getSuperType()
  {
    Class<?> s = cls.getSuperclass();
    return s == null || !BObject.class.isAssignableFrom(s) ? null : Sys.loadType(s);
  }

  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (NoSuchMethodException e)
    {
      // simples and enums: their DEFAULT field
      try { Field f = cls.getField("DEFAULT"); return (BObject)f.get(null); }
      catch (Exception e2) { throw new BajaRuntimeException("Cannot make " + this, e2); }
    }
    catch (Exception e) { throw new BajaRuntimeException("Cannot make " + this, e); }
  }

  /** Frozen slots of this type, a subclass's slot overriding the parent's of the same name. */
  public synchronized Slot[] getSlots()
  {
    if (slots == null)
    {
      LinkedHashMap<String, Slot> map = new LinkedHashMap<>();
      Type sup = getSuperType();
      if (sup != null) for (Slot s : sup.getSlots()) map.put(s.getName(), s);
      for (Field f : cls.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          f.setAccessible(true);
          Slot s = (Slot)f.get(null);
          if (s == null) continue;
          if (s.name == null) s.name = f.getName();
          map.put(s.name, s);
        }
        catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
      }
      slots = map.values().toArray(new Slot[0]);
    }
    return slots;
  }

  /** Names the slots that a class's static fields hold (called when a nameless slot is first asked). */
  static void nameSlots(Class<?> cls)
  {
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s != null && s.name == null) s.name = f.getName();
      }
      catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
    }
  }

  private final Class<?> cls;
  private Slot[] slots;
}
