// Stand-in for Niagara's javax.baja.history.BITrendHistoryAgent: marks a view on trend histories.
package javax.baja.history;

import javax.baja.agent.BIAgent;

public interface BITrendHistoryAgent
  extends BIAgent
{
}
