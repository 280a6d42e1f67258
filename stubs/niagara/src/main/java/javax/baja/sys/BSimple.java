// Stand-in for Niagara's javax.baja.sys.BSimple: an immutable value encoded as a string.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimple.class);

  public BValue newCopy(boolean exact) { return this; }

  public String encodeToString() throws java.io.IOException { return String.valueOf(this); }

  /** Decodes by the type's make(String), else answers this value when the text matches. */
  public BObject decodeFromString(String s)
    throws java.io.IOException
  {
    try { return (BObject)getClass().getMethod("make", String.class).invoke(null, s); }
    catch (NoSuchMethodException e)
    {
      if (s.equals(encodeToString())) return this;
      throw new BajaRuntimeException("Cannot decode " + getType() + " from " + s);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      throw new BajaRuntimeException("Cannot decode " + getType() + " from " + s, e.getCause());
    }
    catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
  }
}
