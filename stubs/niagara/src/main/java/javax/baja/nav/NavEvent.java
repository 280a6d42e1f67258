// Stand-in for Niagara's javax.baja.nav.NavEvent: a child was added to, removed from or renamed in a nav node.
package javax.baja.nav;

import javax.baja.naming.BOrd;

public class NavEvent
{
  public static final int ADDED = 0;
  public NavEvent(int id, BOrd parentOrd, String childName) { this.id = id; this.parentOrd = parentOrd; this.childName = childName; }
  public BOrd getParentOrd() { return parentOrd; }
  private final int id;
  private final BOrd parentOrd;
  private final String childName;
}
