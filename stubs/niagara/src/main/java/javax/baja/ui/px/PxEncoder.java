// Stand-in for Niagara's javax.baja.ui.px.PxEncoder: writes a widget tree as a px XML document (components with their properties; PxDecoder reads it back).
package javax.baja.ui.px;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public class PxEncoder
{
  public PxEncoder(OutputStream out) { this.out = out; }

  public void encodeDocument(BComplex root) throws IOException
  {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<px version=\"1.0\">\n");
    encode(sb, "content", root, "  ");
    sb.append("</px>\n");
    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    out.flush();
  }

  private static void encode(StringBuilder sb, String name, BValue v, String indent) throws IOException
  {
    // Each value becomes a generic p element with name, type and class; Niagara's px files instead
    // name elements by type and list imported modules.
    sb.append(indent).append("<p n=\"").append(esc(name)).append("\" t=\"").append(v.getType()).append("\" c=\"").append(v.getClass().getName()).append('"');
    if (v instanceof BSimple) { sb.append(" v=\"").append(esc(((BSimple)v).encodeToString())).append("\"/>\n"); return; }
    sb.append(">\n");
    BComplex c = (BComplex)v;
    for (Property p : c.getPropertiesArray())
    {
      BValue kid = c.get(p);
      if (kid != null) encode(sb, p.getName(), kid, indent + "  ");
    }
    sb.append(indent).append("</p>\n");
  }

  static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;"); }

  private final OutputStream out;
}
