package com.tridium.rdb;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAbstractConnectionPool is the base class for all JDBC
 * connection pool implementations.
 */
public abstract class BAbstractConnectionPool
  extends BComponent
{
////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  /**
   * The number of (idle + used) connections allowed to be available simultaneously.
   */
  public static final Property maxActive = newProperty(0, 30, null);

  /**
   * The number of idle connections to keep available.
   */
  public static final Property maxIdle = newProperty(0, 10, null);

  /**
   * The number of milliseconds to wait for a connection before throwing an exception.
   */
  public static final Property maxWait = newProperty(0, 5000, null);

  /**
   * The timeout when making a connection attempt.  A value of zero allows an
   * infinite amount of time to pass.
   */
  public static final Property loginTimeout = newProperty(0, 0, null);

  /**
   * Time between updates of connection stats.  Default is one second.
   */
  public static final Property updatePeriod = newProperty(0, BRelTime.make(1000L), null);

  /**
   * The number of connections in use at this point in time.
   */
  public static final Property numActive = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /**
   * The most connections in use at one time.
   */
  public static final Property peakNumActive = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /**
   * The number of connections in the pool that are not in use at the current point in time.
   */
  public static final Property numIdle = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /**
   * Updates the connection statistics.
   */
  public static final Action updateConnectionStats = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BAbstractConnectionPool.class);

////////////////////////////////////////////////////////////////
// Property accessors
////////////////////////////////////////////////////////////////

  /**
   * Get the maxActive property.
   * The number of (idle + used) connections allowed to be
   * available simultaneously.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxActive
   */
  public int getMaxActive()
  {
    return getInt(maxActive);
  }

  /**
   * Set the maxActive property.
   * The number of (idle + used) connections allowed to be
   * available simultaneously.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxActive
   */
  public void setMaxActive(int v)
  {
    setInt(maxActive, v, null);
  }

  /**
   * Get the maxIdle property.
   * The number of idle connections to keep available.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxIdle
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxIdle
   */
  public int getMaxIdle()
  {
    return getInt(maxIdle);
  }

  /**
   * Set the maxIdle property.
   * The number of idle connections to keep available.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxIdle
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxIdle
   */
  public void setMaxIdle(int v)
  {
    setInt(maxIdle, v, null);
  }

  /**
   * Get the maxWait property.
   * The number of milliseconds to wait for a connection before throwing an
   * exception.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxWait
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxWait
   */
  public int getMaxWait()
  {
    return getInt(maxWait);
  }

  /**
   * Set the maxWait property.
   * The number of milliseconds to wait for a connection before throwing an
   * exception.
   * @see com.tridium.rdb.BAbstractConnectionPool#getMaxWait
   * @see com.tridium.rdb.BAbstractConnectionPool#setMaxWait
   */
  public void setMaxWait(int v)
  {
    setInt(maxWait, v, null);
  }

  /**
   * Get the loginTimeout property.
   * The timeout when making a connection attempt.  A value of zero
   * allows an infinite amount of time to pass.
   * @see com.tridium.rdb.BAbstractConnectionPool#getLoginTimeout
   * @see com.tridium.rdb.BAbstractConnectionPool#setLoginTimeout
   */
  public int getLoginTimeout()
  {
    return getInt(loginTimeout);
  }

  /**
   * Set the loginTimeout property.
   * The timeout when making a connection attempt.  A value of zero
   * allows an infinite amount of time to pass.
   * @see com.tridium.rdb.BAbstractConnectionPool#getLoginTimeout
   * @see com.tridium.rdb.BAbstractConnectionPool#setLoginTimeout
   */
  public void setLoginTimeout(int v)
  {
    setInt(loginTimeout, v, null);
  }

  /**
   * Get the updatePeriod property.
   * Time between updates of connection stats.  Default is one second.
   * @see com.tridium.rdb.BAbstractConnectionPool#getUpdatePeriod
   * @see com.tridium.rdb.BAbstractConnectionPool#setUpdatePeriod
   */
  public BRelTime getUpdatePeriod()
  {
    return (BRelTime)get(updatePeriod);
  }

  /**
   * Set the updatePeriod property.
   * Time between updates of connection stats.  Default is one second.
   * @see com.tridium.rdb.BAbstractConnectionPool#getUpdatePeriod
   * @see com.tridium.rdb.BAbstractConnectionPool#setUpdatePeriod
   */
  public void setUpdatePeriod(BRelTime v)
  {
    set(updatePeriod, v, null);
  }

  /**
   * Get the numActive property.
   * The number of connections in use at this point in time
   * @see com.tridium.rdb.BAbstractConnectionPool#getNumActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setNumActive
   */
  public int getNumActive()
  {
    return getInt(numActive);
  }

  /**
   * Set the numActive property.
   * The number of connections in use at this point in time
   * @see com.tridium.rdb.BAbstractConnectionPool#getNumActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setNumActive
   */
  public void setNumActive(int v)
  {
    setInt(numActive, v, null);
  }

  /**
   * Get the peakNumActive property.
   * The most connections in use at one time
   * @see com.tridium.rdb.BAbstractConnectionPool#getPeakNumActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setPeakNumActive
   */
  public int getPeakNumActive()
  {
    return getInt(peakNumActive);
  }

  /**
   * Set the peakNumActive property.
   * The most connections in use at one time
   * @see com.tridium.rdb.BAbstractConnectionPool#getPeakNumActive
   * @see com.tridium.rdb.BAbstractConnectionPool#setPeakNumActive
   */
  public void setPeakNumActive(int v)
  {
    setInt(peakNumActive, v, null);
  }

  /**
   * Get the numIdle property.
   * The number of connections in the pool that are not in use at the
   * current point in time
   * @see com.tridium.rdb.BAbstractConnectionPool#getNumIdle
   * @see com.tridium.rdb.BAbstractConnectionPool#setNumIdle
   */
  public int getNumIdle()
  {
    return getInt(numIdle);
  }

  /**
   * Set the numIdle property.
   * The number of connections in the pool that are not in use at the
   * current point in time
   * @see com.tridium.rdb.BAbstractConnectionPool#getNumIdle
   * @see com.tridium.rdb.BAbstractConnectionPool#setNumIdle
   */
  public void setNumIdle(int v)
  {
    setInt(numIdle, v, null);
  }

