// Stand-in for Niagara's javax.baja.ui.transfer.Clipboard: Workbench's clipboard (holds the last envelope put on it).
package javax.baja.ui.transfer;

public class Clipboard
{
  public static Clipboard getDefault() { return DEFAULT; }
  public void setContents(TransferEnvelope env) { contents = env; }
  private static final Clipboard DEFAULT = new Clipboard();
  private volatile TransferEnvelope contents;
}
