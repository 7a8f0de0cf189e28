/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * The server caches; the stand-in keeps none, so clearing them does nothing.
 */
public class XDServerCache {

    public void clearCustomFunctionCache() {
    }

    public void clearEditCache() {
    }

    public void clearExcludeClassCache() {
    }

    public void clearExpressionCache() {
    }

    public void clearGroupToClassPermissionCache() {
    }

    public void clearLocaleGroupCache() {
    }

    public void clearLoginInfoCache() {
    }

    public void clearOrganizerCache() {
    }

    public void clearReadPermissionInfoCache() {
    }

    public void clearUOMCache() {
    }

    public void clearUserGroupManageInfoCache() {
    }

    public void clearXDClassCache() {
    }

    public void clearXDFormCache() {
    }
}
