package com.i2.explore.batchimportexport.framework;

/**
 * The Export Import Framework Version
 *
 */
public class XDFrameworkVersion {

    /**
     * The Version ID
     */
    public static final String VERSION = "9.1.9.RCGsp1";

    /**
     * Version Accessor Method
     *
     */
    public static String getVersion() {
        // This returns the fixed constant above, so the reported version changes only when that
        // constant is edited.
        return VERSION;
    }

}
