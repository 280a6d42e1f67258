// Stand-in for the host's PDF writer (com.tridium.pdf): pages of text, lines and rectangles in Helvetica, written as a plain PDF 1.4 file.
package com.tridium.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument
{
  /** A document whose pages are width x height points (origin at the bottom left). */
  public PdfDocument(double width, double height) { this.width = width; this.height = height; }

  /** Starts a new page; later drawing goes on it. */
  public void newPage() { page = new StringBuilder(); pages.add(page); }

  public void text(double x, double y, double size, boolean bold, String s)
  {
    cur().append("BT /").append(bold ? "F2 " : "F1 ").append(n(size)).append(" Tf ").append(n(x)).append(' ').append(n(y))
      .append(" Td (").append(escape(s)).append(") Tj ET\n");
  }

  public void color(double r, double g, double b) { cur().append(n(r)).append(' ').append(n(g)).append(' ').append(n(b)).append(" RG ").append(n(r)).append(' ').append(n(g)).append(' ').append(n(b)).append(" rg\n"); }
  public void lineWidth(double w) { cur().append(n(w)).append(" w\n"); }
  public void line(double x1, double y1, double x2, double y2) { cur().append(n(x1)).append(' ').append(n(y1)).append(" m ").append(n(x2)).append(' ').append(n(y2)).append(" l S\n"); }
  public void rect(double x, double y, double w, double h, boolean fill) { cur().append(n(x)).append(' ').append(n(y)).append(' ').append(n(w)).append(' ').append(n(h)).append(fill ? " re f\n" : " re S\n"); }

  /** A line through the points {x0, y0, x1, y1, ...}. */
  public void polyline(double[] xy)
  {
    if (xy.length < 4) return;
    StringBuilder p = cur().append(n(xy[0])).append(' ').append(n(xy[1])).append(" m");
    for (int i = 2; i + 1 < xy.length; i += 2) p.append(' ').append(n(xy[i])).append(' ').append(n(xy[i + 1])).append(" l");
    p.append(" S\n");
  }

  /** Width of a text in Helvetica (an average glyph width). */
  public static double textWidth(String s, double size) { return s.length() * size * 0.52; }

  public void write(OutputStream out) throws IOException
  {
    if (pages.isEmpty()) newPage();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    List<Integer> offsets = new ArrayList<>();
    // In this stub the object numbers are fixed: 1 catalog, 2 page tree, 3 and 4 the two fonts,
    // then page i is object 5+2i and its content 6+2i, so two pages make 8 objects and a
    // cross-reference table of 9 entries.
    int count = 4 + pages.size() * 2;
    w(b, "%PDF-1.4\n");
    obj(b, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < pages.size(); i++) kids.append(5 + i * 2).append(" 0 R ");
    obj(b, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
    obj(b, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
    obj(b, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
    for (int i = 0; i < pages.size(); i++)
    {
      obj(b, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + n(width) + " " + n(height) + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + i * 2) + " 0 R >>");
      byte[] content = pages.get(i).toString().getBytes(StandardCharsets.ISO_8859_1);
      offsets.add(b.size());
      w(b, offsets.size() + " 0 obj\n<< /Length " + content.length + " >>\nstream\n");
      b.write(content);
      w(b, "\nendstream\nendobj\n");
    }
    int xref = b.size();
    w(b, "xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
    for (int o : offsets) w(b, String.format("%010d 00000 n \n", o));
    w(b, "trailer\n<< /Size " + (count + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
    b.writeTo(out);
    out.flush();
  }

  private static void obj(ByteArrayOutputStream b, List<Integer> offsets, String body) throws IOException
  {
    offsets.add(b.size());
    w(b, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
  }
  private static void w(ByteArrayOutputStream b, String s) throws IOException { b.write(s.getBytes(StandardCharsets.ISO_8859_1)); }
  private StringBuilder cur() { if (page == null) newPage(); return page; }
  private static String n(double d) { return d == Math.rint(d) ? String.valueOf((long)d) : String.format(java.util.Locale.ROOT, "%.2f", d); }
  private static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray())
    {
      if (c == '(' || c == ')' || c == '\\') sb.append('\\');
      // Characters past 255 become '?' in this stub, since page content is written as ISO-8859-1
      // bytes.
      sb.append(c < 256 ? c : '?');
    }
    return sb.toString();
  }

  private final double width, height;
  private final List<StringBuilder> pages = new ArrayList<>();
  private StringBuilder page;
}
