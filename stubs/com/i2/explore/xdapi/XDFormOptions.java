/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Options of a form: hidden properties, related pointers and how deep pointed primary keys go.
 */
public class XDFormOptions {

    boolean _exposeHidden = false;
    boolean _autoGenerateRelatedPointer = false;
    int _nestedPKLimit = 2;

    public void setExposeHiddenProperties(boolean flag) {
        _exposeHidden = flag;
    }

    public void setAutoGenerateRelatedPointer(boolean flag) {
        _autoGenerateRelatedPointer = flag;
    }

    public void setMainFormNestedPKLimit(int limit) {
        _nestedPKLimit = limit;
    }
}
