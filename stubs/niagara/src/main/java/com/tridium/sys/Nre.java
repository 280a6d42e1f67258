// Stand-in for Niagara's com.tridium.sys.Nre: boots the VM from a BootEnv (system properties, time zones, modules and their types).
package com.tridium.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class Nre
{
  private Nre() {}

  public static void setDefaultLocale(String tag)
  {
    Locale.setDefault(Locale.forLanguageTag(tag.replace('_', '-')));
  }

  /**
   * Boots from the environment: loads its defaults/system.properties into the system
   * properties, finds the time zone database, then loads the modules named by
   * niagara.boot.modules (default "workbench") and registers the types each module's
   * META-INF/module.xml declares (&lt;type name=".." class=".."/&gt;).
   */
  public static synchronized void boot(BootEnv env) throws Exception
  {
    bootEnv = env;
    File sysProps = new File(env.getNiagaraHome(), "defaults/system.properties");
    if (sysProps.exists())
    {
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(sysProps)) { p.load(in); }
      for (String k : p.stringPropertyNames()) if (System.getProperty(k) == null) System.setProperty(k, p.getProperty(k));
    }
    timeZoneDatabase = env.findTimeZoneDatabase();
    for (String module : System.getProperty("niagara.boot.modules", "workbench").split(","))
      loadModule(module.trim());
    booted = true;
  }

  /** Loads every part of a module and registers its types; returns the types loaded. */
  public static synchronized List<Type> loadModule(String moduleName) throws Exception
  {
    File[] files = bootEnv.findModuleFiles(moduleName);
    if (files == null || files.length == 0) throw new IllegalStateException("Module not found: " + moduleName);
    URL[] urls = new URL[files.length];
    for (int i = 0; i < files.length; i++) urls[i] = files[i].toURI().toURL();
    ClassLoader loader = new URLClassLoader(urls, Nre.class.getClassLoader());
    List<Type> types = new ArrayList<>();
    for (File f : files)
    {
      try (JarFile jar = new JarFile(f))
      {
        if (jar.getEntry("META-INF/module.xml") == null) continue;
        String xml = new String(jar.getInputStream(jar.getEntry("META-INF/module.xml")).readAllBytes(), "UTF-8");
        Matcher m = TYPE.matcher(xml);
        while (m.find()) types.add(Sys.loadType(Class.forName(m.group(1), true, loader)));
      }
    }
    modules.add(moduleName);
    return types;
  }

  public static boolean isBooted() { return booted; }

  private static final Pattern TYPE = Pattern.compile("<type\\s+[^>]*class=\"([^\"]+)\"");
  /** Until boot sets another, the local install the station runs from. */
  public static BootEnv bootEnv = new BootEnv()
  {
    public String getBootEnvId() { return "local"; }
    public boolean isRemote() { return false; }
    public File getNiagaraHome() { return new File(System.getProperty("niagara.home", ".")); }
    public File getNiagaraUserHome() { return Sys.getNiagaraUserHome(); }
    public File[] findModuleFiles(String moduleName) { File f = new File(getNiagaraHome(), "modules/" + moduleName + ".jar"); return f.exists() ? new File[] { f } : new File[0]; }
    public File findTimeZoneDatabase() { return new File(getNiagaraHome(), "lib/timezones.jar"); }
  };
  private static File timeZoneDatabase;
  private static boolean booted;
  private static final List<String> modules = new ArrayList<>();
}
