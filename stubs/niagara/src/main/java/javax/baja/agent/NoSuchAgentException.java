// Stand-in for Niagara's javax.baja.agent.NoSuchAgentException: no agent matched.
package javax.baja.agent;

public class NoSuchAgentException
  extends javax.baja.sys.BajaRuntimeException
{
  public NoSuchAgentException(String msg) { super(msg); }
}
