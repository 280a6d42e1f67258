import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.sys.Nre;
import com.tridium.web.station.StationWebServer;
import java.io.File;
import java.net.URL;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job b (and d's boot): the Workbench boot from the modules a station serves. */
public class RemoteWbBootEnvTest
{
  static HttpServer station;
  static URL codeBase;

  @BeforeClass public static void startStation() throws Exception
  {
    station = StationWebServer.start(0);
    codeBase = new URL("http://127.0.0.1:" + station.getAddress().getPort() + "/");
  }

  @AfterClass public static void stopStation() { station.stop(0); }

  @Test public void bootsWebStartShellFromDownloadedModules() throws Exception
  {
    TestBootHost host = new TestBootHost(codeBase, false);
    host.params.put("locale", "en");
    RemoteWbBootEnv env = new RemoteWbBootEnv(host);
    env.init();
    env.createShellSync(host, "workbench:NiagaraWbWebStartShell");

    assertTrue(host.started);
    assertEquals("NiagaraWbWebStartShell", host.shell.getClass().getSimpleName());
    assertNotNull(host.peer);
    assertTrue(Nre.isBooted());
    File home = WbAppletUtil.getNiagaraUserHome(codeBase);
    for (String jar : new String[] { "baja-rt", "workbench-rt", "workbench-wb", "lexicon_en-rt" })
      assertTrue(jar, new File(home, "modules/" + jar + "-4.13.0.1.jar").exists());
    assertTrue(new File(home, "lib/timezones-2024a.jar").exists());
    assertTrue(new File(home, "security/policy/java.policy").exists());
    assertEquals("demoStation", System.getProperty("niagara.station.name"));
    assertEquals(5, env.getLoadingTotal());
    assertEquals(env.getLoadingTotal(), env.getLoadingProgress());
  }

  @Test public void appletLifeCycleUsesCacheAndStopsShell() throws Exception
  {
    TestBootHost first = new TestBootHost(codeBase, true);
    new RemoteWbBootEnv(first).createShellSync(first, "workbench:NiagaraWbWebStartShell");

    // init/start again (the applet restarted): modules come from the cache
    File wb = new File(WbAppletUtil.getNiagaraUserHome(codeBase), "modules/workbench-wb-4.13.0.1.jar");
    long stamp = wb.lastModified();
    TestBootHost host = new TestBootHost(codeBase, true);
    RemoteWbBootEnv env = new RemoteWbBootEnv(host);
    env.init();                   // init()
    env.createShellSync(host, "workbench:NiagaraWbWebStartShell");   // start()
    assertEquals(stamp, wb.lastModified());
    assertEquals(Boolean.TRUE, host.shell.getClass().getMethod("isStarted").invoke(host.shell));

    env.stopShell(host.shell);    // stop()
    assertEquals(Boolean.FALSE, host.shell.getClass().getMethod("isStarted").invoke(host.shell));
    env.dispose();                // destroy()
    assertNull(env.getBootEnvId());
  }

  @Test public void unknownModuleIsNotFound() throws Exception
  {
    RemoteWbBootEnv env = new RemoteWbBootEnv(new TestBootHost(codeBase, false));
    try { env.fetch("/module?name=nosuch-rt"); fail(); }
    catch (java.io.FileNotFoundException expected) { }
  }
}
