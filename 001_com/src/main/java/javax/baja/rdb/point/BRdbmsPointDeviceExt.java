package javax.baja.rdb.point;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsPointDeviceExt is the points extension of a database: it holds
 * the point queries, whose proxy points read their values from the
 * query's rows.
 */
public class BRdbmsPointDeviceExt
  extends BPointDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsPointDeviceExt.class);

  public Type getDeviceType() { return BRdbms.TYPE; }
  public Type getPointFolderType() { return BRdbmsPointFolder.TYPE; }
  public Type getProxyExtType() { return BRdbmsProxyExt.TYPE; }
}
