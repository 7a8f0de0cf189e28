package com.i2.explore.batchimportexport.framework;

/**
 * The server caches that an import can invalidate; the name is written into DBLoad files.
 */
public enum XDCacheENC {
    /**
     * Renaming a constant changes the name written into DBLoad files.
     */
    SERVER, CLASS, FORM, PERMISSION, CUSTOM_FUNCTION, EXPRESSION, ORGANIZER, UOM, LOCALE, EDIT
}
