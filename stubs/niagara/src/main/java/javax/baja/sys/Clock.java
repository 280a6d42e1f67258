// Stand-in for Niagara's javax.baja.sys.Clock: time and timers that invoke a component's action.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  public static long ticks() { return System.nanoTime() / 1000000L; }
  public static long millis() { return System.currentTimeMillis(); }
  public static BAbsTime time() { return BAbsTime.now(); }

  public static Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
  {
    return new Ticket(TIMER.schedule(() -> c.invoke(a, arg, null), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action a, BValue arg)
  {
    long ms = Math.max(1, period.getMillis());
    return new Ticket(TIMER.scheduleAtFixedRate(() -> { try { c.invoke(a, arg, null); } catch (RuntimeException e) { e.printStackTrace(); } }, ms, ms, TimeUnit.MILLISECONDS));
  }

  public static class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }
    public void cancel() { f.cancel(false); }
    private final ScheduledFuture<?> f;
  }

  private static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(2, r -> { Thread t = new Thread(r, "Clock"); t.setDaemon(true); return t; });
}
