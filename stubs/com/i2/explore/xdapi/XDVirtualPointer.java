/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A reference to an item that may not be saved yet, so that new rows can point at one another
 * within one edit.
 */
public class XDVirtualPointer {

    XDItem _item;

    XDVirtualPointer(XDItem item) {
        _item = item;
    }

    public XDItem getXDItem() {
        return _item;
    }
}
