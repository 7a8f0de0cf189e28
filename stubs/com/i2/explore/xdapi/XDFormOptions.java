/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Options of a form: how deep pointed primary keys go. The stand-in's forms always show hidden
 * properties and make related pointers, so those two options change nothing.
 */
public class XDFormOptions {

    int _nestedPKLimit = 2;

    public void setExposeHiddenProperties(boolean flag) {
    }

    public void setAutoGenerateRelatedPointer(boolean flag) {
    }

    public void setMainFormNestedPKLimit(int limit) {
        _nestedPKLimit = limit;
    }
}
