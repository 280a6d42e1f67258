// Stand-in for Niagara's javax.baja.file.BDirectory: a directory, listing its files.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDirectory
  extends BAbstractFile
{
  public BDirectory(FilePath path) { super(path); }

  public BIFile[] listFiles()
  {
    File[] files = getStore().getLocalFile().listFiles();
    if (files == null) return new BIFile[0];
    Arrays.sort(files);
    BIFile[] r = new BIFile[files.length];
    for (int i = 0; i < files.length; i++) r[i] = BFileSystem.INSTANCE.makeFile(getFilePath().merge(files[i].getName()), files[i]);
    return r;
  }

  public byte[] read() throws IOException { throw new IOException(this + " is a directory"); }
  public void write(byte[] content) throws IOException { throw new IOException(this + " is a directory"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDirectory.class);
}
