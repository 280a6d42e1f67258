// Stand-in for Niagara's javax.baja.io.HtmlWriter: writes HTML text; safe() escapes markup characters.
package javax.baja.io;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class HtmlWriter
  extends PrintWriter
{
  public HtmlWriter() { this(new StringWriter()); }
  public HtmlWriter(Writer out) { super(out); this.target = out; }

  public HtmlWriter w(Object s) { write(String.valueOf(s)); return this; }
  public HtmlWriter safe(String s)
  {
    if (s == null) return this;
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '<': write("&lt;"); break;
        case '>': write("&gt;"); break;
        case '&': write("&amp;"); break;
        case '"': write("&quot;"); break;
        case '\'': write("&#39;"); break;
        default: write(c);
      }
    }
    return this;
  }

  /** What was written, when writing to a string. */
  public String toString() { flush(); return target.toString(); }

  private final Writer target;
}
