// Stand-in for Niagara's javax.baja.sys.Action: a slot that invokes the doXxx method of its component.
package javax.baja.sys;

public class Action
  extends Slot
{
  Action(int flags, BValue param, BFacets facets)
  {
    super(flags, facets, null);
    this.param = param;
  }

  final BValue param;
}
