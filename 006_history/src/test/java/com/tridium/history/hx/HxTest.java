/*
 * Checks two Hx web pages against the demo histories of a started station. One is the history
 * table page for a single history ord. The other is the chart builder: its form offers the
 * chartable histories, its "build" post redirects to a new chart ord, and its page for that ord
 * renders the chosen series. Each page writes into an HtmlWriter through an HxOp that carries the
 * target object, its ord, the form parameters and a user.
 */
package com.tridium.history.hx;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.user.BUser;

import org.junit.Before;
import org.junit.Test;

public class HxTest
{
  /**
   * One user is shared by every test; setUp grants it all permissions before each test runs.
   */
  BUser user = new BUser();
  @Before public void setUp() { startStation(); user.setPermissions(BPermissions.all); }

  @Test
  public void historyTablePage() throws Exception
  {
    HtmlWriter out = new HtmlWriter();
    BHxHistoryTable.INSTANCE.write(new HxOp((BObject)history("/demo/Mode"), BOrd.make("history:/demo/Mode"), new HashMap<>(), user, out));
    String html = out.toString();
    assertTrue(html.contains("<th>Timestamp</th><th>Trend Flags</th><th>Status</th><th>Value</th>"));
    assertTrue(html.contains("<tr><td>05-Jan-26 1:00:00 AM UTC</td><td>{}</td><td>{ok}</td><td>heat</td></tr>"));
    // split yields one more piece than there are "<tr>" matches, so one is subtracted to count the
    // rows.
    assertEquals(73, html.split("<tr>").length - 1);
  }

  @Test
  public void chartBuilderBuildsAChartOfChosenHistories() throws Exception
  {
    BOrd space = BOrd.make("history:");
    HtmlWriter form = new HtmlWriter();
    BHxHistoryChartBuilder.INSTANCE.write(new HxOp(space.get(), space, new HashMap<>(), user, form));
    assertTrue(form.toString().contains("chartBuilder.add(\"/demo/Temp\""));
    assertFalse("strings are not offered", form.toString().contains("/demo/Note"));

    Map<String, String> post = new HashMap<>();
    // A single series ("count" 1) is posted; its fields carry the "0." prefix.
    post.put("event", "build"); post.put("count", "1"); post.put("title", "Temp"); post.put("showGrid", "false");
    post.put("timeRange.period", "timeRange"); post.put("timeRange.start", "2026-01-05T00:00:00Z"); post.put("timeRange.end", "2026-01-06T00:00:00Z");
    // 21600000 ms is 6 hours, so the 24-hour range from 00:00 to 24:00 rolls up into 4 buckets
    // with "max" per bucket, which the page asserts as "4 points".
    post.put("rollupInterval", "21600000"); post.put("rollupAlg", "max");
    post.put("0.id", "/demo/Temp"); post.put("0.color", "#00f"); post.put("0.type", "chart:LineChart");
    HxOp op = new HxOp(space.get(), space, post, user, new HtmlWriter());
    assertTrue(BHxHistoryChartBuilder.INSTANCE.process(op));
    // The redirect is a "/ord?" address; stripping that prefix leaves the ord of the built chart,
    // which the third write renders.
    BOrd chart = BOrd.make(op.getRedirect().substring("/ord?".length()));

    HtmlWriter page = new HtmlWriter();
    BHxHistoryChartBuilder.INSTANCE.write(new HxOp(chart.get(), chart, new HashMap<>(), user, page));
    String html = page.toString();
    assertTrue(html, html.contains("title Temp"));
    assertTrue(html, html.contains("4 points"));
    assertTrue(html, html.contains("05-Jan-26 6:00:00 AM UTC = 25.0"));
  }
}
