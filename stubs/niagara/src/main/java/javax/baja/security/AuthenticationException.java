// Stand-in for Niagara's javax.baja.security.AuthenticationException: a login was refused.
package javax.baja.security;

import javax.baja.sys.BajaRuntimeException;

public class AuthenticationException
  extends BajaRuntimeException
{
  public AuthenticationException() { super("Authentication failed"); }
  public AuthenticationException(String msg) { super(msg); }
}
