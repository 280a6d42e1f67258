// Stand-in for the host's backport of java.util.concurrent.Callable.
package com.tridium.util.backport.concurrent;

public interface Callable
  extends java.util.concurrent.Callable<Object>
{
}
