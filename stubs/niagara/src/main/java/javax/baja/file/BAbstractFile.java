// Stand-in for Niagara's javax.baja.file.BAbstractFile: a file over its local store.
package javax.baja.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractFile
  extends BObject
  implements BIFile
{
  protected BAbstractFile(FilePath path) { this.path = path; this.store = new BLocalFileStore(path.toLocalFile()); }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return store.getLocalFile().getName(); }
  public BLocalFileStore getStore() { return store; }
  public InputStream getInputStream() throws IOException { return new FileInputStream(store.getLocalFile()); }
  public OutputStream getOutputStream() throws IOException { return new FileOutputStream(store.getLocalFile()); }
  public byte[] read() throws IOException { return Files.readAllBytes(store.getLocalFile().toPath()); }
  public void write(byte[] content) throws IOException { Files.write(store.getLocalFile().toPath(), content); }
  public void delete() throws IOException { Files.delete(store.getLocalFile().toPath()); }
  public String toString() { return path.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractFile.class);

  private final FilePath path;
  private final BLocalFileStore store;
}
