// Stand-in for Niagara's javax.baja.ui.px.PxDecoder: reads a px XML document that PxEncoder wrote back into its widget tree.
package javax.baja.ui.px;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public class PxDecoder
{
  public PxDecoder(InputStream in) { this.in = in; }
  public PxDecoder(String xml) { this(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))); }

  /** The root of the document. */
  public BValue decodeDocument() throws Exception
  {
    Element px = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    for (Node n = px.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) return decode((Element)n);
    throw new BajaRuntimeException("Empty px document");
  }

  /**
   * Unlike Niagara's px files, this stub reads only its own format (a Java class name in c, a
   * simple value in v, a slot name in n).
   */
  private static BValue decode(Element e) throws Exception
  {
    Object o = Sys.loadType(Class.forName(e.getAttribute("c"))).getInstance();
    if (o instanceof BSimple) return (BValue)((BSimple)o).decodeFromString(e.getAttribute("v"));
    BComplex c = (BComplex)o;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element k = (Element)n;
      String name = k.getAttribute("n");
      BValue v = decode(k);
      Property p = c.getProperty(name);
      if (p != null && !p.isDynamic()) c.set(p, v);
      else if (p != null) c.set(p, v);
      else ((BComponent)c).add(name, v);
    }
    return c;
  }

  private final InputStream in;
}
