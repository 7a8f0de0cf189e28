/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

public class XDLocaleGroup {

    private String _code;

    XDLocaleGroup(String code) {
        _code = code;
    }

    public String getCode() {
        return _code;
    }
}
