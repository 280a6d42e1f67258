// Stand-in for Niagara's com.tridium.file.exporters.BITableToText: writes a table as aligned text columns under a header and a dashed line.
package com.tridium.file.exporters;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.file.ExportOp;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BITableToText
  extends BObject
{
  public void export(ExportOp op) throws Exception { export((BITable<?>)op.get(), op); }

  public void export(BITable<?> table, ExportOp op) throws Exception
  {
    Column[] cols = table.getColumns().list();
    List<String[]> lines = new ArrayList<>();
    String[] head = new String[cols.length];
    for (int i = 0; i < cols.length; i++) head[i] = cols[i].getDisplayName(op);
    lines.add(head);
    try (TableCursor<?> c = table.cursor())
    {
      while (c.next())
      {
        String[] l = new String[cols.length];
        for (int i = 0; i < cols.length; i++) l[i] = String.valueOf(c.cell(cols[i]));
        lines.add(l);
      }
    }
    int[] w = new int[cols.length];
    for (String[] l : lines) for (int i = 0; i < l.length; i++) w[i] = Math.max(w[i], l[i].length());
    PrintWriter out = new PrintWriter(new OutputStreamWriter(op.getOutputStream(), "UTF-8"));
    for (int n = 0; n < lines.size(); n++)
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < cols.length; i++) sb.append(i == 0 ? "" : "  ").append(String.format("%-" + Math.max(1, w[i]) + "s", lines.get(n)[i]));
      out.println(sb.toString().replaceAll("\\s+$", ""));
      if (n == 0) { StringBuilder d = new StringBuilder(); for (int i = 0; i < cols.length; i++) d.append(i == 0 ? "" : "  ").append("-".repeat(Math.max(1, w[i]))); out.println(d); }
    }
    out.flush();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BITableToText.class);
}
