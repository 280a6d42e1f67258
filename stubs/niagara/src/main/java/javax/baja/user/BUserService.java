// Stand-in for Niagara's javax.baja.user.BUserService: the station's users, its child BUser components by name.
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService
  extends BComponent
{
  /** The user of that name, or null. */
  public BUser getUser(String name)
  {
    BValue v = get(name);
    return v instanceof BUser ? (BUser)v : null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserService.class);
}
