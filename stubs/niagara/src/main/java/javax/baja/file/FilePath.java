// Stand-in for Niagara's javax.baja.file.FilePath: the body of a file: ord ("^x" station home, "~x" user home, "/x" absolute, else relative to the working folder).
package javax.baja.file;

import java.io.File;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.Sys;

public class FilePath
  implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }
  public String getBody() { return body; }
  public FilePath merge(String child) { return new FilePath(body.endsWith("/") ? body + child : body + "/" + child); }
  public String toString() { return "file:" + body; }

  /** The local file this path names. */
  public File toLocalFile()
  {
    if (body.startsWith("^")) return new File(Sys.getStationHome(), body.replaceFirst("^\\^+", ""));
    if (body.startsWith("~")) return new File(Sys.getNiagaraUserHome(), body.substring(1));
    // Unlike Niagara, a "!" body is not resolved to the Niagara home here.
    return new File(body);
  }

  public boolean equals(Object o) { return o instanceof FilePath && ((FilePath)o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }

  private final String body;
}
