package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

/**
 * Receives the results of an import or export. The workers call it from several threads.
 */
public interface XDObserver {

    /** An item was imported; the message is its object id. */
    void handleSuccess(XDImportInfo info, String message);

    /**
     * Reports a success that has no import record.
     */
    void handleSuccess(String message);

    /** Called before an item's row is made; false skips the item. */
    boolean beforeEdit(XDImportInfo info, XDConnection con);

    boolean afterEdit(XDImportInfo info, XDConnection con);

    /** An item failed; the observer keeps it among the failed items. */
    void handleError(XDImportInfo info, XDException e);

    void handleError(XDImportInfo info, String message);

    void handleError(XDException e);

    /**
     * The forms that take no info report errors that are not tied to one record.
     */
    void handleError(String message);

    /** The export of one item failed. */
    void handleItemError(XDException e);

    /** One item was exported. */
    void handleItemSuccess(XDItem item);

    /**
     * Like every method here, this can be called from several worker threads at once.
     */
    void handleLog(String message);

    /** The items that failed so far; never null. */
    XDImportInfo[] getFailedItems();

    void close();
}
