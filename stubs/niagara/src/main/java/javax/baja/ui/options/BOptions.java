// Stand-in for Niagara's javax.baja.ui.options.BOptions: a user's options of one type, loaded once per type and kept while the tool runs.
package javax.baja.ui.options;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BOptions
  extends BComponent
{
  /** The user's options of the type (its defaults the first time). */
  public static BOptions load(Type type) { return LOADED.computeIfAbsent(type, t -> (BOptions)t.getInstance()); }
  /** Keeps these options as the user's. */
  public void save() { LOADED.put(getType(), this); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOptions.class);
  private static final Map<Type, BOptions> LOADED = new ConcurrentHashMap<>();
}
