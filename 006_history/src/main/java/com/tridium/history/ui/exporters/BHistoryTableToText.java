/*
 * Exports a history table view as plain UTF-8 text, with the same steps as the CSV exporter but no
 * byte order mark. A header of the history's full display name, its time range and a blank line is
 * written and flushed first. makeTable then turns the view's table model into a data table of
 * string cells, which the inherited text table export writes.
 */
package com.tridium.history.ui.exporters;

import com.tridium.data.BDataTable;
import com.tridium.file.exporters.BITableToText;
import com.tridium.history.BHistory;
import com.tridium.history.pdf.BHistoryTableToPdf;
import com.tridium.history.ui.BHistoryTable;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.baja.file.ExportOp;
import javax.baja.file.types.text.BTextFile;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BIWbViewExporter;

public class BHistoryTableToText
  extends BITableToText
  implements BIWbViewExporter
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryTableToText.class);
  
  public TypeInfo getFileType() { return BTextFile.TYPE.getTypeInfo(); }
  public String getFileExtension() { return "txt"; }
  
  @Override
  @SuppressWarnings("deprecation")
  public void export(ExportOp op) throws Exception
  {
    BHistoryTable table = (BHistoryTable)op.get();
    PrintWriter out = new PrintWriter(new OutputStreamWriter(op.getOutputStream(), "UTF-8"));
    

    out.println("history:" + table.getHistory().getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX));
    out.println(BHistoryTableToPdf.getRangeStr(table.getRange(), op));
    
    out.println(""); // blank line between header and table
    // Flushing here pushes the header out before the inherited export writes the table.
    out.flush();
    
    export(makeTable(table.getTableModel(), op), op);
  }
  
  private static BDataTable makeTable(TableModel model, Context cx)
  {
    int colCount = model.getColumnCount();
    int rowCount = model.getRowCount();
    
    BDataTable t = new BDataTable();
    for(int c=0; c<colCount; ++c)
    {
      String name = model.getColumnName(c);
      t.addColumn(name, name, BString.TYPE, 0, BFacets.NULL);
    }

    t.startRows();
    for(int r=0; r<rowCount; ++r)
    {
      t.startRow();
      for(int c=0; c<colCount; ++c)
      {
        // Each cell is turned to text with toString, so the model must give a non-null value for
        // every row and column. A model with no rows yields a table with only its columns.
        String v = model.getValueAt(r, c).toString();
        t.set(BString.make(v), BFacets.NULL);
      }
      t.endRow();
    }
    t.endRows();
    
    return t;
  }
}
