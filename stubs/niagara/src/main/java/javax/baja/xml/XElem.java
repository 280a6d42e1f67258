// Stand-in for Niagara's javax.baja.xml.XElem: an XML element with a name, attributes and child elements.
package javax.baja.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public XElem addAttr(String name, String value) { attrs.put(name, value); return this; }
  public XElem setAttr(String name, String value) { attrs.put(name, value); return this; }
  /**
   * A missing attribute raises IllegalArgumentException in this stub, where Niagara's XElem
   * reports it with its own XException.
   */
  public String get(String attr) { String v = attrs.get(attr); if (v == null) throw new IllegalArgumentException("Missing attribute " + attr + " on <" + name + ">"); return v; }
  public String get(String attr, String def) { String v = attrs.get(attr); return v == null ? def : v; }
  public int geti(String attr, int def) { String v = attrs.get(attr); return v == null ? def : Integer.parseInt(v.trim()); }

  public XElem addContent(XElem kid) { kids.add(kid); return this; }
  public XElem[] elems() { return kids.toArray(new XElem[0]); }
  public XElem[] elems(String name) { List<XElem> l = new ArrayList<>(); for (XElem k : kids) if (k.name.equals(name)) l.add(k); return l.toArray(new XElem[0]); }

  /** The element as XML text. */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("<").append(name);
    for (Map.Entry<String, String> a : attrs.entrySet()) sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
    if (kids.isEmpty()) return sb.append("/>").toString();
    sb.append('>');
    for (XElem k : kids) sb.append('\n').append(k);
    return sb.append("\n</").append(name).append('>').toString();
  }

  private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("\n", "&#10;"); }

  /** Writes the element to the file as an XML document. */
  public void write(java.io.File f) throws java.io.IOException
  {
    java.nio.file.Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + this + "\n");
  }

  /** Parses an XML document into its root element. */
  public static XElem parse(InputStream in) throws Exception
  {
    return make(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
  }

  private static XElem make(Element e)
  {
    XElem x = new XElem(e.getTagName());
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) x.addAttr(at.item(i).getNodeName(), at.item(i).getNodeValue());
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) x.addContent(make((Element)n));
    return x;
  }

  private final String name;
  private final Map<String, String> attrs = new LinkedHashMap<>();
  private final List<XElem> kids = new ArrayList<>();
}
