/*
 * Interface a hosting environment implements so boot code can log, read code and document base
 * URLs and parameters, show status, load images, and learn whether it runs as an applet or via Web
 * Start.
 */
import java.awt.Component;
import java.awt.Image;
import java.net.URL;

public interface RemoteWbBootHost {

    // logging
    void log(String message);
    void log(String message, Throwable throwable);
    
    // environment
    URL getCodeBase();
    URL getDocumentBase();
    String getParameter(String name);
    void showStatus(String status);
    Component getRootComponent();
    void onJceFilesConfigured();
    
    // image loading
    Image getImage(URL url);
    
    boolean checkValidJRE();
    
    boolean isApplet();
    boolean isWebStart();
    
}
