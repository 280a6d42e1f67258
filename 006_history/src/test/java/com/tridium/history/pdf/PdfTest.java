/*
 * Exports demo history data to PDF and inspects the bytes as text. It covers the table exporter on
 * one history, the chart exporter on the support's history extension, and the table exporter
 * registered for the table view's export menu. That last export must cover only the rows in the
 * view's chosen time range.
 */
package com.tridium.history.pdf;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.ui.BHistoryTable;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;
import com.tridium.workbench.file.BExportDialog;

import javax.baja.agent.AgentInfo;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BObject;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenuItem;

import org.junit.Test;

public class PdfTest
{
  @Test
  public void tableAndChartPdfs() throws Exception
  {
    startStation();
    ByteArrayOutputStream table = new ByteArrayOutputStream();
    new BHistoryToTablePdf().export(new PdfOp((BObject)history("/demo/Temp"), table));
    // ISO-8859-1 maps each byte to one char, so PDF operators and "(text) Tj" strings can be
    // searched like text.
    String t = table.toString("ISO-8859-1");
    assertTrue(t.startsWith("%PDF-1.4"));
    assertTrue(t.endsWith("%%EOF\n"));
    assertTrue(t.contains("(/demo/Temp) Tj"));
    assertTrue(t.contains("(06-Jan-26 6:00:00 AM UTC) Tj"));
    assertTrue(t.contains("(80.0) Tj"));
    // "/Count 2" is the page tree's page count, so the 72 rows must split over two pages.
    assertTrue("72 rows need two pages", t.contains("/Count 2"));

    ByteArrayOutputStream chart = new ByteArrayOutputStream();
    // The chart exporter is given the history extension ext rather than a history, yet it titles
    // the chart with the extension's history id.
    new BHistoryToChartPdf().export(new PdfOp(ext, chart));
    String c = chart.toString("ISO-8859-1");
    assertTrue(c.contains("(/Ahu1/Supply) Tj"));
    assertTrue(c.contains("(Series 1: 72 points) Tj"));
    // " l S" is a line-to followed by a stroke, so at least one line segment of the series is
    // drawn.
    assertTrue(c.contains(" l S"));
  }

  @Test
  public void registeredTableExporterWritesTheRowsShown() throws Exception
  {
    startStation();
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Fan");
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(time(0), time(3)));
    File f = File.createTempFile("fan", ".pdf");
    f.deleteOnExit();
    // The BDialog.USER hook answers the export dialog by choosing the exporter of type
    // BHistoryTableToPdf with target file f; it ignores any other dialog.
    BDialog.USER = d -> {
      if (!(d instanceof BExportDialog)) return;
      AgentInfo[] l = ((BExportDialog)d).getExporters().list();
      for (int i = 0; i < l.length; i++) if (l[i].getAgentType() == BHistoryTableToPdf.TYPE) ((BExportDialog)d).choose(i, f);
    };
    // The finally block clears the hook so later tests do not get the export answer.
    try { ((BMenuItem)table(view).getController().getOptionsMenu().get("export")).click(); }
    finally { BDialog.USER = null; }
    String t = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    // The range is time(0) to time(3), and the 2 AM row is present while the 3 AM row is not, so
    // the end bound is excluded.
    assertTrue(t.contains("(05-Jan-26 2:00:00 AM UTC) Tj"));
    assertFalse(t.contains("(05-Jan-26 3:00:00 AM UTC) Tj"));
  }
}
