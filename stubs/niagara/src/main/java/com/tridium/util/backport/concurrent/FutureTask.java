// Stand-in for the host's backport of java.util.concurrent.FutureTask: runs a callable once and holds its result.
package com.tridium.util.backport.concurrent;

public class FutureTask
  implements Future, Runnable
{
  public FutureTask(Callable c) { task = new java.util.concurrent.FutureTask<>(c); }
  public void run() { task.run(); }
  public Object get() throws InterruptedException, ExecutionException
  {
    try { return task.get(); }
    catch (java.util.concurrent.CancellationException e) { throw new CancellationException(e.getMessage()); }
    catch (java.util.concurrent.ExecutionException e) { throw new ExecutionException(e.getCause()); }
  }
  private final java.util.concurrent.FutureTask<Object> task;
}
