// Stand-in for Niagara's fox exception translator: carries an exception (class and text) in a fox message and makes it again on the other side.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;
import javax.baja.sys.Localizable;

public class ExceptionTranslator
{
  /** A message with one tuple "exception" holding the class name and text. */
  public FoxMessage exceptionToMessage(Throwable e)
  {
    FoxMessage x = new FoxMessage();
    x.add("class", e.getClass().getName());
    x.add("text", e instanceof Localizable ? ((Localizable)e).toString(null) : e.getMessage());
    FoxMessage m = new FoxMessage();
    m.add("exception", x);
    return m;
  }

  /** The exception of the message's "exception" tuple, of its own class where that class has a String or no-arg constructor. */
  public Exception messageToException(FoxMessage m)
  {
    FoxMessage x = m.getMessage("exception");
    String cls = x.getString("class", null), text = x.getString("text", null);
    try
    {
      Class<?> c = Class.forName(cls);
      if (Exception.class.isAssignableFrom(c))
      {
        try { return (Exception)c.getConstructor(String.class).newInstance(text); }
        catch (NoSuchMethodException e) { return (Exception)c.getConstructor().newInstance(); }
      }
    }
    catch (ReflectiveOperationException e) { }
    return new FoxException(cls + ": " + text);
  }
}