////////////////////////////////////////////////////////////////
// Action accessors
////////////////////////////////////////////////////////////////

  /**
   * Invoke the updateConnectionStats action.
   * @see com.tridium.rdb.BAbstractConnectionPool#updateConnectionStats
   */
  public void updateConnectionStats() { invoke(updateConnectionStats, null, null); }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Component callbacks
////////////////////////////////////////////////////////////////

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);

  // Stats are scheduled only while the component is running, so property edits made before start
  // do not create a timer.
  if( !isRunning() )
    return;

    if (p == updatePeriod)
    {
      // Cancel the previous ticket first, so a new period never leaves two timers invoking
      // updateConnectionStats.
      if (updateTicket != null)
        updateTicket.cancel();
      updateTicket = Clock.schedulePeriodically(this, getUpdatePeriod(), updateConnectionStats, null);
    }
  }

  /**
   * Connection stats are refreshed periodically only while something is subscribed to this
   * component.
   */
  public void subscribed()
  {
    if (updateTicket != null)
      updateTicket.cancel();
    updateTicket = Clock.schedulePeriodically(this, getUpdatePeriod(), updateConnectionStats, null);
  }

  /**
   * Stops the periodic stats updates. The ticket is kept, and cancelling it again in subscribed()
   * runs before a new one is scheduled.
   */
  public void unsubscribed()
  {
    if (updateTicket != null)
      updateTicket.cancel();
  }

////////////////////////////////////////////////////////////////
// Connections
////////////////////////////////////////////////////////////////

  /**
   * doUpdateConnectionStats method, the method invoked when
   * updateConnectionStats is invoked.
   * Derived classes implement this method to update their statistics.
   */
  public abstract void doUpdateConnectionStats();

  /**
   * Get a database connection from the pool.
   */
  public final Connection getConnection(
    String userName, String password)
    throws SQLException
  {
    // The value is used as milliseconds by the wait below. Zero means no limit, and a negative
    // value is rejected.
    int timeout = getLoginTimeout();
    LOG.trace("pool.getConnection, timeout: " + timeout);

    // This is a runtime exception rather than an SQLException, so callers that catch only
    // SQLException will not see it.
    if ( timeout < 0 )
      throw new BajaRuntimeException(
        "loginTimeout cannot be less than zero.");

    //////////////////////////////////////////////////////////////////////////
    //
    // If the timeout is zero, then just do obtainConnection call
    // synchronously.
    //
    //////////////////////////////////////////////////////////////////////////
    if ( timeout == 0 )
    {
      // obtainLock keeps obtainConnection from ever running concurrently, whether it is called
      // from a caller thread or a producer thread.
      synchronized( obtainLock )
      {
        return obtainConnection( userName, password );
      }
    }
    else
    {
      //////////////////////////////////////////////////////////////////////
      //
      // Since we have a timeout, we do not do the obtainConnection call in
      // this thread.  We will use the lock to synchronize between the calling
      // thread and the target thread.  The calling thread will wait on the
      // lock.  The target thread will put the results into the connection and
      // exception below and then notify the lock waking up the calling thread.
      //
      //////////////////////////////////////////////////////////////////////
      Producer producer = new Producer( this, userName, password );
      // The producer obtains the connection on its own thread, so this thread can stop waiting
      // after the timeout.
      Thread thread = new Thread( producer );
      thread.start();

      // wait here until there is an answer or we timeout
      synchronized( lock )
      {
        try
        {
          // other callers' producers notify the same lock, so wait again until the timeout is up
          long end = System.currentTimeMillis() + timeout;
          // Every producer notifies the same lock, and wakeups can be spurious, so the remaining
          // time is recomputed each pass. For example, with a 5000 ms timeout and a wakeup at 1200
          // ms, left becomes 3800.
          for ( long left = timeout; !producer.isFinished() && left > 0; left = end - System.currentTimeMillis() )
            lock.wait( left );
        }
        catch( InterruptedException e )
        {
          // Restore the interrupt flag so code further up the stack can still see it.
          Thread.currentThread().interrupt();
          // Nobody will receive the connection now, so if the producer delivers one it is closed.
          producer.abandon();
          throw new BajaRuntimeException( "pool.getConnection, interrupted", e );
        }
      }

      // Checked again outside the lock. A producer that finishes just after the wait expires still
      // has its connection returned.
      if ( producer.isFinished() )
      {
        if ( producer.getException() == null )
        {
          return producer.getConnection();
        }
        else
        {
          // An SQLException from obtainConnection is rethrown on the caller's thread.
          throw producer.getException();
        }
      }
      else // we timed out
      {
        //////////////////////////////////////////////////////////////////////
        // The obtainConnection method failed to return in the alloted time.
        // Throw an appropriate exception.
        //////////////////////////////////////////////////////////////////////
        LOG.trace("pool.getConnection, timed out, timeout: " + timeout);
        // The producer may still be blocked in obtainConnection. Abandoning it makes sure any
        // connection it gets later is closed.
        producer.abandon();
        throw new BajaRuntimeException(
          "pool.getConnection, timed out, timeout: " + timeout);
      }// end else (we timed out)
    }// end else (timeout != 0)
  }// end getConnection method

  /**
   * Obtain a connection from this connection pool.
   * Subclasses must override this method to obtain a connection.
   */
  protected abstract Connection obtainConnection(String userName, String password)
    throws SQLException;

