// Stand-in for Niagara's javax.baja.sys.Localizable: text that can be shown in a user's language.
package javax.baja.sys;

public interface Localizable
{
  String toString(Context cx);
}
