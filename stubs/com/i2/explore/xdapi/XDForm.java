/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Vector;

/**
 * A detail form of a class: its columns, its item set, the related forms that are edited with
 * its items or that restrict its query, and the checks of its edits.
 */
public class XDForm {

    XDClass _cls;
    XDFormOptions _options;
    XDFormProperty[] _props;
    Vector _columns = new Vector();
    XDItemSet _itemSet;
    Vector _related = new Vector();
    XDRelationPath _path;
    XDItem _cascadeParent;
    String _objectIds;

    XDEditFailureModeENC _failureMode = XDEditFailureModeENC.CONTINUE;
    boolean _allChecking = true, _permissionChecking = true, _valueChecking = true, _requiredChecking = true;
    boolean _uniqueChecking = true, _evaluateExpression = true, _overrideSystem = false, _overrideAuto = false;

    XDForm(XDClass cls, XDFormOptions options) {
        _cls = cls;
        _options = options;
        Vector defs = cls.allProps();
        _props = new XDFormProperty[defs.size()];
        for (int i = 0; i < _props.length; i++)
            _props[i] = new XDFormProperty(this, (XDProperty) defs.elementAt(i), null, 0, _columns);
        _itemSet = new XDItemSet(this);
    }

    public XDClass getBaseXDClass() {
        return _cls;
    }

    public XDBaseConnection getConnection() {
        return _cls._conn;
    }

    public String getLabel() {
        return "DETAIL";
    }

    public String getName() {
        return _cls._name + " DETAIL";
    }

    public XDFormTypeENC getType() {
        return XDFormTypeENC.EDIT;
    }

    public XDItemSet getXDItemSet() {
        return _itemSet;
    }

    public XDCacheableForm getXDCacheableForm() {
        return new XDCacheableForm(_cls, _options);
    }

    public XDFormProperty[] getXDFormProperties() {
        return _props.clone();
    }

    public XDFormProperty[] getXDFormProperties(boolean all) {
        return _props.clone();
    }

    /** The column of a DB name, ignoring case; null when there is none. */
    public XDFormProperty getXDFormPropertyByDBName(String dbName) {
        for (int i = 0; i < _props.length; i++)
            if (_props[i]._dbName.equalsIgnoreCase(dbName))
                return _props[i];
        return null;
    }

    public XDFormProperty getXDFormPropertyByDBName(String dbName, boolean all) {
        return getXDFormPropertyByDBName(dbName);
    }

    /** Clears the criteria of the form and of its related forms. */
    public void clearAllValues() {
        for (int i = 0; i < _columns.size(); i++)
            ((XDFormProperty) _columns.elementAt(i))._criterion = null;
        _objectIds = null;
        for (int i = 0; i < _related.size(); i++)
            ((XDForm) _related.elementAt(i)).clearAllValues();
    }

    public void setObjectIDProperty(String objectIds) {
        _objectIds = objectIds;
    }

    public void setObjectIDProperty(XDObject obj) {
        _objectIds = "\"" + obj.getObjectID() + "\"";
    }

    /** The form whose related forms restrict this form's query: the form itself. */
    public XDForm getHelperXDForm() {
        return this;
    }

    public XDRelationPath getXDRelationPath() {
        return _path != null ? _path : _cls.getInitialXDRelationPath();
    }

    public XDForm[] getRelatedXDForms() {
        return (XDForm[]) _related.toArray(new XDForm[0]);
    }

    /** The related form of the path, or null. */
    public XDForm getRelatedXDForm(String label, XDRelationPath path) {
        for (int i = 0; i < _related.size(); i++)
            if (((XDForm) _related.elementAt(i))._path.equals(path))
                return (XDForm) _related.elementAt(i);
        return null;
    }

    public XDForm insertRelatedXDFormAt(int index, XDForm form, XDRelationPath path) {
        form._path = path;
        _related.insertElementAt(form, index);
        return form;
    }

    public XDForm insertRelatedXDFormAt(int index, String label, XDClass cls, XDRelationPath path) {
        return insertRelatedXDFormAt(index, cls.getDetailEditXDForm(_options), path);
    }

    public XDForm insertRelatedEditXDFormAt(int index, String label, XDClass cls, XDRelationPath path) {
        return insertRelatedXDFormAt(index, cls.getDetailEditXDForm(_options), path);
    }

    /** The rows inserted into this form from now on are edited together with the parent item. */
    public void setCascadeResultMode(XDObject[] parents, XDForm mainForm) {
        _cascadeParent = (XDItem) parents[0];
    }

