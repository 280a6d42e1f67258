package javax.baja.rdb.point;

import javax.baja.driver.point.BPointFolder;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsPointFolder is a folder of proxy points under a database's
 * points extension; its query is the nearest BRdbmsPointQuery at or
 * above it.
 */
public class BRdbmsPointFolder
  extends BPointFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsPointFolder.class);

  public BRdbmsPointQuery getQuery()
  {
    for (BComplex c = this; c != null; c = c.getParent())
      if (c instanceof BRdbmsPointQuery) return (BRdbmsPointQuery)c;
    return null;
  }

  public BRdbms getDevice()
  {
    for (BComplex c = this; c != null; c = c.getParent())
      if (c instanceof BRdbms) return (BRdbms)c;
    return null;
  }
}
