package com.i2.explore.batchimportexport.framework;

/**
 * The position in the import file where a record starts.
 */
public class XDImportCursor {

    /**
     * The value is stored as given; nothing checks its range.
     */
    private int _lineNumber;

    public XDImportCursor(int lineNumber) {
        _lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return _lineNumber;
    }
}
