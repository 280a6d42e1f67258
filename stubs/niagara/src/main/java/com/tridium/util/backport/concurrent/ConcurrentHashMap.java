// Stand-in for the host's backport of java.util.concurrent.ConcurrentHashMap.
package com.tridium.util.backport.concurrent;

public class ConcurrentHashMap
  extends java.util.concurrent.ConcurrentHashMap<Object, Object>
  implements ConcurrentMap
{
}
