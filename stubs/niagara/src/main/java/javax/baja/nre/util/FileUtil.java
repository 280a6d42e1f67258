// Stand-in for Niagara's javax.baja.nre.util.FileUtil: file helpers (CRC of a file, stream copy).
package javax.baja.nre.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;

public class FileUtil
{
  /** CRC-32 of the file's bytes. */
  public static long getCrc(File file)
  {
    CRC32 crc = new CRC32();
    try (InputStream in = new FileInputStream(file))
    {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
    return crc.getValue();
  }

  /** Copies the input to the output until the input ends; closes neither. */
  public static String readString(java.io.Reader in) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
    return sb.toString();
  }

  public static void pipe(InputStream in, OutputStream out) throws IOException
  {
    in.transferTo(out);
  }
}
