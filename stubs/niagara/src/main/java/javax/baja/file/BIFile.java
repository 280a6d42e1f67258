// Stand-in for Niagara's javax.baja.file.BIFile: a file or directory reached through a file: ord.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.sys.BIObject;

public interface BIFile
  extends BIObject
{
  FilePath getFilePath();
  String getFileName();
  BLocalFileStore getStore();
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
  byte[] read() throws IOException;
  void write(byte[] content) throws IOException;
  void delete() throws IOException;
  /** The MIME type by the file name's extension. */
  default String getMimeType()
  {
    String t = java.net.URLConnection.guessContentTypeFromName(getFileName());
    return t != null ? t : getFileName().endsWith(".js") ? "application/javascript" : getFileName().endsWith(".css") ? "text/css" : "application/octet-stream";
  }
}
