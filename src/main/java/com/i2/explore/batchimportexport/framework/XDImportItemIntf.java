package com.i2.explore.batchimportexport.framework;

import java.util.Enumeration;

/**
 * A read view of one imported item: its class, values, lookup (query) values and pointer items.
 * Value names may be pointer paths such as PTR@CLASS->KEY, built with the item's separators.
 */
public interface XDImportItemIntf {

    String getClassDBName();

    String getPointerSeparator();

    /**
     * Together with getPointerSeparator, this splits a path: in PTR@CLASS->KEY, "@" marks the
     * class and "->" marks the key.
     */
    String getClassSeparator();

    String getStringValue(String name);

    String getUOM(String name);

    Enumeration getPropertyNames();

    /** The values that find the stored item for MODIFY, DELETE and MOVE. */
    String getQueryStringValue(String name);

    String getQueryUOM(String name);

    Enumeration getQueryPropertyNames();

    /** A nested item that makes or names the item a pointer points at. */
    XDImportItemIntf getPointerValue(String name);

    /**
     * Each name here has a nested item that getPointerValue returns.
     */
    Enumeration getPointerNames();

    /** The class a MOVE moves the item to. */
    String getTargetClassDBName();
}
