// Stand-in for Niagara's javax.baja.file.BajaFileUtil: read a file as text, pipe streams.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class BajaFileUtil
{
  public static String readString(BIFile f) throws IOException { return new String(f.read(), StandardCharsets.UTF_8); }

  public static byte[] read(BLocalFileStore store) throws IOException { return java.nio.file.Files.readAllBytes(store.getLocalFile().toPath()); }
  public static void pipe(InputStream in, OutputStream out) throws IOException { in.transferTo(out); }

  /** Moves (renames) a file, replacing the target. */
  public static void move(java.io.File from, java.io.File to) throws IOException
  {
    java.nio.file.Files.move(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }
}
