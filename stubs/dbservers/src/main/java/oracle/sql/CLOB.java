// Stand-in for Oracle's oracle.sql.CLOB: a temporary CLOB over the standard java.sql.Clob of the connection.
package oracle.sql;

import dbservers.H2Server;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

public class CLOB implements Clob, H2Server.LobHolder
{
  public static final int DURATION_SESSION = 10;
  public static final int MODE_READWRITE = 1;

  private final Clob clob;
  private boolean open;

  private CLOB(Clob clob) { this.clob = clob; }

  /**
   * The cache and duration arguments are ignored, whereas Oracle uses duration to decide how long
   * the temporary CLOB lives.
   */
  public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException
  {
    return new CLOB(conn.createClob());
  }

  /**
   * mode is only accepted, not enforced, so a CLOB opened read-only can still be written here.
   * Oracle rejects writes to a LOB opened read-only.
   */
  public void open(int mode) throws SQLException
  {
    if (open) throw new SQLException("CLOB is already open");
    open = true;
  }

  public void close() throws SQLException
  {
    if (!open) throw new SQLException("CLOB is not open");
    open = false;
  }

  /** Writes from the start of the CLOB (position 1). */
  public Writer getCharacterOutputStream() throws SQLException { return clob.setCharacterStream(1L); }

  public Object lob() { return clob; }

  public long length() throws SQLException { return clob.length(); }
  public String getSubString(long pos, int length) throws SQLException { return clob.getSubString(pos, length); }
  public Reader getCharacterStream() throws SQLException { return clob.getCharacterStream(); }
  public Reader getCharacterStream(long pos, long length) throws SQLException { return clob.getCharacterStream(pos, length); }
  public InputStream getAsciiStream() throws SQLException { return clob.getAsciiStream(); }
  public long position(String pattern, long start) throws SQLException { return clob.position(pattern, start); }
  public long position(Clob pattern, long start) throws SQLException { return clob.position(pattern, start); }
  public int setString(long pos, String str) throws SQLException { return clob.setString(pos, str); }
  public int setString(long pos, String str, int off, int len) throws SQLException { return clob.setString(pos, str, off, len); }
  public OutputStream setAsciiStream(long pos) throws SQLException { return clob.setAsciiStream(pos); }
  public Writer setCharacterStream(long pos) throws SQLException { return clob.setCharacterStream(pos); }
  public void truncate(long len) throws SQLException { clob.truncate(len); }
  public void free() throws SQLException { clob.free(); }
}
