// Stand-in for Niagara's javax.baja.history.BIChartableHistoryAgent: marks a view that charts histories.
package javax.baja.history;

import javax.baja.agent.BIAgent;

public interface BIChartableHistoryAgent
  extends BIAgent
{
}
