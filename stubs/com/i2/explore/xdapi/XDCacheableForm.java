/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * The definition of a form, from which an independent copy is made.
 */
public class XDCacheableForm {

    XDClass _cls;
    XDFormOptions _options;

    XDCacheableForm(XDClass cls, XDFormOptions options) {
        _cls = cls;
        _options = options;
    }
}
