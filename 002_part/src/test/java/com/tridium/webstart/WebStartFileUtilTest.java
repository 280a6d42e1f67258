package com.tridium.webstart;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.web.station.StationWebServer;
import java.net.URL;
import org.junit.Test;

/** Job c: the name a download is saved under. */
public class WebStartFileUtilTest
{
  @Test public void nameFromTheStationsContentDisposition() throws Exception
  {
    HttpServer station = StationWebServer.start(0);
    try
    {
      URL url = new URL("http://127.0.0.1:" + station.getAddress().getPort() + "/file/report.csv");
      assertEquals("report.csv", WebStartFileUtil.getDownloadFilename(url.openConnection()));
    }
    finally { station.stop(0); }
  }

  @Test public void headerForms()
  {
    assertEquals("a b.csv", WebStartFileUtil.fromContentDisposition("attachment; filename=\"a b.csv\""));
    assertEquals("plain.txt", WebStartFileUtil.fromContentDisposition("attachment; filename=plain.txt; size=3"));
    assertEquals("r\u00e9sum\u00e9.pdf", WebStartFileUtil.fromContentDisposition("attachment; filename=\"x.pdf\"; filename*=UTF-8''r%C3%A9sum%C3%A9.pdf"));
    assertEquals("passwd", WebStartFileUtil.fromContentDisposition("attachment; filename=\"../../etc/passwd\""));
    assertNull(WebStartFileUtil.fromContentDisposition("inline"));
    assertNull(WebStartFileUtil.fromContentDisposition(null));
  }

  @Test public void nameFromTheUrlWithoutHeader() throws Exception
  {
    assertEquals("data.csv", WebStartFileUtil.fromUrl(new URL("http://h/ord/file:%5Ereports/data.csv%7Cview:file:FileDownload")));
    assertEquals("log.txt", WebStartFileUtil.fromUrl(new URL("http://h/ord?file:^logs/log.txt|view:web:FileDownload")));
    assertEquals("download", WebStartFileUtil.fromUrl(new URL("http://h/")));
  }
}
