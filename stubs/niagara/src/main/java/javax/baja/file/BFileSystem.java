// Stand-in for Niagara's javax.baja.file.BFileSystem: the local file system behind file: ords.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileSystem
  extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  /** The file or directory at the path, or null when there is none. */
  public BIFile findFile(FilePath path)
  {
    File f = path.toLocalFile();
    return f.exists() ? makeFile(path, f) : null;
  }

  /** The directory at the path, made with its parents when missing. */
  public BDirectory makeDir(FilePath path) throws IOException
  {
    File f = path.toLocalFile();
    if (!f.isDirectory() && !f.mkdirs()) throw new IOException("Cannot make directory " + f);
    return new BDirectory(path);
  }

  public File pathToLocalFile(FilePath path) { return path.toLocalFile(); }

  BIFile makeFile(FilePath path, File f) { return f.isDirectory() ? new BDirectory(path) : new BDataFile(path); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSystem.class);
}
