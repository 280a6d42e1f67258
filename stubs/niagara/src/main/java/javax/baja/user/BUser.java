// Stand-in for Niagara's javax.baja.user.BUser: a station user with a password and one set of permissions for every object.
package javax.baja.user;

import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser
  extends BComponent
{
  public static final Property password = newProperty(0, BPassword.DEFAULT);
  public static final Property permissions = newProperty(0, BPermissions.none);

  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v); }
  public BPermissions getPermissions() { return (BPermissions)get(permissions); }
  public void setPermissions(BPermissions v) { set(permissions, v); }

  public String getUsername() { return getName(); }
  /**
   * Ignores target in this stub and returns the one permissions set, whereas Niagara derives
   * permissions from the target's categories.
   */
  public BPermissions getPermissionsFor(Object target) { return getPermissions(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUser.class);
}
