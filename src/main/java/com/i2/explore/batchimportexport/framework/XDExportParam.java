package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * One queued export job: what to export (class DB names win over labels; item sets and items are
 * used when neither is set) into which file.
 */
public class XDExportParam {

    public XDExportMethodENC _methodName;
    public String _fileName;
    public String[] _classLabels;
    public String[] _classDBNames;
    public XDExportSysAdminFilterENC[] _filter;
    public XDItemSet[] _itemsets;
    public XDItem[] _items;

    /**
     * Package-private. Only the labels are set here, so the DB names, filter, item sets and items
     * stay null until they are assigned directly.
     */
    XDExportParam(XDExportMethodENC methodName, String fileName, String[] classLabels) {
        _methodName = methodName;
        _fileName = fileName;
        _classLabels = classLabels;
    }
}
