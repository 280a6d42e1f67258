// Stand-in for Niagara's javax.baja.nav.BINavNode: a node of the navigation tree (name, display name, icon, children).
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIObject;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BINavNode
  extends BIObject
{
  Type TYPE = Sys.loadType(BINavNode.class);
  String getNavName();
  String getNavDisplayName(Context cx);
  BIcon getNavIcon();
  BINavNode[] getNavChildren();
  BOrd getNavOrd();
  default BINavNode getNavParent() { return null; }
  default boolean hasNavChildren() { return getNavChildren().length > 0; }
}
