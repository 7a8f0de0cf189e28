/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The rows of a form: new rows to edit, or a query's result, a page at a time.
 */
public class XDItemSet {

    XDForm _form;
    Vector _rows = new Vector();
    Vector _result;
    int _start = 0;
    int _batchSize = 100;
    boolean _noteCount = false;
    XDEditOperationENC _op;
    Vector _reverts = new Vector();

    XDItemSet(XDForm form) {
        _form = form;
    }

    public XDForm getXDForm() {
        return _form;
    }

    public XDBaseConnection getConnection() {
        return _form._cls._conn;
    }

    public int getNumberOfRows() {
        return _rows.size();
    }

    public XDItem getXDItem(int row) {
        return (XDItem) _rows.elementAt(row);
    }

    public int insertRowAtEnd() {
        _rows.addElement(new XDItem(_form, _form._cascadeParent));
        return _rows.size() - 1;
    }

    public void insertRowAtBeginning() {
        _rows.insertElementAt(new XDItem(_form, _form._cascadeParent), 0);
    }

    public void removeRow(int row) {
        _rows.removeElementAt(row);
    }

    public void removeAllRows() {
        _rows.removeAllElements();
    }

    /** Runs the form's query and holds its first page; returns the page's number of rows. */
    public int executeQuery() throws XDException {
        _result = _form.query();
        _start = 0;
        return loadPage();
    }

    private int loadPage() throws XDException {
        _rows.removeAllElements();
        for (int i = _start; i < _result.size() && i < _start + _batchSize; i++)
            _rows.addElement(fetched((String) _result.elementAt(i)));
        return _rows.size();
    }

    private XDItem fetched(String id) throws XDException {
        XDItem item = new XDItem(_form, null);
        item._objectId = id;
        item.fetchValues();
        return item;
    }

    /** Moves to the next page; returns its number of rows, 0 past the end. */
    public int getNextPage() throws XDException {
        if (_result == null || _start + _batchSize >= _result.size()) {
            _rows.removeAllElements();
            return 0;
        }
        _start += _batchSize;
        return loadPage();
    }

    public boolean isInactive() {
        return _result == null || _start + _batchSize >= _result.size();
    }

    public int getTotalItemCount() {
        return _result == null ? _rows.size() : _result.size();
    }

    public int getRelativeStartingItemIndex() {
        return _start;
    }

    public void getPageStartingAtItem(int index) throws XDException {
        if (_result != null) {
            _start = index;
            loadPage();
        }
    }

    /** The items from the start of the current page to the end of the result. */
    public Enumeration allSubsequentItems() throws XDException {
        if (_result == null)
            return _rows.elements();
        Vector v = new Vector();
        for (int i = _start; i < _result.size(); i++)
            v.addElement(fetched((String) _result.elementAt(i)));
        return v.elements();
    }

    public void fetchValues() throws XDException {
        for (int i = 0; i < _rows.size(); i++)
            getXDItem(i).fetchValues();
    }

    public void setEditOperation(XDEditOperationENC op) {
        _op = op;
    }

    /** Edits every row with the item set's operation. */
    public void executeEdit() throws XDException {
        for (int i = 0; i < _rows.size(); i++) {
            getXDItem(i)._op = _op;
            getXDItem(i).executeEdit();
        }
    }

    /** Sets a value on every row, until revertRow puts the old values back. */
    public void setCanonicalStringValue(XDFormProperty prop, String value) throws XDException {
        for (int i = 0; i < _rows.size(); i++) {
            XDItem item = getXDItem(i);
            _reverts.addElement(new Object[] { item, item.getCanonicalStringValue(prop), prop });
            item.setCanonicalStringValue(prop, value);
        }
    }

    public void revertRow() {
        for (int i = _reverts.size() - 1; i >= 0; i--) {
            Object[] r = (Object[]) _reverts.elementAt(i);
            ((XDItem) r[0]).put((XDFormProperty) r[2], (String) r[1]);
        }
        _reverts.removeAllElements();
    }

    public int getBatchSize() {
        return _batchSize;
    }

    public void setBatchSize(int size) {
        _batchSize = Math.max(1, size);
    }

    public void setQueryTimeout(int seconds) {
    }

    public void setReturnNoteCountMode(boolean flag) {
        _noteCount = flag;
    }

    public boolean isReturnNoteCountMode() {
        return _noteCount;
    }

    public XDQueryOptions getXDQueryOptions() {
        return new XDQueryOptions();
    }

    /** A description of the query, for debug logs. */
    public String getSQL() {
        return "query of " + _form._cls._dbName + (_form._objectIds == null ? "" : " with object ids " + _form._objectIds);
    }
}
