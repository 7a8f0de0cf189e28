package com.i2.explore.batchimportexport.util;

import com.i2.explore.xdapi.XDException;

/**
 * Errors shared by import and export. Each nested class builds its English message from its
 * arguments.
 */
public class XDImportExportException extends XDException {

    public XDImportExportException(String msg) {
        super(msg);
    }

    /**
     * Package-private, so only the nested classes use the pattern form. The superclass gets the
     * unformatted pattern, and the args go only to setLocalizedErrorWithFormat, so their order
     * must match the {n} indexes. For example, FormNotFoundException("Detail", "PERSON") puts
     * "Detail" in {0} and "PERSON" in {1}.
     */
    XDImportExportException(String pattern, String[] args) {
        super(pattern);
        setLocalizedErrorWithFormat(pattern, args);
    }

    public static class PropertyNotFoundException extends XDImportExportException {
        public PropertyNotFoundException(String prop, String formType) {
            super("Property '{0}' was not found in the Detail '{1}' Form", new String[] { prop, formType });
        }
    }

    /**
     * Same simple name as java.lang.ClassNotFoundException. Code that imports this nested class
     * shadows the java.lang one, so that one must then be written in full.
     */
    public static class ClassNotFoundException extends XDImportExportException {
        public ClassNotFoundException(String cls) {
            super("Error retrieving Class Information for '{0}'.", new String[] { cls });
        }
    }

    public static class PointedPKPropertyNotFoundException extends XDImportExportException {
        public PointedPKPropertyNotFoundException(String prop, String ptr, String formType) {
            super("Property '{0}' was not found under pointer '{1}' in the Detail '{2}' Form", new String[] { prop, ptr, formType });
        }
    }

    public static class FormNotFoundException extends XDImportExportException {
        public FormNotFoundException(String formType, String cls) {
            super("The '{0}' Form was not found for Class '{1}'.", new String[] { formType, cls });
        }
    }

    /**
     * Same simple name as java.io.FileNotFoundException. A file cannot single-type-import both.
     */
    public static class FileNotFoundException extends XDImportExportException {
        public FileNotFoundException(String file) {
            super("File {0} not found", new String[] { file });
        }
    }

    public static class InvalidOptionException extends XDImportExportException {
        public InvalidOptionException(String opt) {
            super("Invalid option {0} specified.", new String[] { opt });
        }
    }

    public static class NonNumericValueException extends XDImportExportException {
        public NonNumericValueException(String key) {
            super("Non-numeric value specified for '{0}'.", new String[] { key });
        }
    }

    /**
     * Takes a finished message through the one-argument constructor, so braces in it are never
     * treated as placeholders.
     */
    public static class ConfigFileReadException extends XDImportExportException {
        public ConfigFileReadException(String message) {
            super(message);
        }
    }

    public static class SyntaxException extends XDImportExportException {
        public SyntaxException(String message) {
            super(message);
        }
    }

    public static class PoolClosedException extends XDImportExportException {
        public PoolClosedException() {
            super("The thread pool is closed.");
        }
    }

    public static class QueueClosedException extends XDImportExportException {
        public QueueClosedException() {
            super("The queue is closed.");
        }
    }
}
