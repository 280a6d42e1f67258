// Stand-in for Niagara's javax.baja.io.BogDecoder: reads back the value tree that BogEncoder wrote.
package javax.baja.io;

import java.io.IOException;
import java.io.InputStream;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;

public class BogDecoder
{
  public BogDecoder(InputStream in) { this.in = in; }

  public BValue decodeDocument() throws Exception
  {
    XElem root = XElem.parse(new java.io.FilterInputStream(in) { public void close() { } });
    XElem[] kids = root.elems("p");
    if (kids.length == 0) throw new IOException("Empty bog document");
    return decode(kids[0]);
  }

  static BValue decode(XElem e) throws Exception
  {
    // Types load by Java class name, as this stub's BogEncoder writes them, not by Niagara's
    // module-prefixed type names.
    BValue v = (BValue)Sys.loadType(Class.forName(e.get("t"))).getInstance();
    if (v instanceof BSimple) return (BValue)((BSimple)v).decodeFromString(e.get("v"));
    BComplex c = (BComplex)v;
    for (XElem k : e.elems("p"))
    {
      BValue kv = decode(k);
      if (k.get("d", "false").equals("true") && c instanceof BComponent) ((BComponent)c).add(k.get("n"), kv, k.geti("f", 0));
      else if (c.getProperty(k.get("n")) != null) c.set(k.get("n"), kv);
    }
    return c;
  }

  public void close() throws IOException { in.close(); }

  private final InputStream in;
}