////////////////////////////////////////////////////////////////
// Producer class
////////////////////////////////////////////////////////////////

  private static class Producer extends Thread
  {
    /**
     * Constructor
     * @param pool BAbstractConnectionPool
     * @param userName String
     * @param password String
     */
    private Producer( BAbstractConnectionPool pool,
                      String userName,
                      String password )
    {
      this.pool = pool;
      this.userName = userName;
      this.password = password;
      this.finished = false;
      this.connection = null;
      this.exception = null;
      this.abandoned = false;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Runnable Interface
    //////////////////////////////////////////////////////////////////////////
    /**
     * Obtains the connection and wakes up the waiting caller.
     */
    public void run()
    {
      try
      {
        //will block here if the other thread times out
        // obtain outside the wait lock, so that the caller's wait can time out
        Connection c;
        // The connection is obtained under obtainLock rather than under lock, so waiting callers
        // can still time out. If an abandoned producer is still blocked here, this one queues
        // behind it.
        synchronized( pool.obtainLock )
        {
          c = pool.obtainConnection( userName, password );
        }
        synchronized( pool.lock )
        {
          // The result is stored and abandoned is checked under the same monitor as abandon().
          // Whichever of the two runs second closes the connection, so it is closed exactly once.
          synchronized( this ) { this.connection = c; this.finished = true; if ( abandoned ) close(); }

          //let the other thread know that this is finished.
          pool.lock.notifyAll();
        }
      }
      catch( SQLException e )
      {
        // Only SQLException is recorded. Any other exception leaves finished false, and the caller
        // waits out the full timeout.
        synchronized( this )
        {
          this.exception = e;
          this.finished = true;
        }
        synchronized( pool.lock )
        {
          pool.lock.notifyAll();
        }
      }
    }// end run method

    /**
     * These accessors are synchronized because the caller thread reads fields that the producer
     * thread writes.
     */
    private synchronized boolean isFinished()
    {
      return this.finished;
    }
    private synchronized SQLException getException()
    {
      return this.exception;
    }
    private synchronized Connection getConnection()
    {
      return this.connection;
    }

    /**
     * The caller stopped waiting: the connection, now or once obtained,
     * is closed (back to the pool), since nobody receives it.
     */
    private synchronized void abandon()
    {
      this.abandoned = true;
      // If the connection has not arrived yet, run() closes it when it does.
      if ( this.finished ) close();
    }
    private void close()
    {
      // Failures while closing are ignored, since nobody is left to receive them.
      try { if ( this.connection != null ) this.connection.close(); }
      catch( SQLException e ) {}
    }

    //////////////////////////////////////////////////////////////////////////
    //  Fields
    //////////////////////////////////////////////////////////////////////////
    private final BAbstractConnectionPool pool;
    private final String userName;
    private final String password;
    private boolean finished;
    private Connection connection;
    private SQLException exception;
    private boolean abandoned;
  } // end Producer class

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final Log LOG = Log.getLog("rdb");
  private Clock.Ticket updateTicket;

  /**
   * This lock is shared by all callers with a timeout. Producers signal completion on it.
   */
  private Object lock = new Object();
  /**
   * This lock serializes every obtainConnection call made for this pool.
   */
  private final Object obtainLock = new Object();
}
