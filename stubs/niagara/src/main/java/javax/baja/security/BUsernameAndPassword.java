// Stand-in for Niagara's javax.baja.security.BUsernameAndPassword: login credentials.
package javax.baja.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUsernameAndPassword
  extends BStruct
{
  public BUsernameAndPassword() { this("", BPassword.DEFAULT); }
  public BUsernameAndPassword(String username, BPassword password) { this.username = username; this.password = password; }

  public String getUsername() { return username; }
  public BPassword getPassword() { return password; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUsernameAndPassword.class);
  /**
   * These are plain final fields, not the property slots that Niagara's class declares.
   */
  private final String username;
  private final BPassword password;
}
