package com.tridium.history.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;

/**
 * Subscriber to a history's source events (records appended). The views
 * subscribe with an async context: the events are then handled on a
 * separate thread, and when the subclass allows coalesced events, a burst
 * of events that arrives while one is pending is handled once.
 */
public abstract class HistorySourceSubscriber
  extends Subscriber
{
  /** A context asking for asynchronous delivery of the history events. */
  public static Context makeAsyncContext(Context cx)
  {
    return new BasicContext(cx, BFacets.make(ASYNC, BBoolean.TRUE));
  }

  /** Handles one history event (a record was appended). */
  public abstract void historySourceEvent(BComponentEvent event);

  /** True when several pending events may be handled as one. */
  protected boolean allowCoalescedEvents()
  {
    return false;
  }

  /** Called after this subscriber stopped listening to a history. */
  protected void unsubscribed(BComponent c, Context cx)
  {
  }

  public void event(BComponentEvent event)
  {
    if (!allowCoalescedEvents())
    {
      EXECUTOR.execute(() -> dispatch(event));
      return;
    }
    if (pending.compareAndSet(false, true))
    {
      EXECUTOR.execute(() -> { pending.set(false); dispatch(event); });
    }
  }

  private void dispatch(BComponentEvent event)
  {
    try
    {
      historySourceEvent(event);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void unsubscribe(BComponent c)
  {
    boolean was = java.util.Arrays.asList(getComponents()).contains(c);
    super.unsubscribe(c);
    if (was)
    {
      unsubscribed(c, null);
    }
  }

  /** Waits until the events sent so far were handled (the Workbench's idle wait). */
  public static void sync()
  {
    try
    {
      EXECUTOR.submit(() -> { }).get();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static final String ASYNC = "historyAsync";
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "History:Events");
    t.setDaemon(true);
    return t;
  });
  private final AtomicBoolean pending = new AtomicBoolean();
}
