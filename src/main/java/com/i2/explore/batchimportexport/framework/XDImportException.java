/*
 * Defines the import error type and a set of nested subclasses, one per failure, each with a fixed
 * message text. Subclasses without arguments pass a plain message to the public constructor. Those
 * that name a unit, class, pointer or property pair pass a pattern with numbered placeholders and
 * an argument array to the package-private constructor.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDException;

/**
 * Errors of an import. Each nested class builds its English message from its arguments.
 */
public class XDImportException extends XDException {

    /**
     * Public, so callers can raise an import error with any text; nothing is formatted.
     */
    public XDImportException(String msg) {
        super(msg);
    }

    /**
     * Package-private, so only this package builds pattern errors. The raw pattern becomes the
     * base message, and the pattern and arguments both go to setLocalizedErrorWithFormat, where
     * {0} refers to args[0] and {1} to args[1].
     */
    XDImportException(String pattern, String[] args) {
        super(pattern);
        setLocalizedErrorWithFormat(pattern, args);
    }

    /**
     * Message-only subclasses like this one have no-argument constructors, so every instance of a
     * given class carries the same text.
     */
    public static class ImportCancelledException extends XDImportException {
        public ImportCancelledException() { super("Import was cancelled"); }
    }

    public static class LocaleMismatchException extends XDImportException {
        public LocaleMismatchException() { super("The locale of the file does not match the locale of the connection."); }
    }

    public static class InvalidFileTypeException extends XDImportException {
        public InvalidFileTypeException() { super("Invalid file type."); }
    }

    public static class AbortImportException extends XDImportException {
        public AbortImportException() { super("Import aborted."); }
    }

    public static class ClassLabelNotSpecifiedException extends XDImportException {
        public ClassLabelNotSpecifiedException() { super("Class label not specified."); }
    }

    public static class ClassNameNotSpecifiedException extends XDImportException {
        public ClassNameNotSpecifiedException() { super("Class name not specified."); }
    }

    public static class ImportOptionsNotSpecifiedException extends XDImportException {
        public ImportOptionsNotSpecifiedException() { super("Import options not specified."); }
    }

    public static class InvalidAXMLFormatException extends XDImportException {
        public InvalidAXMLFormatException() { super("Invalid AXML format."); }
    }

    public static class ReadOnlyLicenseException extends XDImportException {
        public ReadOnlyLicenseException() { super("The license is read-only: import is not allowed."); }
    }

    public static class RelationPathNotFoundException extends XDImportException {
        public RelationPathNotFoundException() { super("Relation path not found."); }
    }

    public static class PasswordLengthTooShortException extends XDImportException {
        public PasswordLengthTooShortException() { super("Password length too short."); }
    }

    public static class UOMNotFoundException extends XDImportException {
        /**
         * For example, new UOMNotFoundException("kg") passes the pattern "UOM '{0}' not found."
         * with args {"kg"}.
         */
        public UOMNotFoundException(String uom) { super("UOM '{0}' not found.", new String[] { uom }); }
    }

    public static class BottomClassException extends XDImportException {
        public BottomClassException(String cls) { super("'{0}' is not a bottom class.", new String[] { cls }); }
    }

    public static class PointerNotFoundException extends XDImportException {
        public PointerNotFoundException(String ptr) {
            // The pointer text fills {0}; this class and MultiplePointerFoundException separate a
            // lookup that found no item from one that found several.
            super("Item specified by Pointer '{0}' was not found.  Primary Key(s) not correctly specified.", new String[] { ptr });
        }
    }

    public static class MultiplePointerFoundException extends XDImportException {
        public MultiplePointerFoundException(String ptr) {
            super("Multiple items found for Pointer '{0}'.  Insufficient Primary Key(s) specified.", new String[] { ptr });
        }
    }

    public static class PkeysNotSpecifiedException extends XDImportException {
        public PkeysNotSpecifiedException(String ptr) { super("Primary keys not specfied for pointer '{0}'.", new String[] { ptr }); }
    }

    /**
     * The argument is a class name, and the message reports only that class.
     */
    public static class PointerPathParsingException extends XDImportException {
        public PointerPathParsingException(String cls) { super("Class '{0}' was not found.", new String[] { cls }); }
    }

    public static class DifferentOwnerClassException extends XDImportException {
        public DifferentOwnerClassException(String prop1, String prop2) {
            // The argument order sets the message order: prop1 fills {0} and prop2 fills {1}.
            super("Different Owner Class for properties '{0}' & '{1}'.", new String[] { prop1, prop2 });
        }
    }
}
