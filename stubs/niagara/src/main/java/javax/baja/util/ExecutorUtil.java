// Stand-in for Niagara's javax.baja.util.ExecutorUtil: executor service helpers.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtil
{
  /** Shuts the executor down and waits a little for its tasks to end. */
  public static void shutdown(ExecutorService ex)
  {
    if (ex == null) return;
    ex.shutdown();
    try { if (!ex.awaitTermination(5, TimeUnit.SECONDS)) ex.shutdownNow(); }
    catch (InterruptedException e) { ex.shutdownNow(); Thread.currentThread().interrupt(); }
  }
}
