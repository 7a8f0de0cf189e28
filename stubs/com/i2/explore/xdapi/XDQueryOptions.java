/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Query options; the stand-in compares numbers in their stored form always.
 */
public class XDQueryOptions {

    public void setUseStoragePrecision(boolean flag) {
    }
}
