// Stand-in for Niagara's javax.baja.history.BHistoryService: the station's history service; holds the history database.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryService
  extends BComponent
{
  public BHistoryDatabase getDatabase() { return database; }

  /** The running station's history database. */
  public static BHistoryDatabase getStationDatabase() { return ((BHistoryService)Sys.getService(TYPE)).getDatabase(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryService.class);
  private final BHistoryDatabase database = new BHistoryDatabase();
}
