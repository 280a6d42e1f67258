import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** What WbShellPanel / WbApplet give RemoteWbBootEnv, without a window. */
class TestBootHost implements RemoteWbBootHost, ShellPanel
{
  TestBootHost(URL codeBase, boolean applet) { this.codeBase = codeBase; this.applet = applet; }

  public void log(String message) { System.out.println(message); }
  public void log(String message, Throwable t) { System.out.println(message); if (t != null) t.printStackTrace(); }
  public URL getCodeBase() { return codeBase; }
  public URL getDocumentBase() { return codeBase; }
  public String getParameter(String name) { return params.get(name); }
  public void showStatus(String status) { }
  public Component getRootComponent() { return root; }
  public void onJceFilesConfigured() { }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public boolean checkValidJRE() { return true; }
  public boolean isApplet() { return applet; }
  public boolean isWebStart() { return !applet; }

  public Object createShell(Class<?> shellClass) throws Exception { return shellClass.getMethod("make", Object.class).invoke(null, this); }
  public void mountShellPeer(Object shell, Component peer) { this.shell = shell; this.peer = peer; }
  public Component getProgressComponent() { return root; }
  public void shellStarted() { started = true; }
  public boolean isActive() { return true; }

  final URL codeBase;
  final boolean applet;
  final Map<String, String> params = new HashMap<>();
  final Panel root = new Panel();
  volatile Object shell;
  volatile Component peer;
  volatile boolean started;
}
