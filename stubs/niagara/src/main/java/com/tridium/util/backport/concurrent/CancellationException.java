// Stand-in for the host's backport of java.util.concurrent.CancellationException.
package com.tridium.util.backport.concurrent;

public class CancellationException
  extends IllegalStateException
{
  public CancellationException(String msg) { super(msg); }
}
