/*
 * Runs chains of Runnables in strict order, where each step is posted either to the JavaFX
 * application thread or to the Swing event dispatch thread. A RunQueue gathers its steps in its
 * own stepQueue; go() appends it to the shared mainQueue and, if it is at the head, posts its
 * first step. Each posted step, once it has run (even if it threw), posts the next step while
 * holding the shared lock. When a chain runs out of steps it is removed from mainQueue and the
 * next chain is started, so chains do not interleave and steps run one at a time across both
 * threads.
 */
import java.util.LinkedList;
import java.util.Queue;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

public class UIThreadRunnableQueue
{
  /**
   * Builds a one-step chain and starts it at once; it still waits behind any chain already in
   * mainQueue.
   */
  public void onFxThread(Runnable todo)
  {
    RunQueue rq = new RunQueue(todo, ThreadRequirement.FX_APPLICATION_THREAD);
    rq.go();
  }
  
  public void onEdtThread(Runnable todo)
  {
    RunQueue rq = new RunQueue(todo, ThreadRequirement.EVENT_DISPATCH_THREAD);
    rq.go();
  }
  
  /**
   * Returns an unstarted chain so more steps can be appended; nothing runs until go() is called on
   * it.
   */
  public RunQueue firstOnFxThread(Runnable todo)
  {
    return new RunQueue(todo, ThreadRequirement.FX_APPLICATION_THREAD);
  }
  
  public RunQueue firstOnEdtThread(Runnable todo)
  {
    return new RunQueue(todo, ThreadRequirement.EVENT_DISPATCH_THREAD);
  }
  
  public class RunQueue
  {
    private RunQueue(Runnable todo, ThreadRequirement on) 
    {
      if (todo != null)
      {
        synchronized (lock)
        {
          stepQueue.add(new UIThreadRunnable(todo, on)); //add the first thing to do
        }
      }
    }
    
    public RunQueue thenOnFxThread(Runnable todo)
    {
      synchronized(lock)
      {
        // Steps may only be appended before go(), since after that the chain may already be
        // draining.
        if (gone) { throw new IllegalStateException(); }
        stepQueue.add(new UIThreadRunnable(todo, ThreadRequirement.FX_APPLICATION_THREAD));
      }
      return this; //fluent...
    }
    
    public RunQueue thenOnEdtThread(Runnable todo)
    {
      synchronized(lock)
      {
        if (gone) { throw new IllegalStateException(); }
        stepQueue.add(new UIThreadRunnable(todo, ThreadRequirement.EVENT_DISPATCH_THREAD));
      }
      return this; //fluent...
    }
    
    public void go()
    {
      synchronized(lock)
      {
        gone = true;
        if (stepQueue.size() > 0)
        {
          mainQueue.add(this);
          // Only the head of mainQueue posts steps; a later chain waits until the chain ahead of
          // it runs empty and starts it from the end-of-queue branch of tryPostNextRunnable.
          if (mainQueue.size() == 1) //if we are the 'active' queue
          {
            tryPostNextRunnable(); //go!
          }
        }
      }
    }
    
    private void tryPostNextRunnable()
    {
      if (stepQueue.size() > 0)
      {
        UIThreadRunnable next = stepQueue.remove();
        Runnable todo = () -> 
        {
          try
          {
            next.todo.run();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            // The next step is posted only after the current one finishes, so step two is never
            // queued on either thread before step one completes; the catch keeps a failing step
            // from stalling the chain.
            synchronized (lock) 
            {
              tryPostNextRunnable();
            }
          }
        };

        if (next.on == ThreadRequirement.FX_APPLICATION_THREAD)
        {
          Platform.runLater(todo);
        }
        else if (next.on == ThreadRequirement.EVENT_DISPATCH_THREAD)
        {
          SwingUtilities.invokeLater(todo);
        }
      }
      else //we've reached the end of the queue :-)
      {
        mainQueue.remove(); //we say this is done...
        if (mainQueue.size() > 0) //if  position [1] exists already
        {
          mainQueue.peek().tryPostNextRunnable(); //start position[1] 
        }
      }
    }
    
    private class UIThreadRunnable
    {
      private UIThreadRunnable(Runnable todo, ThreadRequirement on) 
      {
        this.todo = todo;
        this.on = on;
      }
      
      Runnable todo;
      ThreadRequirement on;
    }
    
    private boolean gone = false;
    private Queue<UIThreadRunnable> stepQueue = new LinkedList<>();
  }
  
  private enum ThreadRequirement
  {
    FX_APPLICATION_THREAD,
    EVENT_DISPATCH_THREAD
  }
  
  private Queue<RunQueue> mainQueue = new LinkedList<>();
  private final Object lock = new Object();

}
