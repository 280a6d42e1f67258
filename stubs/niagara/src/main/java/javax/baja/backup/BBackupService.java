// Stand-in for Niagara's javax.baja.backup.BBackupService: zips the station's folder (with the station's module list) and restores such a zip into it.
package javax.baja.backup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.baja.file.BIFile;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBackupService
  extends BComponent
{
  public static final Log log = Log.getLog("backup");

  /** The entry that lists the classes of the station's components, checked on restore. */
  public static final String DEPENDENCIES = "backup.properties";

  /**
   * Zips every file under dir (the station home when null) to out, entries named by their path
   * relative to dir, then the dependencies entry; closes out when close is set.
   */
  public void zip(File dir, OutputStream out, boolean close) throws Exception
  {
    Path root = (dir == null ? Sys.getStationHome() : dir).toPath();
    List<Path> files;
    try (Stream<Path> s = Files.walk(root)) { files = s.filter(p -> !Files.isDirectory(p)).sorted().collect(Collectors.toList()); }
    ZipOutputStream zip = new ZipOutputStream(out);
    for (Path f : files)
    {
      zip.putNextEntry(new ZipEntry(root.relativize(f).toString().replace(File.separatorChar, '/')));
      Files.copy(f, zip);
      zip.closeEntry();
    }
    Properties deps = new Properties();
    Set<String> classes = new TreeSet<>();
    if (Sys.getStation() != null) collect(Sys.getStation(), classes);
    deps.setProperty("dependencies", String.join(",", classes));
    zip.putNextEntry(new ZipEntry(DEPENDENCIES));
    deps.store(zip, null);
    zip.closeEntry();
    zip.finish();
    if (close) zip.close(); else zip.flush();
  }

  private static void collect(BComponent c, Set<String> classes)
  {
    classes.add(c.getClass().getName());
    for (BComponent kid : c.getChildComponents()) collect(kid, classes);
  }

  /**
   * Writes the backup zip's files into the station home. Unless ignoreDependencies is set, every
   * class its dependencies entry lists must load here first. Deletes the zip after when deleteFile.
   */
  public void restoreFiles(BIFile file, boolean ignoreDependencies, boolean deleteFile) throws Exception
  {
    Path home = Sys.getStationHome().toPath().toAbsolutePath().normalize();
    if (!ignoreDependencies)
    {
      Properties deps = new Properties();
      try (ZipInputStream zin = new ZipInputStream(file.getInputStream()))
      {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; )
          if (e.getName().equals(DEPENDENCIES)) deps.load(zin);
      }
      for (String cls : deps.getProperty("dependencies", "").split(","))
      {
        if (cls.isEmpty()) continue;
        try { Class.forName(cls); }
        catch (ClassNotFoundException ex) { throw new BajaException("Backup needs a missing module: " + cls); }
      }
    }
    try (ZipInputStream zin = new ZipInputStream(file.getInputStream()))
    {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; )
      {
        if (e.isDirectory() || e.getName().equals(DEPENDENCIES)) continue;
        Path to = home.resolve(e.getName()).normalize();
        if (!to.startsWith(home)) throw new IOException("Entry outside the station: " + e.getName());
        Files.createDirectories(to.getParent());
        Files.copy(zin, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
    log.message("restored " + file);
    if (deleteFile) file.delete();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupService.class);
}
