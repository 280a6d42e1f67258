/*
 * Tests the JavaScript bridge of the embedded Chromium browser: Java callbacks exposed as script
 * functions, script results read through IJs, messages posted from one browser to the others, and
 * what closing a widget detaches. The fixture server is started once for the class. Each test
 * builds a View, registers its callbacks on View.impl() and then navigates it with JxFixture.go,
 * which is the order every test keeps. Script runs synchronously through executeScript, so
 * assertions can follow it directly.
 */
package com.tridium.jx.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.tridium.jx.browser.interop.JxBroadcastChannel;
import com.tridium.workbench.web.browser.IJs;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.baja.workbench.BWbShell;
import org.junit.BeforeClass;
import org.junit.Test;

public class JxJsTest
{
  /**
   * Runs once before every test in the class, so all tests share one fixture and its base URL.
   */
  @BeforeClass public static void server() throws Exception { JxFixture.start(); }

  @Test public void registeredCallbacksAndValues() throws Exception
  {
    JxFixture.View v = new JxFixture.View();
    // The cast fixes the lambda as Function<Double, Double>, so twice(21) gives 42.0, which toInt
    // reads as 42.
    v.impl().registerFunction("twice", (Function<Double, Double>)d -> d * 2);
    v.impl().registerSupplier("who", () -> "admin");
    JxFixture.go(new BWbShell(), v, JxFixture.base + "a.html");
    assertEquals(42, v.impl().executeScript("twice(21)").toInt());
    assertEquals("admin", v.impl().executeScript("who()").toString());
    // The parentheses make the braces an object literal rather than a block, so the result is an
    // object whose pts array has two entries.
    IJs o = v.impl().executeScript("({name: 'AHU-1', pts: ['sat', 'rat']})");
    assertEquals("AHU-1", o.get("name").toString());
    assertEquals(2, o.get("pts").toArray().length);
    // The value is written onto the live script object, and the following get reads it back from
    // there.
    o.set("on", true);
    assertTrue(o.get("on").toBool());
    // Evaluating the name nothing must give a result that reports isNull rather than throwing.
    assertTrue(v.impl().executeScript("nothing").isNull());
  }

  @Test public void broadcastReachesTheOtherBrowsers() throws Exception
  {
    List<String> got = new ArrayList<>();
    JxFixture.View a = JxFixture.open(new BWbShell(), JxFixture.base + "a.html");
    JxFixture.View b = new JxFixture.View();
    // The receiver is registered on b before b.html loads; posts from a arrive as (channel, data)
    // and are recorded as "channel:data".
    b.impl().<String, String>registerBiConsumer(JxBroadcastChannel.RECEIVE_FUNCTION, (ch, data) -> got.add(ch + ":" + data));
    JxFixture.go(new BWbShell(), b, JxFixture.base + "b.html");
    // A single post from a must reach b's receiver exactly once, giving a one-entry list.
    a.impl().executeScript(JxBroadcastChannel.POST_FUNCTION + "('alarms', '{\"id\":7}')");
    assertEquals("[alarms:{\"id\":7}]", got.toString());
  }

  @Test public void detachedBrowserGetsNoMessages() throws Exception
  {
    List<String> got = new ArrayList<>();
    JxFixture.View a = JxFixture.open(new BWbShell(), JxFixture.base + "a.html");
    JxFixture.View b = new JxFixture.View();
    b.impl().<String, String>registerBiConsumer(JxBroadcastChannel.RECEIVE_FUNCTION, (ch, data) -> got.add(ch + ":" + data));
    JxFixture.go(new BWbShell(), b, JxFixture.base + "b.html");
    // Once b's widget is closed its receiver must no longer be reachable, so the post from a
    // leaves the list empty.
    b.impl().close();
    a.impl().executeScript(JxBroadcastChannel.POST_FUNCTION + "('alarms', '{\"id\":8}')");
    assertEquals("[]", got.toString());
  }

  @Test public void closedWidgetsCallbacksLeaveItsPooledBrowser() throws Exception
  {
    JxFixture.View v = new JxFixture.View();
    v.impl().registerSupplier("who", () -> "admin");
    JxFixture.go(new BWbShell(), v, JxFixture.base + "a.html");
    // The underlying Browser is kept before close so it can load another page after the widget is
    // gone.
    Browser jx = v.jx();
    v.impl().close();
    List<String> failed = new ArrayList<>();
    Handler h = new Handler()
    {
      // Each JxBrowser log record with its exception is collected; any record logged during the
      // next load fails the test.
      public void publish(LogRecord r) { failed.add(r.getMessage() + ": " + r.getThrown()); }
      public void flush() { }
      public void close() { }
    };
    Logger.getLogger("com.teamdev.jxbrowser").addHandler(h);
    LoggerProvider.setLevel(Level.WARNING);
    try
    {
      // Blocks until the main frame of b.html has finished loading, so anything the closed
      // widget's callbacks logged is already collected.
      Browser.invokeAndWaitFinishLoadingMainFrame(jx, b -> b.loadURL(JxFixture.base + "b.html"));
    }
    finally
    {
      // Logging is switched off and the handler removed even when loading throws, so other tests
      // are not affected by them.
      LoggerProvider.setLevel(Level.OFF);
      Logger.getLogger("com.teamdev.jxbrowser").removeHandler(h);
    }
    assertEquals("the next page in the pooled browser runs no listener of the closed widget", "[]", failed.toString());
  }
}
