// Stand-in for Niagara's javax.baja.sys.Sys: type loading by class, services, licence manager and registry.
package javax.baja.sys;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;

public final class Sys
{
  static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  static BComponent station;
  private static final LicenseManager licenseManager = new LicenseManager();
  private static final Registry registry = new Registry();

  public static Type loadType(Class<?> cls)
  {
    return types.computeIfAbsent(cls, Type::new);
  }

  /** Looks up a loaded type by "module:Name" or by its class name. */
  public static Type getType(String spec)
  {
    String name = spec.substring(spec.indexOf(':') + 1);
    for (Type t : types.values())
      if (t.getTypeName().equals(name) || t.getTypeClass().getName().equals(spec)) return t;
    String declared = registry.getTypeClassName(name);
    try { return loadType(Class.forName(declared != null ? declared : spec)); }
    catch (ClassNotFoundException e) { throw new BajaRuntimeException("Unknown type " + spec); }
  }

  /** The station's root component, set by the station stand-in when it starts. */
  public static BComponent getStation() { return station; }
  public static void setStation(BComponent root) { station = root; }
  public static boolean isStation() { return station != null; }

  /** The first component of the given type in the running station. */
  public static BComponent getService(Type type)
  {
    BComponent found = station == null ? null : find(station, type);
    if (found == null) throw new ServiceNotFoundException(type.toString());
    return found;
  }

  private static BComponent find(BComponent c, Type type)
  {
    if (c.getType().is(type)) return c;
    for (BComponent kid : c.getChildComponents())
    {
      BComponent f = find(kid, type);
      if (f != null) return f;
    }
    return null;
  }

  public static LicenseManager getLicenseManager() { return licenseManager; }
  public static Registry getRegistry() { return registry; }

  /** Niagara's user home: the niagara.user.home property or ~/.niagara. */
  public static File getNiagaraUserHome()
  {
    return new File(System.getProperty("niagara.user.home", System.getProperty("user.home") + "/.niagara"));
  }

  /** The station's home folder: the niagara.station.home property or the working folder. */
  public static File getStationHome()
  {
    return new File(System.getProperty("niagara.station.home", "."));
  }

  public static class ServiceNotFoundException extends BajaRuntimeException
  {
    public ServiceNotFoundException(String msg) { super(msg); }
  }
}
