package com.tridium.history.pdf;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.baja.pdf.PdfOp;
import javax.baja.sys.BObject;

import org.junit.Test;

public class PdfTest
{
  @Test
  public void tableAndChartPdfs() throws Exception
  {
    startStation();
    ByteArrayOutputStream table = new ByteArrayOutputStream();
    new BHistoryToTablePdf().export(new PdfOp((BObject)history("/demo/Temp"), table));
    String t = table.toString("ISO-8859-1");
    assertTrue(t.startsWith("%PDF-1.4"));
    assertTrue(t.endsWith("%%EOF\n"));
    assertTrue(t.contains("(/demo/Temp) Tj"));
    assertTrue(t.contains("(06-Jan-26 6:00:00 AM UTC) Tj"));
    assertTrue(t.contains("(80.0) Tj"));
    assertTrue("72 rows need two pages", t.contains("/Count 2"));

    ByteArrayOutputStream chart = new ByteArrayOutputStream();
    new BHistoryToChartPdf().export(new PdfOp(ext, chart));
    String c = chart.toString("ISO-8859-1");
    assertTrue(c.contains("(/Ahu1/Supply) Tj"));
    assertTrue(c.contains("(Series 1: 72 points) Tj"));
    assertTrue(c.contains(" l S"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void notAHistory() throws Exception
  {
    startStation();
    new BHistoryToTablePdf().export(new PdfOp(new javax.baja.sys.BComponent(), new ByteArrayOutputStream()));
  }
}
