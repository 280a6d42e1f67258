// Stand-in for Niagara's javax.baja.ui.transfer.TransferEnvelope: data in a drag or on the clipboard, in its format.
package javax.baja.ui.transfer;

public class TransferEnvelope
{
  public static TransferEnvelope make(String text) { return new TransferEnvelope(TransferFormat.string, text); }
  public TransferEnvelope(TransferFormat format, Object data) { this.format = format; this.data = data; }
  public boolean supports(TransferFormat f) { return format == f; }
  public String toString() { return String.valueOf(data); }
  private final TransferFormat format;
  private final Object data;
}
