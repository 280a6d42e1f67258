// Stand-in for Niagara's javax.baja.history.BIHistory: a history: its id, configuration, record type and the space (database) holding it.
package javax.baja.history;

import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.util.BTypeSpec;

public interface BIHistory
  extends BINavNode
{
  BHistoryId getId();
  BHistoryConfig getConfig();
  default BTypeSpec getRecordType() { return getConfig().getRecordType(); }
  BHistorySpace getSpace();
  BOrd getAbsoluteOrd();
  BOrd getOrdInSession();
}
