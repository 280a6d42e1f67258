// Stand-in for Niagara's javax.baja.ui.list.BCheckList: a list whose items each have a check box; the checked ones are its selection.
package javax.baja.ui.list;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCheckList
  extends BList
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCheckList.class);
}
