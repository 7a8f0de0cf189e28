package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.xdapi.XDException;

import java.util.Vector;

/**
 * The mailbox through which workers tell the manager that they are done. A worker that reports
 * before it is done (the export step) or that is already waiting to be collected is not queued
 * twice, and nothing reported before the manager waits is lost.
 */
class FrameworkThreadSynchronizer {

    private Vector _finished = new Vector();

    synchronized void notifyManager(FrameworkWorker worker) throws XDException {
        // A worker that is not done yet is ignored, and a worker that is already queued is not
        // added again.
        if (worker.isDone() && !_finished.contains(worker)) {
            _finished.addElement(worker);
            notifyAll();
        }
    }

    /** The next finished worker; null when none came within a second, so the caller can look at a cancel. */
    synchronized FrameworkWorker waitForWorker() throws XDException {
        try {
            // An if, not a while: a spurious wakeup returns null just as a timeout does, and the
            // caller simply asks again.
            if (_finished.isEmpty())
                wait(1000);
        } catch (InterruptedException e) {
            throw new XDException(e);
        }
        // Workers are handed back in the order in which they finished.
        return _finished.isEmpty() ? null : (FrameworkWorker) _finished.remove(0);
    }
}
