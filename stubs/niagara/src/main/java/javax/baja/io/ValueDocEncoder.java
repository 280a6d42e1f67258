// Stand-in for Niagara's javax.baja.io.ValueDocEncoder: writes a value tree as a bog (station) file, plain XML or
// zipped as file.xml; frozen values equal to their defaults and transient ones are left out.
package javax.baja.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public class ValueDocEncoder
{
  public ValueDocEncoder(File file) { this.file = file; }

  public void setZipped(boolean zipped) { this.zipped = zipped; }

  public void encodeDocument(BValue v) throws IOException
  {
    XElem root = new XElem("bajaObjectGraph").addAttr("version", "4.0");
    root.addContent(encode(null, v, 0, true));
    byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + root + "\n").getBytes(StandardCharsets.UTF_8);
    out = new FileOutputStream(file);
    if (zipped)
    {
      ZipOutputStream z = new ZipOutputStream(out);
      z.putNextEntry(new ZipEntry("file.xml"));
      z.write(xml);
      z.closeEntry();
      z.finish();
    }
    else out.write(xml);
  }

  private XElem encode(String name, BValue v, int flags, boolean typed) throws java.io.IOException
  {
    XElem e = new XElem("p");
    if (name != null) e.addAttr("n", name);
    if (typed)
    {
      Type t = v.getType();
      // Each module is declared once, with the module name itself as its prefix; Niagara writes
      // short prefixes such as b=baja.
      if (modules.add(t.getModuleName())) e.addAttr("m", t.getModuleName() + "=" + t.getModuleName());
      e.addAttr("t", t.toString());
    }
    StringBuilder f = new StringBuilder();
    for (int i = 0; i < ValueDocDecoder.FLAG_BITS.length; i++) if ((flags & ValueDocDecoder.FLAG_BITS[i]) != 0) f.append(ValueDocDecoder.FLAG_CODES.charAt(i));
    if (f.length() > 0) e.addAttr("f", f.toString());
    if (v instanceof BSimple) return e.addAttr("v", ((BSimple)v).encodeToString());
    BComplex c = (BComplex)v;
    for (Property p : c.getPropertiesArray())
    {
      BValue kid = c.get(p);
      if (kid == null || (c.getFlags(p) & Flags.TRANSIENT) != 0) continue;
      BValue def = p.getDefaultValue();
      if (p.isFrozen() && kid instanceof BSimple && kid.equivalent(def)) continue;
      boolean kidTyped = p.isDynamic() || def == null || kid.getType() != def.getType();
      XElem k = encode(p.getName(), kid, p.isDynamic() ? c.getFlags(p) : 0, kidTyped);
      if (kidTyped || kid instanceof BSimple || k.elems().length > 0) e.addContent(k);   // a frozen complex left at its defaults is left out
    }
    return e;
  }

  public void close() throws IOException { if (out != null) out.close(); }

  private final File file;
  private final Set<String> modules = new HashSet<>();
  private boolean zipped;
  private OutputStream out;
}
