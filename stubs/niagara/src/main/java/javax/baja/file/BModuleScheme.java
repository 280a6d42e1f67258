// Stand-in for Niagara's module: ord scheme: "module://name/path" names a file of a module; the stand-in's modules are on
// the class path, so the file is the class-path resource "path" (a resource inside a jar is extracted to the user's
// module cache, as Workbench does, so it has a local store).
package javax.baja.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BModuleScheme
  extends BOrdScheme
{
  public static final BModuleScheme INSTANCE = new BModuleScheme();
  private BModuleScheme() { super("module"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery q)
  {
    String body = q.getBody().replaceFirst("^//", "");
    int slash = body.indexOf('/');
    if (slash < 0) throw new UnresolvedException("No file in module ord " + q);
    String module = body.substring(0, slash), path = body.substring(slash + 1);
    ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : BModuleScheme.class.getClassLoader();
    URL url = cl.getResource(path);
    if (url == null) throw new UnresolvedException("No file " + path + " in module " + module);
    try
    {
      File local;
      if (url.getProtocol().equals("file")) local = new File(url.toURI());
      else
      {
        local = new File(Sys.getNiagaraUserHome(), "moduleCache/" + module + "/" + path);
        local.getParentFile().mkdirs();
        try (InputStream in = url.openStream()) { Files.copy(in, local.toPath(), StandardCopyOption.REPLACE_EXISTING); }
      }
      return new OrdTarget(base, (BObject)BFileSystem.INSTANCE.makeFile(new FilePath(local.getAbsolutePath()), local));
    }
    catch (Exception e) { throw new UnresolvedException("Cannot read " + q + ": " + e); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleScheme.class);
}
