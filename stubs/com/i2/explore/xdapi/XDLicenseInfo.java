/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * The licence of the data server: the stand-in's is always read-only.
 */
public class XDLicenseInfo {

    public boolean isReadOnly() {
        return true;
    }
}
