// Stand-in for Niagara's javax.baja.ui.transfer.TransferContext: a drag in progress: its envelope and whether it copies.
package javax.baja.ui.transfer;

public class TransferContext
{
  public TransferContext(TransferEnvelope env, boolean copy) { this.env = env; this.copy = copy; }
  public TransferEnvelope getEnvelope() { return env; }
  public boolean isCopy() { return copy; }
  private final TransferEnvelope env;
  private final boolean copy;
}
