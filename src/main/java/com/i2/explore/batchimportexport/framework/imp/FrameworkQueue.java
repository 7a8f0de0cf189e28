/*
 * Holds Runnable tasks in first-in, first-out order for worker threads, with every method
 * synchronized on the queue so one monitor guards the list and the closed flag. enqueue appends
 * and wakes one waiter, dequeue blocks while the list is empty, and closeQueue marks the queue
 * closed, empties it and wakes all waiters.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDImportException;
import com.i2.explore.batchimportexport.util.XDImportExportException;
import com.i2.explore.xdapi.XDException;

import java.util.Vector;

final class FrameworkQueue {
	private Vector _list=new Vector();
	private int _numberOfWaitingThreads = 0;
	private boolean _done=false;
	
	public final synchronized void enqueue(Runnable item)
     throws XDException 
  {
      if (_done)
      throw new XDImportExportException.QueueClosedException();
	  _list.addElement(item);
	  notify();
	  
  }
  
  
   public final synchronized Runnable dequeue()
     throws InterruptedException, XDException
   {
     if (_done)
      throw new XDImportExportException.QueueClosedException();
    try
    {
     while(_list.size()<=0)
     try
     {
      ++_numberOfWaitingThreads;
      do
      {
       if(_list.size()<=0)
        wait();
       else
        break;
      }while(!_done);
      if(_done)
       throw new XDImportExportException.QueueClosedException();
     }
     finally
     {
      --_numberOfWaitingThreads;
     }
     Runnable head=(Runnable)_list.elementAt(0);
     _list.removeElementAt(0);
     return head;
    }
    catch(Exception e)
    {
     // Every exception raised inside the try reaches the caller as an XDImportException built from
     // the original's toString text, including the closed-queue error and an interrupt.
     throw new XDImportException(e.toString());
    }
   }
  
  
  public synchronized void closeQueue()
  {
    _done=true;
    if(_list == null)
      return;
    _list.removeAllElements();
    _list=null;
    notifyAll();
  }
}//end of FrameworkQueue class
