/*
 * Wraps one FrameworkManager, which the constructor initializes from the configuration, and
 * forwards import, cache, transaction, cancel and close calls to it. Export works in two phases.
 * Each setExport… call builds an XDExportParam for one target file and appends it to a pending
 * list. doExport then hands the whole list to the manager and starts a new empty list. Each param
 * selects its content by labels, item sets or DB names, with a filter added for system
 * administration data.
 */
package com.i2.explore.batchimportexport.framework;

import com.i2.explore.batchimportexport.framework.imp.FrameworkManager;
import com.i2.explore.batchimportexport.util.XDConfigurator;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Vector;

/**
 * The import/export framework's service: it signs one connection in per worker, hands imports to
 * the workers in batches, and queues export jobs (the setExport… calls) until doExport runs them
 * side by side. A null configuration gives one worker without a connection, for syntax checks.
 */
public class XDFrameworkService {

    /**
     * May be null; apart from getConfig, only invalidateCache's null check reads it.
     */
    private XDConfigurator _config;
    private FrameworkManager _mgr = new FrameworkManager();
    /**
     * Pending XDExportParam objects in call order, one entry per setExport… call, with duplicates
     * allowed.
     */
    private Vector _exportParams = new Vector();

    public XDFrameworkService(XDConfigurator config) throws XDException {
        _config = config;
        // If initialize throws, the constructor fails and no service object exists.
        _mgr.initialize(config);
    }

    public static String getVersion() {
        return XDFrameworkVersion.getVersion();
    }

    public XDConfigurator getConfig() {
        return _config;
    }

    public void register(XDObserver observer, XDDebugTracer tracer) {
        _mgr.register(observer, tracer);
    }

    public void doImport(Vector importInfos, XDImportOptions options) throws XDException {
        _mgr.doImport(importInfos, options);
    }

    public void setExportFormat(Class format) throws XDException {
        _mgr.setExportFormat(format);
    }

    /**
     * Returns the queued param itself, so a caller that sets _filter, _itemsets or _classDBNames
     * afterwards changes the entry already in the list.
     */
    private XDExportParam queue(XDExportMethodENC method, String file, String[] labels) {
        XDExportParam param = new XDExportParam(method, file, labels);
        _exportParams.addElement(param);
        return param;
    }

    public void setExportClassInfoByLabel(String file, String[] labels) {
        queue(XDExportMethodENC.EXPORT_CLASS_INFO, file, labels);
    }

    public void setExportClassInfoByLabelForPendingOp(String file, String[] labels) {
        queue(XDExportMethodENC.EXPORT_CLASS_INFO_FOR_PENDING_OP, file, labels);
    }

    public void setExportMetaDataByLabel(String file, String[] labels) {
        queue(XDExportMethodENC.EXPORT_META_DATA, file, labels);
    }

    public void setExportModelDataByLabel(String file, String[] labels) {
        queue(XDExportMethodENC.EXPORT_MODEL_DATA, file, labels);
    }

    public void setExportSysAdminDataByLabel(String file, XDExportSysAdminFilterENC[] filter, String[] labels) {
        queue(XDExportMethodENC.EXPORT_SYSADMIN_DATA, file, labels)._filter = filter;
    }

    public void setExportDataByLabel(String file, String[] labels) {
        queue(XDExportMethodENC.EXPORT_DATA, file, labels);
    }

    public void setExportData(String file, XDItemSet[] itemsets) {
        // Labels are null here; the item sets alone choose what is exported.
        queue(XDExportMethodENC.EXPORT_DATA, file, null)._itemsets = itemsets;
    }

    public void setExportDataByDBName(String file, String[] dbNames) {
        queue(XDExportMethodENC.EXPORT_DATA, file, null)._classDBNames = dbNames;
    }

    public void setExportModelDataByDBName(String file, String[] dbNames) {
        queue(XDExportMethodENC.EXPORT_MODEL_DATA, file, null)._classDBNames = dbNames;
    }

    public void setExportSysAdminDataByDBName(String file, XDExportSysAdminFilterENC[] filter, String[] dbNames) {
        // Labels are null; the DB names, narrowed by the filter, select the data.
        XDExportParam param = queue(XDExportMethodENC.EXPORT_SYSADMIN_DATA, file, null);
        param._classDBNames = dbNames;
        param._filter = filter;
    }

    /** Runs the queued export jobs, one per worker at a time. */
    public void doExport(XDExportOptions options) throws XDException {
        // The finally block replaces the list whether the export succeeds or throws, so a later
        // doExport never runs these jobs again; replacing rather than clearing leaves the vector
        // passed to the manager unchanged.
        try {
            _mgr.doExport(_exportParams, options);
        } finally {
            _exportParams = new Vector();
        }
    }

    public void invalidateCache(XDCacheENC cache) throws XDException {
        // A null configuration makes this call a no-op.
        if (_config != null)
            _mgr.invalidateCache(cache);
    }

    public boolean isSuperUser() throws XDException {
        return _mgr.isSuperUser();
    }

    public void cancel() throws XDException {
        _mgr.cancel();
    }

    public void commit() throws XDException {
        _mgr.commitTransactions();
    }

    public void rollback() throws XDException {
        _mgr.rollbackTransactions();
    }

    public void close() throws XDException {
        _mgr.close();
    }
}
