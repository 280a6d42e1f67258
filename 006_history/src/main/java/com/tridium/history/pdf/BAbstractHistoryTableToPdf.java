/*
 * Writes a history table view to a paged PDF. It measures every cell to set column widths, then
 * shrinks the text uniformly if the columns would overflow the page width. Rows are laid out
 * top-down, and each new page repeats the title, range, page number and column header. A
 * generation-time footer is written once at the end.
 */
package com.tridium.history.pdf;

import com.tridium.history.BHistory;
import com.tridium.history.ui.BHistoryTable;
import com.tridium.pdf.BPdfExporter;
import com.tridium.pdf.PdfDocument;

import javax.baja.pdf.PdfOp;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Lexicon;

/**
 * Writes the rows of a history table view into a PDF: a title with the
 * history's name, its time range, then the table's columns and rows as the
 * view shows them, over as many pages as they need.
 */
public abstract class BAbstractHistoryTableToPdf
  extends BPdfExporter
{
  /** The table view to write, or null when the target is not a history. */
  protected abstract BHistoryTable getHistoryTable(PdfOp op);

  public void export(PdfOp op)
    throws Exception
  {
    BHistoryTable table = getHistoryTable(op);
    if (table == null)
    {
      throw new IllegalArgumentException("Not a history: " + op.get());
    }
    PdfDocument doc = new PdfDocument(op.getWidth(), op.getHeight());
    TableModel model = table.getTableModel();
    int cols = model.getColumnCount();
    double[] widths = new double[cols];
    // Every cell is measured at full FONT size, so the widest value in each column sets that
    // column's width.
    for (int c = 0; c < cols; c++)
    {
      widths[c] = PdfDocument.textWidth(model.getColumnName(c), FONT);
      for (int r = 0; r < model.getRowCount(); r++)
      {
        widths[c] = Math.max(widths[c], PdfDocument.textWidth(String.valueOf(model.getValueAt(r, c)), FONT));
      }
    }
    double total = 0;
    for (double w : widths) total += w + GAP;
    // Shrinks the text but never enlarges it. For example, a page width of 612 leaves 532 between
    // margins, and columns totalling 800 give a scale of about 0.665. Math.max(1, …) avoids
    // dividing by zero when there are no columns.
    double scale = Math.min(1, (op.getWidth() - 2 * MARGIN) / Math.max(1, total));
    String title = table.getHistory().getNavDisplayName(BHistory.FULL_DISPLAY_NAME_CX);
    String range = BHistoryTableToPdf.getRangeStr(table.getRange(), op);

    double y = 0;
    int page = 0;
    // Starts at -1 so a page is opened even for an empty table; the header row is drawn on every
    // new page.
    for (int r = -1; r < model.getRowCount(); r++)
    {
      // A new page starts before the first row and whenever fewer than MARGIN plus LINE points
      // remain.
      if (page == 0 || y < MARGIN + LINE)
      {
        doc.newPage();
        page++;
        y = op.getHeight() - MARGIN;
        doc.text(MARGIN, y, 14, true, title);
        y -= 18;
        doc.text(MARGIN, y, 9, false, range);
        doc.text(op.getWidth() - MARGIN - 60, MARGIN / 2, 8, false, lex.getText("pdf.page", new Object[] { String.valueOf(page) }));
        y -= 20;
        y = row(doc, model, -1, widths, scale, y, true);
        // Row -1 stands only for the opening page; it has no data to draw.
        if (r == -1) continue;
      }
      if (r >= 0)
      {
        y = row(doc, model, r, widths, scale, y, false);
      }
    }
    // The generation footer is drawn only on the page current at the end, which is the last page.
    doc.text(MARGIN, MARGIN / 2, 8, false, lex.getText("pdf.generated", new Object[] { BAbsTime.now().toString() }));
    doc.write(op.getOutputStream());
  }

  private static double row(PdfDocument doc, TableModel model, int r, double[] widths, double scale, double y, boolean header)
  {
    double x = MARGIN;
    double size = FONT * scale;
    for (int c = 0; c < widths.length; c++)
    {
      String s = header ? model.getColumnName(c) : String.valueOf(model.getValueAt(r, c));
      doc.text(x, y, size, header, s);
      x += (widths[c] + GAP) * scale;
    }
    if (header)
    {
      doc.line(MARGIN, y - 3, x, y - 3);
    }
    // The line step shrinks with scale but never below 60% of LINE, so heavily scaled rows stay
    // apart.
    return y - LINE * Math.max(scale, 0.6);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractHistoryTableToPdf.class);

  static final Lexicon lex = Lexicon.make("history");
  static final double MARGIN = 40, FONT = 9, GAP = 12, LINE = 13;
}
