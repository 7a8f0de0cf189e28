/*
 * Describes a pluggable export file format. The connection, observer, tracer and options reach an
 * implementation only through initialize. Each export method then names a target file and what to
 * export. Most exports come in pairs, one selecting classes by DB name and one by label, in step
 * with the kinds in XDExportMethodENC.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * A file format that the export workers write. Each worker makes its own instance with the public
 * no-argument constructor.
 */
public interface XDExportFormat {

    /**
     * No export method takes a connection or options, so an implementation gets them only from
     * this call.
     */
    void initialize(XDConnection con, XDObserver observer, XDDebugTracer tracer, XDExportOptions options) throws XDException;

    void cancel() throws XDException;

    void exportModelDataByDBName(String fileName, String[] classDBNames) throws XDException;

    void exportModelDataByLabel(String fileName, String[] classLabels) throws XDException;

    void exportClassInfoByDBName(String fileName, String[] classDBNames) throws XDException;

    void exportClassInfoByLabel(String fileName, String[] classLabels) throws XDException;

    /**
     * Takes the same arguments as exportClassInfoByDBName. It matches the
     * EXPORT_CLASS_INFO_FOR_PENDING_OP job kind.
     */
    void exportClassInfoByDBNameForPendingOp(String fileName, String[] classDBNames) throws XDException;

    void exportClassInfoByLabelForPendingOp(String fileName, String[] classLabels) throws XDException;

    /**
     * The filter array narrows which system-administration data is written for the given classes.
     */
    void exportSysAdminDataByDBName(String fileName, String[] classDBNames, XDExportSysAdminFilterENC[] filter) throws XDException;

    void exportSysAdminDataByLabel(String fileName, String[] classLabels, XDExportSysAdminFilterENC[] filter) throws XDException;

    void exportMetaDataByDBName(String fileName, String[] classDBNames) throws XDException;

    void exportMetaDataByLabel(String fileName, String[] classLabels) throws XDException;

    /**
     * This is the one export call with no class, item-set or item selection.
     */
    void exportMetaData(String fileName) throws XDException;

    void exportData(String fileName, XDItemSet[] itemsets) throws XDException;

    /**
     * This overloads the item-set version by array type. Passing a bare null literal as the second
     * argument is ambiguous and does not compile.
     */
    void exportData(String fileName, XDItem[] items) throws XDException;

    void exportDataByDBName(String fileName, String[] classDBNames) throws XDException;

    void exportDataByLabel(String fileName, String[] classLabels) throws XDException;
}
