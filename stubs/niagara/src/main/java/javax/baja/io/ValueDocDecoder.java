// Stand-in for Niagara's javax.baja.io.ValueDocDecoder: reads a bog (station) file, zipped or plain XML, as its XML
// tree or as the value tree it describes (<p n="name" m="prefix=module" t="prefix:Type" v="simple" f="flags">).
package javax.baja.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;
import javax.baja.log.Log;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class ValueDocDecoder
{
  public ValueDocDecoder(File file) { this.file = file; }

  /** The root element of a parsed document. */
  public static class BogElement
  {
    BogElement(XElem e) { this.e = e; }
    public XElem getXmlElement() { return e; }
    private final XElem e;
  }

  public BogElement parse() throws Exception
  {
    byte[] b = Files.readAllBytes(file.toPath());
    InputStream in = new ByteArrayInputStream(b);
    if (b.length > 1 && b[0] == 'P' && b[1] == 'K')   // a zipped bog: its first entry is the XML
    {
      ZipInputStream z = new ZipInputStream(in);
      z.getNextEntry();
      in = z;
    }
    return new BogElement(XElem.parse(in));
  }

  /** Decodes the document's first value. */
  public BValue decodeDocument() throws Exception
  {
    XElem[] p = parse().getXmlElement().elems("p");
    if (p.length == 0) throw new java.io.IOException("No value in " + file);
    BValue v = decode(p[0], null);
    if (v == null) throw new java.io.IOException("Cannot decode the root of " + file);
    return v;
  }

  /** The element's value: of its type, else of the default it overrides; null when its type is unknown. */
  private BValue decode(XElem e, BValue def) throws Exception
  {
    String m = e.get("m", null);
    if (m != null) for (String decl : m.split(",")) { int eq = decl.indexOf('='); modules.put(decl.substring(0, eq), decl.substring(eq + 1)); }
    String t = e.get("t", null);
    BValue v = def;
    if (t != null)
    {
      int c = t.indexOf(':');
      String module = c < 0 ? null : modules.get(t.substring(0, c));
      try { v = (BValue)Sys.getType(module + ":" + t.substring(c + 1)).getInstance(); }
      catch (RuntimeException ex) { log.warning("Cannot load type " + t + " (" + module + "): " + e.get("n", "?") + " skipped"); return null; }
    }
    if (v == null) { log.warning("No type for " + e.get("n", "?")); return null; }
    if (v instanceof BSimple) return e.get("v", null) == null ? v : (BValue)((BSimple)v).decodeFromString(e.get("v"));
    if (t == null) v = v.newCopy(true);
    BComplex cx = (BComplex)v;
    for (XElem k : e.elems("p"))
    {
      String name = k.get("n");
      Property p = cx.getProperty(name);
      boolean frozen = p != null && p.isFrozen();
      BValue kv = decode(k, frozen ? cx.get(p) : null);
      if (kv == null) continue;
      if (frozen) cx.set(p, kv);
      else if (cx instanceof BComponent) ((BComponent)cx).add(name, kv, flags(k.get("f", "")));
    }
    return cx;
  }

  static final String FLAG_CODES = "rthsoa";
  static final int[] FLAG_BITS = { Flags.READONLY, Flags.TRANSIENT, Flags.HIDDEN, Flags.SUMMARY, Flags.OPERATOR, Flags.ASYNC };

  private static int flags(String s)
  {
    int f = 0;
    for (char ch : s.toCharArray()) { int i = FLAG_CODES.indexOf(ch); if (i >= 0) f |= FLAG_BITS[i]; }
    return f;
  }

  private static final Log log = Log.getLog("sys.xml");
  private final File file;
  private final Map<String, String> modules = new HashMap<>();
}
