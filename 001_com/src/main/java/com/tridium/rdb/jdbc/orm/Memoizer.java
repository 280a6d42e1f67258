/*
 * Caches one computed value per key and runs fetch only once per key, even when several threads
 * ask at the same time. The first thread to place a FutureTask in the shared map runs fetch
 * itself, and later callers block on that same task. Subclasses supply fetch.
 */
package com.tridium.rdb.jdbc.orm;

import com.tridium.util.backport.concurrent.Callable;
import com.tridium.util.backport.concurrent.CancellationException;
import com.tridium.util.backport.concurrent.ConcurrentHashMap;
import com.tridium.util.backport.concurrent.ConcurrentMap;
import com.tridium.util.backport.concurrent.ExecutionException;
import com.tridium.util.backport.concurrent.Future;
import com.tridium.util.backport.concurrent.FutureTask;

import javax.baja.sys.BajaRuntimeException;

public abstract class Memoizer {

  public Object get(final Object key) {
    // The loop repeats only after a cancelled task has been removed.
    while (true) {
      Future o = (Future) cache.get(key);
      if (o == null) {
        Callable eval = new Callable() {
          public Object call() throws InterruptedException {
            return fetch(key); // call the application specific recompute method
          }
        };
        FutureTask ft = new FutureTask(eval);
        // If another thread got its task in first, putIfAbsent returns that task and ours is
        // dropped without running.
        o = ((Future) cache.putIfAbsent(key, ft));
        if (o == null) {
          o = ft;
          // Runs fetch on the calling thread; anything fetch throws surfaces from get as an
          // ExecutionException.
          ft.run();
        }

      }
      try {
        return o.get();
      }
      catch (CancellationException e) {
        // the computation was cancelled, drop the entry and try again
        cache.remove(key, o);
      }
      catch (InterruptedException e) {
        throw new BajaRuntimeException(e);
      }
      catch (ExecutionException e) {
        // The failed task stays in the map, so later gets for this key rethrow the same failure
        // without calling fetch again.
        throw new BajaRuntimeException(e);
      }
    }
  }

  /**
   * Compute the value for a key that is not yet cached.
   */
  protected abstract Object fetch(Object key);


  private final ConcurrentMap cache = new ConcurrentHashMap();
}
