// Stand-in for Niagara's javax.baja.util.Lexicon: a module's texts, read from the classpath resource lexicon/<module>.lexicon (properties form).
package javax.baja.util;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.Sys;

public class Lexicon
{
  public static Lexicon make(String module) { return CACHE.computeIfAbsent(module, Lexicon::new); }
  public static Lexicon make(Class<?> cls) { return make(Sys.loadType(cls).getModuleName()); }

  private Lexicon(String module)
  {
    this.module = module;
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream("lexicon/" + module + ".lexicon"))
    {
      if (in != null) props.load(new java.io.InputStreamReader(in, "UTF-8"));
    }
    catch (java.io.IOException e) { throw new javax.baja.sys.BajaRuntimeException(e); }
  }

  public String get(String key) { return props.getProperty(key); }
  public String get(String key, String def) { return props.getProperty(key, def); }
  /** The text for key, or the key itself when the lexicon lacks it. */
  public String getText(String key) { return props.getProperty(key, key); }
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  private static final Map<String, Lexicon> CACHE = new ConcurrentHashMap<>();
  public final String module;
  private final Properties props = new Properties();
}
