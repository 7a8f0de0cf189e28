/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * The typed value of a column.
 */
public class XDValue {

    private String _value;

    XDValue(String value) {
        _value = value;
    }

    public boolean getBoolean() {
        return "1".equals(_value);
    }
}
