/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A unit of measure of a property; the factor converts a value in this unit to the property's
 * storage unit (the first one).
 */
public class XDUOM {

    String _name;
    double _factor;

    XDUOM(String name, double factor) {
        _name = name;
        _factor = factor;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _name;
    }
}
