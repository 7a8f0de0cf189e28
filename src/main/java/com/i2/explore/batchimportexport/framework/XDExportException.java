/*
 * Defines the exceptions an export reports. Each nested subclass has a no-argument constructor
 * that passes a fixed message up through the base constructor. Callers tell the failures apart by
 * catching the type, not by reading the text.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDException;

/**
 * Errors of an export; only the nested classes are thrown.
 */
public class XDExportException extends XDException {

    /**
     * Hands the message unchanged to XDException, and each nested class's fixed text comes through
     * here.
     */
    public XDExportException(String msg) {
        super(msg);
    }

    public static class ExportOptionsNotSpecifiedException extends XDExportException {
        public ExportOptionsNotSpecifiedException() { super("Export options not specified."); }
    }

    /**
     * The message gives DB2 and ORACLE as the accepted vendor names.
     */
    public static class InvalidTargetVendorException extends XDExportException {
        public InvalidTargetVendorException() { super("Invalid target database vendor: use DB2 or ORACLE."); }
    }

    public static class NullFileNameSpecifiedException extends XDExportException {
        public NullFileNameSpecifiedException() { super("No file name specified."); }
    }

    public static class InvalidFileExtensionException extends XDExportException {
        public InvalidFileExtensionException() { super("Invalid file extension."); }
    }

    public static class ClassDBNameNotSpecifiedException extends XDExportException {
        public ClassDBNameNotSpecifiedException() { super("Class DB name not specified."); }
    }

    public static class ClassLabelNotSpecifiedException extends XDExportException {
        public ClassLabelNotSpecifiedException() { super("Class label not specified."); }
    }

    /**
     * A cancelled export arrives as an exception of its own type. That lets a caller tell a cancel
     * apart from a worker failure.
     */
    public static class ExportCancelledException extends XDExportException {
        public ExportCancelledException() { super("Export was cancelled"); }
    }

    /**
     * No cause or detail is attached, so the message does not say which worker failed or why.
     */
    public static class ExportFrameworkException extends XDExportException {
        public ExportFrameworkException() { super("An export worker failed."); }
    }
}
