/*
 * Records what an import reports, in public vectors that a test reads once the import is done.
 * Per-record successes and failures are kept as their import infos, and errors not tied to a
 * record are kept as messages. The adding methods are synchronized on the recorder, so concurrent
 * reports are serialized; the edit hooks return true and the other callbacks do nothing.
 */
package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDImportInfo;
import com.i2.explore.batchimportexport.framework.XDObserver;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

import java.util.Vector;

/**
 * A test observer that records what the framework reports.
 */
public class Recorder implements XDObserver {

    /**
     * Holds the infos passed to handleSuccess(info, message), in the order the calls arrive.
     */
    public final Vector succeeded = new Vector();
    public final Vector failed = new Vector();
    public final Vector errors = new Vector();

    public synchronized void handleSuccess(XDImportInfo info, String message) {
        succeeded.addElement(info);
    }

    /**
     * A success that carries only a message is not recorded.
     */
    public void handleSuccess(String message) {
    }

    public boolean beforeEdit(XDImportInfo info, XDConnection con) {
        return true;
    }

    public boolean afterEdit(XDImportInfo info, XDConnection con) {
        return true;
    }

    public synchronized void handleError(XDImportInfo info, XDException e) {
        failed.addElement(info);
    }

    public synchronized void handleError(XDImportInfo info, String message) {
        failed.addElement(info);
    }

    public synchronized void handleError(XDException e) {
        errors.addElement(e.getMessage());
    }

    public synchronized void handleError(String message) {
        errors.addElement(message);
    }

    /**
     * Goes through the synchronized overload, so an item error ends up in errors as the
     * exception's message.
     */
    public void handleItemError(XDException e) {
        handleError(e);
    }

    public void handleItemSuccess(XDItem item) {
    }

    public void handleLog(String message) {
    }

    /**
     * Builds the array from failed while holding the same lock that guards the adds.
     */
    public synchronized XDImportInfo[] getFailedItems() {
        return (XDImportInfo[]) failed.toArray(new XDImportInfo[0]);
    }

    public void close() {
    }
}
