// Stand-in for Oracle's oracle.sql.BLOB: a temporary BLOB over the standard java.sql.Blob of the connection.
package oracle.sql;

import dbservers.H2Server;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

public class BLOB implements Blob, H2Server.LobHolder
{
  public static final int DURATION_SESSION = 10;
  public static final int MODE_READWRITE = 1;

  private final Blob blob;
  private boolean open;

  private BLOB(Blob blob) { this.blob = blob; }

  /**
   * The cache and duration arguments are ignored, whereas Oracle uses duration to decide how long
   * the temporary BLOB lives.
   */
  public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException
  {
    return new BLOB(conn.createBlob());
  }

  /**
   * mode is only accepted, not enforced, so a BLOB opened read-only can still be written here.
   * Oracle rejects writes to a LOB opened read-only.
   */
  public void open(int mode) throws SQLException
  {
    if (open) throw new SQLException("BLOB is already open");
    open = true;
  }

  public void close() throws SQLException
  {
    if (!open) throw new SQLException("BLOB is not open");
    open = false;
  }

  /** Writes from the start of the BLOB (position 1). */
  public OutputStream getBinaryOutputStream() throws SQLException { return blob.setBinaryStream(1L); }

  public Object lob() { return blob; }

  public long length() throws SQLException { return blob.length(); }
  public byte[] getBytes(long pos, int length) throws SQLException { return blob.getBytes(pos, length); }
  public InputStream getBinaryStream() throws SQLException { return blob.getBinaryStream(); }
  public InputStream getBinaryStream(long pos, long length) throws SQLException { return blob.getBinaryStream(pos, length); }
  public long position(byte[] pattern, long start) throws SQLException { return blob.position(pattern, start); }
  public long position(Blob pattern, long start) throws SQLException { return blob.position(pattern, start); }
  public int setBytes(long pos, byte[] bytes) throws SQLException { return blob.setBytes(pos, bytes); }
  public int setBytes(long pos, byte[] bytes, int off, int len) throws SQLException { return blob.setBytes(pos, bytes, off, len); }
  public OutputStream setBinaryStream(long pos) throws SQLException { return blob.setBinaryStream(pos); }
  public void truncate(long len) throws SQLException { blob.truncate(len); }
  public void free() throws SQLException { blob.free(); }
}
