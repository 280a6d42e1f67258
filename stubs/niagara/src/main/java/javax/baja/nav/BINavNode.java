// Stand-in for Niagara's javax.baja.nav.BINavNode: a node of the navigation tree (name, display name, icon, children).
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;

public interface BINavNode
  extends BIObject
{
  String getNavName();
  String getNavDisplayName(Context cx);
  BIcon getNavIcon();
  BINavNode[] getNavChildren();
  BOrd getNavOrd();
}
