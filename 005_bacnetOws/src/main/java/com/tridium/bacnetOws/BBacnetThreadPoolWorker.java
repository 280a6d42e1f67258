package com.tridium.bacnetOws;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A BACnet worker that runs the work posted to it on a pool of up to
 * maxThreads daemon threads named after the worker, while it is running.
 */
public class BBacnetThreadPoolWorker
  extends BComponent
{
  public static final Property maxThreads = newProperty(0, 4, null);
  public static final Property threadName = newProperty(Flags.READONLY | Flags.HIDDEN, "BacnetWorker", null);

  public BBacnetThreadPoolWorker() {}
  public BBacnetThreadPoolWorker(String name) { setString(threadName, name); }

  public int getMaxThreads() { return getInt(maxThreads); }
  public void setMaxThreads(int v) { setInt(maxThreads, v); }

  public void started()
  {
    AtomicInteger n = new AtomicInteger();
    String name = getString(threadName);
    pool = Executors.newFixedThreadPool(Math.max(1, getMaxThreads()), r ->
    {
      Thread t = new Thread(r, name + ":" + n.incrementAndGet());
      t.setDaemon(true);
      return t;
    });
  }

  public void stopped()
  {
    if (pool != null) pool.shutdown();
    pool = null;
  }

  /** Queues the work for the pool's threads. */
  public void post(Runnable work)
  {
    ExecutorService p = pool;
    if (p == null) throw new IllegalStateException(getString(threadName) + " is not running");
    p.execute(work);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetThreadPoolWorker.class);

  private volatile ExecutorService pool;
}
