// Does Java Web Start's part for 002_part: launches WbWebStartApp from a station's JNLP (codebase, -title argument, browser cookies).
package examples;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Usage: WebStartApp &lt;station url&gt; &lt;title&gt; [start path] [-icon]
 * <p>
 * As Java Web Start would: installs the javax.jnlp services with the station as
 * codebase, hands over the browser's niagara_webstart_path cookie when the user
 * launched Web Start from a page (start path), and calls WbWebStartApp.main with
 * the JNLP's arguments ("-title " + Base64 title, and -icon).
 */
public class WebStartApp
{
  public static void main(String[] args) throws Exception
  {
    URL codeBase = new URL(args[0]);
    JnlpServices.install(codeBase);
    // the JNLP's <property>: AWT and JavaFX share GTK 3 (AWT would otherwise load GTK 2, which JavaFX refuses)
    System.setProperty("jdk.gtk.version", "3");

    CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cookies);
    List<String> appArgs = new ArrayList<>();
    appArgs.add("-title " + Base64.getEncoder().encodeToString((args.length > 1 ? args[1] : "").getBytes(StandardCharsets.UTF_8)));
    for (int i = 2; i < args.length; i++)
    {
      if (args[i].equals("-icon")) { appArgs.add("-icon"); continue; }
      HttpCookie c = new HttpCookie("niagara_webstart_path", args[i]);
      c.setPath("/");
      c.setVersion(0);
      cookies.getCookieStore().add(codeBase.toURI(), c);
      System.out.println("browser cookie: " + c);
    }
    System.out.println("launching WbWebStartApp " + appArgs);
    Class.forName("WbWebStartApp").getMethod("main", String[].class).invoke(null, (Object)appArgs.toArray(new String[0]));
  }
}
