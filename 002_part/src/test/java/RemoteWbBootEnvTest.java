import static org.junit.Assert.*;

import com.tridium.sys.Nre;
import java.io.File;
import java.util.HashMap;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Job b: a page's Workbench applet boots the shell in the Web Start window (WbShellPanel) from the modules the station serves. */
public class RemoteWbBootEnvTest
{
  @Test public void bootsWebStartShellFromDownloadedModules() throws Exception
  {
    WebStartHost.startStation();
    try
    {
      WebStartHost.launch("/wb.html");
      WbShellPanel panel = WebStartHost.waitFor(30, () -> WebStartHost.find(WbShellPanel.class));
      // The shell field is filled in asynchronously, so the test polls until it is non-null.
      Object shell = WebStartHost.waitFor(60, () -> WebStartHost.field(panel, "shell"));
      // isStarted returns a Boolean; waitFor treats FALSE as not done yet.
      WebStartHost.waitFor(30, () -> shell.getClass().getMethod("isStarted").invoke(shell));

      assertEquals("NiagaraWbWebStartShell", shell.getClass().getSimpleName());
      assertEquals("station:|slot:/Drivers", String.valueOf(shell.getClass().getMethod("getCurrentOrd").invoke(shell)));
      assertTrue(Nre.isBooted());
      File home = WbAppletUtil.getNiagaraUserHome(WebStartHost.base);
      for (String jar : new String[] { "baja-rt", "workbench-rt", "workbench-wb", "lexicon_en-rt" })
        assertTrue(jar, new File(home, "modules/" + jar + "-4.13.0.1.jar").exists());
      assertTrue(new File(home, "lib/timezones-2024a.jar").exists());
      assertTrue(new File(home, "security/policy/java.policy").exists());
      assertEquals("demoStation", System.getProperty("niagara.station.name"));
      RemoteWbBootEnv env = (RemoteWbBootEnv)WebStartHost.field(panel, "bootEnv");
      // Five downloads in all, and progress reaches the total once the boot has finished.
      assertEquals(5, env.getLoadingTotal());
      assertEquals(env.getLoadingTotal(), env.getLoadingProgress());

      // a page left while its shell still boots: stop disposes that boot environment
      WbShellPanel left = WbShellPanel.make((WbWebStartContentView)WebStartHost.field(panel, "parentView"), new HashMap<>(), null, null);
      // A second panel is initialized and then stopped at once, while its boot may still be
      // running.
      SwingUtilities.invokeAndWait(left::init);
      RemoteWbBootEnv booting = (RemoteWbBootEnv)WebStartHost.field(left, "bootEnv");
      SwingUtilities.invokeAndWait(left::stop);
      // Stopping clears the boot environment's id.
      assertNull(booting.getBootEnvId());

      // the station gone, a module that must be downloaded again is no file
      WebStartHost.station.stop(0);
      // With the station stopped, the deleted jar cannot be fetched again, so findDependency must
      // throw rather than return a file.
      assertTrue(new File(home, "modules/workbench-wb-4.13.0.1.jar").delete());
      try { fail("downloaded " + env.findDependency("workbench-wb")); }
      catch (RuntimeException expected) { }
    }
    finally { WebStartHost.station.stop(0); }
  }
}
