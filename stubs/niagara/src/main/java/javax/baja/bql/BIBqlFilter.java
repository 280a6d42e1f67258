// Stand-in for Niagara's javax.baja.bql.BIBqlFilter: an agent that filters a column of a given type and writes its bql predicate.
package javax.baja.bql;

import javax.baja.agent.BIAgent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIBqlFilter
  extends BIAgent
{
  Type TYPE = Sys.loadType(BIBqlFilter.class);
  /** Prepares the filter for values like the given one (e.g. an enum's range). */
  void init(BObject value);
  /** The bql predicate on the column, e.g. "value >= 10.0". */
  String getPredicate(String column);
}
