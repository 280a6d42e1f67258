// Stand-in for Niagara's javax.baja.web.BWebService: the station's web service settings that servlets read.
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWebService
  extends BComponent
{
  public static final Property httpPort = newProperty(0, 80, null);
  public static final Property requireHttpsForPasswords = newProperty(0, true, null);

  public boolean getRequireHttpsForPasswords() { return getBoolean(requireHttpsForPasswords); }
  public void setRequireHttpsForPasswords(boolean v) { setBoolean(requireHttpsForPasswords, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebService.class);
}
