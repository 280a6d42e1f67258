// Stand-in for Niagara's javax.baja.sys.BEnum: a value with an ordinal and tag within a range.
package javax.baja.sys;

public interface BEnum
  extends BIObject
{
  int getOrdinal();
  String getTag();
  BEnumRange getRange();
  default boolean isActive() { return getOrdinal() != 0; }
  default String getDisplayTag(Context cx) { return getTag(); }
}
