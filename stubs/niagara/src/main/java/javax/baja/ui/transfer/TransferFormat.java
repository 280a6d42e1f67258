// Stand-in for Niagara's javax.baja.ui.transfer.TransferFormat: a kind of data a drag or the clipboard carries.
package javax.baja.ui.transfer;

public final class TransferFormat
{
  public static final TransferFormat mark = new TransferFormat("mark");
  public static final TransferFormat string = new TransferFormat("string");
  private TransferFormat(String name) { this.name = name; }
  public String toString() { return name; }
  private final String name;
}
