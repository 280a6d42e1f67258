/*
 * Exercises the JxBrowser-backed web browser widget in a Workbench shell, against pages from
 * JxFixture's local server. It covers navigation and history, pooling of closed browsers, module
 * addresses, cookies, and JavaScript dialogs as Workbench dialogs. It also covers downloads,
 * popups as tabs, PDF export and painting, the spy page, and crash recovery. Each navigation
 * captures the load count first and then waits for it to grow, because page loads finish
 * asynchronously.
 */
package com.tridium.jx.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tridium.pdf.gx.PdfGraphics;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.baja.naming.BOrd;
import javax.baja.pdf.PdfOp;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.file.BFileChooser;
import javax.baja.workbench.BWbShell;
import org.junit.BeforeClass;
import org.junit.Test;

public class BJxWebBrowserImplTest
{
  /**
   * The server and the browser pre-initialization are set up once for the whole class, and start()
   * returns early if already running.
   */
  @BeforeClass public static void server() throws Exception { JxFixture.start(); }

  /**
   * JUnit builds a new instance for each test, so each test gets a fresh shell.
   */
  private final BWbShell shell = new BWbShell();
  private final String base = JxFixture.base;

  @Test public void loadBackForwardReloadReachTheWidget() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    assertEquals("A", v.browser.getTitle());
    assertEquals(base + "a.html", v.browser.getLocation());
    assertEquals("status A", v.browser.getStatusText());
    int n = v.browser.getLoadCount();
    v.impl().executeScriptAsync("location.href = 'b.html'");
    JxFixture.waitLoad(v, n);
    assertEquals("B", v.browser.getTitle());
    // The newest entry sits first in the widget's history list.
    assertEquals(BOrd.make(base + "b.html"), v.browser.getHistory().get(0));
    n = v.browser.getLoadCount();
    v.impl().executeScriptAsync("history.back()");
    JxFixture.waitLoad(v, n);
    assertEquals("A", v.browser.getTitle());
    // After history.back(), the underlying browser can go forward again to b.html.
    assertTrue(v.jx().canGoForward());
    n = v.browser.getLoadCount();
    v.browser.reload();
    JxFixture.waitLoad(v, n);
    assertEquals(base + "a.html", v.jx().getURL());
  }

  @Test public void closedBrowserGoesBackToThePool() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    com.teamdev.jxbrowser.chromium.Browser jx = v.jx();
    // Replacing the shell content releases the view. Its browser is reset to about:blank but not
    // disposed, so it can be reused.
    shell.setContent(new BNullWidget());
    assertEquals("about:blank", jx.getURL());
    assertFalse(jx.isDisposed());
  }

  @Test public void moduleAddressesAreServedFromModuleFiles() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, "module://browser/jxtest/page.html");
    assertEquals("Module Test Page", v.browser.getTitle());
    JxFixture.go(shell, v, "https://workbench/module/browser/jxtest/page.html");
    assertEquals("Module Test Page", v.browser.getTitle());
    assertEquals("https://workbench/module/browser/jxtest/page.html", v.browser.getLocation());
    v.impl().executeScriptAsync("location.href = 'module://browser/jxtest/page.html'");
    JxFixture.until(() -> !shell.getHyperlinks().isEmpty());
    assertEquals(BOrd.make("module://browser/jxtest/page.html"), shell.getHyperlinks().get(0).getOrd());
  }

  @Test public void cookiesAreReadSetAndDeleted() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    URI site = URI.create(base);
    v.impl().addCookie(site, "wbUser", "admin");
    JxFixture.go(shell, v, base + "echo-cookie");
    // The echo-cookie page titles itself with the Cookie header it received, which proves the
    // added cookie was sent; its Set-Cookie reply supplies session=s1.
    assertEquals("wbUser=admin", v.browser.getTitle());
    assertEquals("s1", v.impl().getCookieValue(site, "session").get());
    v.impl().removeCookie(site, "wbUser");
    assertFalse(v.impl().isCookiePresent(site, "wbUser", "admin"));
    assertTrue(v.impl().isCookiePresent(site, "session", "s1"));
  }

  @Test public void dialogsGoToWorkbenchDialogs() throws Exception
  {
    BDialog.SHOWN.clear();
    JxFixture.PAGES.put("/d.html", "<script>alert('hi'); document.title = 'ok ' + confirm('sure?');</script>");
    JxFixture.View v = JxFixture.open(shell, base + "d.html");
    // The title "ok true" shows that confirm returned true from the Workbench dialog, and SHOWN
    // keeps both dialogs in order.
    assertEquals("ok true", v.browser.getTitle());
    assertEquals("hi", BDialog.SHOWN.get(0).getText());
    assertEquals("sure?", BDialog.SHOWN.get(1).getText());
  }

  @Test public void downloadIsSavedWithProgress() throws Exception
  {
    File dir = Files.createTempDirectory("jxtest").toFile();
    // The file chooser is answered with the temporary directory, so the download is saved there.
    BFileChooser.ANSWER_DIR = dir;
    BDialog.SHOWN.clear();
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    v.impl().executeScriptAsync("location.href = 'data.bin'");
    File f = new File(dir, "data.bin");
    // The wait ends once the latest dialog is a progress dialog that has closed.
    JxFixture.until(() -> BDialog.last() instanceof BProgressDialog && ((BProgressDialog)BDialog.last()).isClosed());
    // The server sends "0123456789" 3000 times, 30000 bytes, and the saved file must match in
    // length.
    assertEquals(30000, f.length());
    assertEquals("Download", BDialog.last().getTitle());
    assertEquals("data.bin", BFileChooser.SHOWN.get(BFileChooser.SHOWN.size() - 1).getDefaultFileName());
  }

  @Test public void popupOpensAWorkbenchTab() throws Exception
  {
    // window.open in the page must turn into a new Workbench tab for b.html.
    JxFixture.PAGES.put("/p.html", "<script>window.open('b.html', 'more')</script>");
    JxFixture.open(shell, base + "p.html");
    JxFixture.until(() -> !shell.getTabs().isEmpty());
    assertEquals(BOrd.make(base + "b.html"), shell.getTabs().get(0));
  }

  @Test public void exportsToPdf() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The page size passed to the PdfOp appears as the PDF's MediaBox.
    v.impl().exportToNativePdf(new PdfOp(v.browser, out, 612, 792, null));
    String pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(pdf.startsWith("%PDF-1.4"));
    assertTrue(pdf.contains("/MediaBox [0 0 612 792]"));
    assertTrue(pdf.contains("(first b) Tj"));
    PdfGraphics g = new PdfGraphics();
    v.impl().paint(g);
    // Painting into PdfGraphics draws the browser content as exactly one image.
    assertEquals(1, g.getImages().size());
  }

  @Test public void spyPageListsTheBrowsers() throws Exception
  {
    JxFixture.View v = JxFixture.open(shell, "spy:/jxBrowser");
    assertEquals("Spy: /jxBrowser", v.browser.getTitle());
    // The spy page shows the initialCacheSize property that the fixture sets.
    assertTrue(v.jx().getHTML().contains("niagara.jxbrowser.initialCacheSize"));
    assertTrue(v.jx().getHTML().contains("<h4>Browser Instances</h4>"));
  }

  @Test public void crashAsksAndRefreshes() throws Exception
  {
    BDialog.SHOWN.clear();
    JxFixture.View v = JxFixture.open(shell, base + "a.html");
    int n = v.browser.getLoadCount();
    v.impl().executeScriptAsync("location.href = 'chrome://crash'");
    JxFixture.waitLoad(v, n);
    assertEquals(v.impl().getLexicon().get("crashMessage"), BDialog.last().getText());
    assertEquals(1, shell.getRefreshCount());
    assertEquals("A", v.browser.getTitle());
  }
}
