// Stand-in for the host's backport of java.util.concurrent.Future.
package com.tridium.util.backport.concurrent;

public interface Future
{
  Object get() throws InterruptedException, ExecutionException;
}
