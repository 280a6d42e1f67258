// Stand-in for Niagara's javax.baja.sys.Cursor: iteration over objects.
package javax.baja.sys;

public interface Cursor<T>
  extends AutoCloseable
{
  boolean next();
  T get();
  default void close() { }
}
