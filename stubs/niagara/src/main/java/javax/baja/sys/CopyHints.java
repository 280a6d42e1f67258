// Stand-in for Niagara's javax.baja.sys.CopyHints: hints for copying components.
package javax.baja.sys;

public class CopyHints
{
  public boolean defaultOnClone;
  public boolean swizzleHandles;
}
