// Stand-in for Niagara's javax.baja.sys.BObject: the root of the Baja type system.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
  implements BIObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObject.class);

  public BComponent asComponent() { return (BComponent)this; }
  public BComplex asComplex() { return (BComplex)this; }

  public String toString(Context cx) { return toString(); }
  public BIcon getIcon() { return BIcon.std("object.png"); }

  /** The agents registered on this object's type and its super types. */
  public AgentList getAgents() { return getAgents(null); }
  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(getType()); }

  public boolean equivalent(Object o) { return equals(o); }

  /** The lexicon of this object's module. */
  public javax.baja.util.Lexicon getLexicon() { return javax.baja.util.Lexicon.make(getClass()); }
}
