// Stand-in for Niagara's javax.baja.io.BogEncoder: writes a value tree as an XML document (type by class, simples by their string encoding).
package javax.baja.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.xml.XElem;

public class BogEncoder
{
  public BogEncoder(OutputStream out) { this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8); }

  public void encodeDocument(BValue v) throws IOException
  {
    XElem root = new XElem("bajaObjectGraph").addAttr("version", "1.0");
    root.addContent(encode("value", v, 0));
    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    out.write(root.toString());
    out.flush();
  }

  static XElem encode(String name, BValue v, int flags) throws IOException
  {
    XElem e = new XElem("p").addAttr("n", name).addAttr("t", v.getClass().getName());
    if (flags != 0) e.addAttr("f", Integer.toString(flags));
    if (v instanceof BSimple) return e.addAttr("v", ((BSimple)v).encodeToString());
    BComplex c = (BComplex)v;
    for (Property p : c.getPropertiesArray())
    {
      BValue kid = c.get(p);
      if (kid == null) continue;
      XElem k = encode(p.getName(), kid, p.isDynamic() ? c.getFlags(p) : 0);
      if (p.isDynamic()) k.addAttr("d", "true");
      e.addContent(k);
    }
    return e;
  }

  /** Flushes without closing the stream below (a zip entry stays open for its owner). */
  public void close() throws IOException { out.flush(); }

  private final Writer out;
}
