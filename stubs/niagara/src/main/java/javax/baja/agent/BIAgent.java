// Stand-in for Niagara's javax.baja.agent.BIAgent: marks a type that can be an agent on another.
package javax.baja.agent;

import javax.baja.sys.BIObject;

public interface BIAgent
  extends BIObject
{
}
