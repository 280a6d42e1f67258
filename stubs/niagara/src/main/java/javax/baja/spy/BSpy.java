// Stand-in for Niagara's javax.baja.spy.BSpy: a spy page as a Baja object, what a spy: ord resolves to.
package javax.baja.spy;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSpy
  extends BObject
{
  public BSpy(String path, Spy spy) { this.path = path; this.spy = spy; }
  public String getPath() { return path; }
  public Spy getSpy() { return spy; }
  public String toString() { return "spy:" + path; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpy.class);
  private final String path;
  private final Spy spy;
}
