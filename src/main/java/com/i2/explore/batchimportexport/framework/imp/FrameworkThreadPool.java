/*
 * Runs submitted tasks on worker threads that all pull from one FrameworkQueue. The constructor
 * starts poolSize workers at once, and execute passes each task to the queue. close marks the pool
 * and queue closed, so workers blocked in dequeue wake with an exception. join waits on the pool's
 * monitor until a worker signals after a task, and that same lock guards the counters the workers
 * update.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDException;

final class FrameworkThreadPool extends ThreadGroup {
   
  	private final FrameworkQueue _queue=new FrameworkQueue();
   
  
  private int _size=1;
  
  /**
   * Raised when a worker starts and after each task, lowered just before each dequeue call, so a
   * worker blocked in dequeue is not counted.
   */
  private volatile int _idleThreads=0; // number of threads waiting to dequeue
  private  boolean _done=false; // pool closed?
  private int _joiners=0; // number of joiners
  private int _poolSize = 0; //poolsize
  private boolean _isInterrupted = false;

  private static int _threadCount = 0;
    
	///////////////////////////////////////////////
  /// Constructor  
   
   public FrameworkThreadPool(int poolSize)
   {
      super("");
      synchronized(this)
      {      
         _poolSize = poolSize;
         for(int i=0;i<_poolSize;i++)
         {
            new ImportThread(this).start();            
         }
      }
   }
   
   public synchronized void execute(Runnable command)
   throws XDException
   {
      if (_done) 
            throw new XDImportExportException.PoolClosedException();
     _queue.enqueue(command);
   }
  
   public synchronized void close() 
   {
     _done = true;
     _queue.closeQueue();
   }
   
   public synchronized void join() 
   {
      try 
         {
            ++_joiners;
            // Wakes on interrupt or when a worker calls notify while joiners wait; that notify
            // follows any finished task, not only the moment every worker is idle.
            wait();
            --_joiners;
         } 
      catch (InterruptedException e) { }
   }
 
  private static final class ImportThread extends Thread 
   {
     private final FrameworkThreadPool pool;
     private int _threadId = 0;
     
       public ImportThread(FrameworkThreadPool pool) 
       {
          this.pool=pool;
          _threadId = _threadCount++;
       }
    
      private String getThreadId() 
      {
          return "T"+_threadId;
      }

      public void run() 
      {
         try 
         {
           synchronized(pool)
           {
              ++pool._idleThreads;
           }
           while (!this.isInterrupted() && !pool._done) 
           {
              try 
                  {
                   synchronized(pool)
                     {
                        --pool._idleThreads;
                     }
                   // Blocks until a task arrives; an InterruptedException or XDException here ends
                   // the thread through the outer catch, past the block after the loop.
                   pool._queue.dequeue().run();
                  }
                catch (RuntimeException e)
                  {
                    // the thread goes on with the next task
                    FrameworkDebugLogger.log("Task failed: " + e);
                  }
                finally 
                  {
                    synchronized(pool) 
                     {
                       ++pool._idleThreads;			  
                       if (!pool._done && pool._joiners > 0) 
                       {
                        if(pool._idleThreads==pool._poolSize)
                          FrameworkDebugLogger.log("Notifying the joiner");
                        pool.notify();
                       }
                    }
                }
            }
            // Reached only when the loop ends normally, because the pool is closed or the thread
            // is interrupted; it removes this worker from both counts.
            synchronized(pool)
            {
               --pool._idleThreads;
               pool._poolSize--;
            }
          } 
        catch(InterruptedException e) {} 
        catch(XDException e) {}  
        FrameworkDebugLogger.log("Exiting thread: "+getThreadId());
      }
   }
}
