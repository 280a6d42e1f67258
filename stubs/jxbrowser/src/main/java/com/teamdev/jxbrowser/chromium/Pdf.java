// Stand-in for Chromium's print-to-PDF: writes a page's title and text (the stand-in lays out no page) as a plain PDF.
package com.teamdev.jxbrowser.chromium;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Characters outside printable ASCII turn into "?" here, so accented or non-Latin text is lost,
 * unlike Chromium's PDF output.
 */
final class Pdf
{
  static void write(OutputStream out, String title, String text, PaperSize paper, boolean landscape) throws IOException
  {
    int w = landscape ? paper.getHeight() : paper.getWidth(), h = landscape ? paper.getWidth() : paper.getHeight();
    int perLine = (w - 72) / 5, perPage = (h - 72) / 12;
    List<String> lines = new ArrayList<>();
    lines.add(title);
    lines.add("");
    StringBuilder line = new StringBuilder();
    for (String word : text.split(" "))
    {
      if (line.length() + word.length() + 1 > perLine && line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
      line.append(line.length() == 0 ? "" : " ").append(word);
    }
    if (line.length() > 0) lines.add(line.toString());

    List<String> objs = new ArrayList<>();
    int pages = (lines.size() + perPage - 1) / perPage;
    StringBuilder kids = new StringBuilder();
    for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
    objs.add("<< /Type /Catalog /Pages 2 0 R >>");
    objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
    objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
    for (int p = 0; p < pages; p++)
    {
      StringBuilder c = new StringBuilder("BT /F1 10 Tf 12 TL 36 " + (h - 46) + " Td\n");
      for (String l : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage)))
        c.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
      c.append("ET");
      objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
      objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
    List<Integer> offsets = new ArrayList<>();
    for (int i = 0; i < objs.size(); i++)
    {
      offsets.add(b.size());
      b.write(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
    }
    int xref = b.size();
    StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
    for (int o : offsets) x.append(String.format("%010d 00000 n \n", o));
    x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    b.write(x.toString().getBytes(StandardCharsets.ISO_8859_1));
    out.write(b.toByteArray());
  }
}
