/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Failures of an edit: text that does not parse as the property's type, or a related item that failed.
 */
public class XDEditException extends XDException {

    public XDEditException(String message) {
        super(message);
    }

    public static class BooleanValueException extends XDEditException {
        public BooleanValueException(String value) {
            super("'" + value + "' is not a valid boolean value.");
        }
    }

    public static class DateFormatException extends XDEditException {
        public DateFormatException(String value) {
            super("'" + value + "' is not a valid date.");
        }
    }

    public static class NumberFormatException extends XDEditException {
        public NumberFormatException(String value) {
            super("'" + value + "' is not a valid number.");
        }
    }

    public static class CascadeRelatedItemFailure extends XDEditException {
        public CascadeRelatedItemFailure(String message) {
            super(message);
        }
    }
}
