// Stand-in for Niagara's javax.baja.ui.event.BKeyEvent: a key press.
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BKeyEvent
  extends BObject
{
  public BKeyEvent(int keyCode) { this.keyCode = keyCode; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKeyEvent.class);
  /**
   * Unlike Niagara's BKeyEvent, this stub keeps the key code but has no getter to read it.
   */
  private final int keyCode;
}
