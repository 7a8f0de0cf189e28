package com.i2.explore.batchimportexport.framework.imp;

/**
 * A value of a normalized item: a String, or the item of a pointer, with its unit.
 */
class ImportValue {

    Object _value;
    String _uom;

    ImportValue(String value, String uom) {
        _value = value;
        _uom = uom;
    }

    /**
     * Used for a pointer: the value is the item, and the unit stays null.
     */
    ImportValue(Object value) {
        _value = value;
    }
}
