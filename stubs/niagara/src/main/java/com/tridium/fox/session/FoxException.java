// Stand-in for Niagara's com.tridium.fox.session.FoxException: a fox protocol failure.
package com.tridium.fox.session;

import javax.baja.sys.BajaRuntimeException;

public class FoxException
  extends BajaRuntimeException
{
  public FoxException(String msg) { super(msg); }
}
