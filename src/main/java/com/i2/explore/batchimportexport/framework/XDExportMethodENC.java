package com.i2.explore.batchimportexport.framework;

/**
 * The kind of one queued export job.
 */
public enum XDExportMethodENC {
    /**
     * Each value names one family of XDExportFormat methods; for example, EXPORT_DATA goes with
     * the exportData methods.
     */
    EXPORT_MODEL_DATA, EXPORT_CLASS_INFO, EXPORT_CLASS_INFO_FOR_PENDING_OP, EXPORT_SYSADMIN_DATA, EXPORT_META_DATA, EXPORT_DATA
}