    public void setEditFailureMode(XDEditFailureModeENC mode) {
        _failureMode = mode;
    }

    public XDEditFailureModeENC getEditFailureMode() {
        return _failureMode;
    }

    public void setAllCheckingModes(boolean flag) {
        _allChecking = _permissionChecking = _valueChecking = _requiredChecking = flag;
    }

    public void setPermissionCheckingMode(boolean flag) {
        _permissionChecking = flag;
    }

    public boolean isPermissionChecking() {
        return _permissionChecking;
    }

    public void setValueCheckingMode(boolean flag) {
        _valueChecking = flag;
    }

    public boolean isValueChecking() {
        return _valueChecking;
    }

    public void setRequiredValueCheckingMode(boolean flag) {
        _requiredChecking = flag;
    }

    public boolean isRequiredValueChecking() {
        return _requiredChecking;
    }

    public void setUniquePrimaryKeyCheckingMode(boolean flag) {
        _uniqueChecking = flag;
    }

    public boolean getUniquePrimaryKeyCheckingMode() {
        return _uniqueChecking;
    }

    public void setEvaluateExpressionMode(boolean flag) {
        _evaluateExpression = flag;
    }

    public boolean isEvaluateExpressionMode() {
        return _evaluateExpression;
    }

    public void setOverrideSystemProperties(boolean flag) {
        _overrideSystem = flag;
    }

    public void setOverrideAutoSequenceProperties(boolean flag) {
        _overrideAuto = flag;
    }

    public void setBatchEditMode(boolean flag) {
    }

    public void setDataReturnMode(boolean flag) {
    }

    public void setObjectIDCacheMode(boolean flag) {
    }

    public void setCopyValuesByDBNameForMove(boolean flag) {
    }

    /** The ids of the stored items that meet the criteria, in the order of their ids. */
    Vector query() {
        Vector rows = _cls._conn._store.rowsOf(_cls.family());
        Vector ids = new Vector();
        for (int i = 0; i < rows.size(); i++)
            if (accept((XDStore.Row) rows.elementAt(i)))
                ids.addElement(((XDStore.Row) rows.elementAt(i))._id);
        return ids;
    }

    private boolean accept(XDStore.Row row) {
        if (_objectIds != null && !XDStore.matches(_objectIds, row._id))
            return false;
        for (int i = 0; i < _columns.size(); i++) {
            XDFormProperty p = (XDFormProperty) _columns.elementAt(i);
            if (p._criterion != null && !XDStore.matches(p._criterion, valueOf(row, p)))
                return false;
        }
        for (int i = 0; i < _related.size(); i++) {
            XDForm rf = (XDForm) _related.elementAt(i);
            if (rf.hasCriteria() && !rf.relatedTo(row))
                return false;
        }
        return true;
    }

    /** The stored value of a column, following the pointers above a nested key. */
    String valueOf(XDStore.Row row, XDFormProperty p) {
        if (p._parent == null)
            return row.get(p._dbName);
        XDStore.Row pointed = _cls._conn._store.row(valueOf(row, p._parent));
        return pointed == null ? null : pointed.get(p._dbName);
    }

    private boolean hasCriteria() {
        for (int i = 0; i < _columns.size(); i++)
            if (((XDFormProperty) _columns.elementAt(i))._criterion != null)
                return true;
        for (int i = 0; i < _related.size(); i++)
            if (((XDForm) _related.elementAt(i)).hasCriteria())
                return true;
        return _objectIds != null;
    }

    /** True when a row reached from the given row along this form's path meets this form's criteria. */
    private boolean relatedTo(XDStore.Row row) {
        XDStore store = _cls._conn._store;
        Vector cur = new Vector();
        cur.addElement(row);
        for (int n = 1; n < _path._nodes.length; n++) {
            XDRelationNode node = _path._nodes[n];
            Vector next = new Vector();
            for (int i = 0; i < cur.size(); i++) {
                XDStore.Row c = (XDStore.Row) cur.elementAt(i);
                if (node._dir == XDRelationDirectionENC.OUTGOING) {
                    XDStore.Row t = store.row(c.get(node._prop._dbName));
                    if (t != null)
                        next.addElement(t);
                } else {
                    next.addAll(_cls._conn.rowsPointingAt(node._cls._dbName, node._prop._dbName, c._id));
                }
            }
            cur = next;
        }
        for (int i = 0; i < cur.size(); i++)
            if (accept((XDStore.Row) cur.elementAt(i)))
                return true;
        return false;
    }
}
