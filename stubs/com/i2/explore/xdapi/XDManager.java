/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Entry point: sign-in and the licence. Sign-in accepts a user of the store and never decodes a
 * password or key; the licence is always read-only.
 */
public class XDManager {

    public static XDConnection createXDConnection(XDConfigEntry cfg, String userName, String password) throws XDException {
        return new XDConnection(cfg, userName);
    }

    public static XDConnection createXDConnectionWithAutologin(XDConfigEntry cfg, String userName, String key) throws XDException {
        return new XDConnection(cfg, userName);
    }

    public static XDConnection createXDConnectionWithEncryptedPassword(XDConfigEntry cfg, String userName, String password, String key)
        throws XDException {
        return new XDConnection(cfg, userName);
    }

    public static XDLicenseInfo getXDLicenseInfo(XDConfigEntry cfg) {
        return new XDLicenseInfo();
    }

    public static void startLogging() {
    }

    public static void stopLogging() {
    }
}
