package com.i2.explore.batchimportexport.framework;

/**
 * The import operation of an item or of a whole import.
 */
public enum XDOperationENC {
    /**
     * MODIFY, DELETE and MOVE find the stored item by its query values, and MOVE also uses the
     * target class.
     */
    INSERT, INSERTORMODIFY, MODIFY, DELETE, MOVE
}
