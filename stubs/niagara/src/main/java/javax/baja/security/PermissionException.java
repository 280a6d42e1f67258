// Stand-in for Niagara's javax.baja.security.PermissionException: the user lacks the permission an operation needs.
package javax.baja.security;

import javax.baja.sys.BajaRuntimeException;

public class PermissionException
  extends BajaRuntimeException
{
  public PermissionException() { super("Permission denied"); }
  public PermissionException(String msg) { super(msg); }
}
