// Stand-in for Niagara's javax.baja.spy.Spy: a diagnostics page; ROOT is the directory of spy pages (spy:/name/child...).
package javax.baja.spy;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public abstract class Spy
{
  public abstract void write(SpyWriter out) throws Exception;

  public static final Dir ROOT = new Dir();

  /** The spy page at a path such as "/jxBrowser/clearAllBrowserCaches", or null. */
  public static Spy find(Spy from, String path)
  {
    Spy s = from;
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(s instanceof ISpyDir)) return null;
      s = ((ISpyDir)s).find(name);
      if (s == null) return null;
    }
    return s;
  }

  /** A directory of named spy pages. */
  public static class Dir extends Spy implements ISpyDir
  {
    public void add(String name, Spy spy) { kids.put(name, spy); }
    public String[] list() { return kids.keySet().toArray(new String[0]); }
    public Spy find(String name) { return kids.get(name); }
    public void write(SpyWriter out) throws Exception
    {
      out.w("<h3>Spy</h3><ul>");
      for (String n : list()) out.w("<li><a href='spy:/").w(n).w("'>").safe(n).w("</a></li>");
      out.w("</ul>");
    }
    private final Map<String, Spy> kids = new ConcurrentSkipListMap<>();
  }
}
