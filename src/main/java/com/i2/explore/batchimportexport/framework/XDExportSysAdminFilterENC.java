package com.i2.explore.batchimportexport.framework;

/**
 * The kinds of system administration data to export.
 */
public enum XDExportSysAdminFilterENC {
    /**
     * Each constant chooses one kind of data that goes into a system administration export.
     */
    CONFIGURATION, ORGANIZER, PATTERN, PERMISSION, EXPRESSION
}
