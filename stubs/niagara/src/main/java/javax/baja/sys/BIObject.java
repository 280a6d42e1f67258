// Stand-in for Niagara's javax.baja.sys.BIObject: what every Baja object and interface answers.
package javax.baja.sys;

public interface BIObject
{
  Type getType();
  /** This object as the given class. */
  default <T> T as(Class<T> cls) { return cls.cast(this); }
}
