// Stand-in for Niagara's com.tridium.file.exporters.BITableToCsv: writes a table as CSV: a header of column names, then a line a row.
package com.tridium.file.exporters;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.file.ExportOp;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BITableToCsv
  extends BObject
{
  public void export(ExportOp op) throws Exception { export((BITable<?>)op.get(), op); }

  public void export(BITable<?> table, ExportOp op) throws Exception
  {
    PrintWriter out = new PrintWriter(new OutputStreamWriter(op.getOutputStream(), "UTF-8"));
    Column[] cols = table.getColumns().list();
    for (int i = 0; i < cols.length; i++) out.print((i == 0 ? "" : ",") + quote(cols[i].getDisplayName(op)));
    out.println();
    try (TableCursor<?> c = table.cursor())
    {
      while (c.next())
      {
        for (int i = 0; i < cols.length; i++) out.print((i == 0 ? "" : ",") + quote(String.valueOf(c.cell(cols[i]))));
        out.println();
      }
    }
    out.flush();
  }

  static String quote(String s) { return s.contains(",") || s.contains("\"") || s.contains("\n") ? "\"" + s.replace("\"", "\"\"") + "\"" : s; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BITableToCsv.class);
}
