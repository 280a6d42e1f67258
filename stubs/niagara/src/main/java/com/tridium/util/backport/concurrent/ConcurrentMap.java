// Stand-in for the host's backport of java.util.concurrent.ConcurrentMap.
package com.tridium.util.backport.concurrent;

public interface ConcurrentMap
  extends java.util.concurrent.ConcurrentMap<Object, Object>
{
}
