import java.io.File;
import java.net.HttpCookie;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class WbAppletUtil
{
  private WbAppletUtil()
  {
  }

  /**
   * Calculate hostname key to transform hostname into api key.
   */
  private static String calcHostNameKey(URL codebase)
  {
    // Example: example.com on port 8443 gives "example.com_8443". Each run of other characters
    // becomes a single '_'.
    String host = codebase.getHost();
    if (codebase.getPort() != -1) host += "_" + codebase.getPort();
    return host.replaceAll("[^A-Za-z0-9._-]+", "_");
  }
  
  /**
   * Compute the %HOME% location.
   */
  static File getNiagaraUserHome(URL codebase)
  {
    String userHome = System.getProperty("user.home");
    if(System.getenv("LOCALAPPDATA") != null)
    {
      userHome = System.getenv("LOCALAPPDATA");
    }
    // Where the separator is '/', /tmp is used regardless of user.home or LOCALAPPDATA.
    userHome = File.separatorChar == '/'? "/tmp" : userHome;
    // Example on Windows: %LOCALAPPDATA%\niagara\n4applet\example.com_8443.
    return new File(userHome + File.separator + "niagara" + File.separator + "n4applet" + File.separator + calcHostNameKey(codebase));
  }

  /**
   * Generate a string appropriate for setting a delete header (where the cookie is expired 
   * and requested to be deleted on the device receiving the header).
   * 
   * @param c The HttpCookie to generate the delete header value string for.
   * 
   * @return String to use with a Set-Cookie header to delete the cookie.
   */
  static synchronized String formatDeleteCookieString(HttpCookie c)
  {
    // The method is synchronized because the shared SimpleDateFormat is not thread-safe. Example
    // result: "sid=;max-age=0;expires=<now, GMT>;path=/;version=1". The path part is left out when
    // the cookie has none.
    StringBuilder sb = new StringBuilder();
    //only create the date format once and reuse it (access is synchronized)
    if(cookieExpiryFormat == null)
    {
      cookieExpiryFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss' GMT'");
      cookieExpiryFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    sb.append(c.getName()).append("=;");
    sb.append("max-age=0;expires=").append(cookieExpiryFormat.format(new Date())).append(";");
    if(c.getPath() != null)
    { 
      sb.append("path=").append(c.getPath()).append(";");
    }
    sb.append("version=1");
    return sb.toString();
  }
  
  private static DateFormat cookieExpiryFormat; //used by synchronized method...
}
