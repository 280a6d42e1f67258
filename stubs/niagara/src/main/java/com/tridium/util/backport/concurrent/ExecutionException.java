// Stand-in for the host's backport of java.util.concurrent.ExecutionException.
package com.tridium.util.backport.concurrent;

public class ExecutionException
  extends Exception
{
  public ExecutionException(Throwable cause) { super(cause); }
}
