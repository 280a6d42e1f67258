/*
 * Checks that the CSV and text exporters of the history table write only the rows inside the
 * view's time range. The time range is hour 0 to 3 of the Fan history, and timestamps are
 * formatted in a UTC context.
 */
package com.tridium.history.ui.exporters;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.history.ui.BHistoryTable;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import javax.baja.file.ExportOp;

import org.junit.Test;

public class ExportersTest
{
  /**
   * The context carries a UTC TimeZone facet, so timestamps come out in UTC whatever the host's
   * zone.
   */
  static final javax.baja.sys.Context UTC = new javax.baja.sys.BasicContext(javax.baja.sys.BFacets.make("TimeZone", javax.baja.timezone.BTimeZone.UTC));

  @Test
  public void csvAndTextOfTheRowsShown() throws Exception
  {
    startStation();
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Fan");
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(time(0), time(3)));

    ByteArrayOutputStream csv = new ByteArrayOutputStream();
    new BHistoryTableToCsv().export(new ExportOp(view, csv, UTC));
    // Lines are split on CRLF or LF alike.
    String[] lines = csv.toString("UTF-8").split("\r?\n");
    assertEquals("\uFEFFhistory:/demo/Fan", lines[0]);
    assertTrue(lines[1], lines[1].startsWith("Time Range: 05-Jan-26 12:00:00 AM UTC to 05-Jan-26 3:00:00 AM UTC"));
    assertEquals("Timestamp,Trend Flags,Status,Value", lines[3]);
    assertEquals("05-Jan-26 1:00:00 AM UTC,{},{ok},Off", lines[5]);
    // Seven lines are the ord, the range, one more line, the column header and the rows for hours
    // 0, 1 and 2; hour 3 is excluded.
    assertEquals(7, lines.length);

    ByteArrayOutputStream txt = new ByteArrayOutputStream();
    new BHistoryTableToText().export(new ExportOp(view, txt, UTC));
    lines = txt.toString("UTF-8").split("\r?\n");
    assertEquals("history:/demo/Fan", lines[0]);
    // The text export pads its columns with spaces, as the dash run under the header and the
    // spacing of the row below show.
    assertTrue(lines[4].startsWith("-------------------------  "));
    assertEquals("05-Jan-26 12:00:00 AM UTC  {}           {ok}    On", lines[5]);
  }
}
