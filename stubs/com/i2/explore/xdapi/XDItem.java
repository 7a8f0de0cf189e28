/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.time.LocalDate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A row of a form: values by column, the edit to make and its result. An item edited with
 * executeEdit takes along the rows of the related forms that were inserted for it (its cascade),
 * saving first the rows it points at and then the rows that point at it.
 */
public class XDItem extends XDObject {

    private static final String NULL = new String("@");

    XDForm _form;
    XDItem _cascadeParent;
    Hashtable _values = new Hashtable();
    Hashtable _modified = new Hashtable();
    Hashtable _vps = new Hashtable();
    XDVirtualPointer _vp;
    XDEditOperationENC _op = XDEditOperationENC.INSERT;
    XDEditStatusENC _status = XDEditStatusENC.UNSET;
    XDException _ex;
    XDItem _lookup;
    XDItem _moveTarget;
    XDClass _target;
    String _bottom;
    XDVirtualPointer[] _cascade = new XDVirtualPointer[0];

    XDItem(XDForm form, XDItem cascadeParent) {
        super(form._cls._conn, null);
        _form = form;
        _cascadeParent = cascadeParent;
    }

    public XDForm getXDForm() {
        return _form;
    }

    public XDBaseConnection getConnection() {
        return _conn;
    }

    public XDClass getBottomXDClass() {
        return _bottom == null ? _form._cls : _conn.getXDClassByDBName(_bottom);
    }

    public int getNumberOfColumns() {
        return _form._columns.size();
    }

    public XDFormProperty getXDFormProperty(int index) {
        return (XDFormProperty) _form._columns.elementAt(index);
    }

    /** Binds the row to a stored object; fetchValues reads its values. */
    public void setXDObject(XDObject obj) {
        _objectId = obj.getObjectID();
    }

    public void fetchValues() throws XDException {
        XDStore.Row row = _conn._store.row(_objectId);
        if (row == null)
            throw new XDException("No item has the object id '" + _objectId + "'.");
        _values.clear();
        _modified.clear();
        _bottom = row._cls;
        for (int i = 0; i < _form._props.length; i++)
            if (row.get(_form._props[i]._dbName) != null)
                _values.put(_form._props[i], row.get(_form._props[i]._dbName));
    }

    /** The stored form of a value; a nested key of a fetched row is read through its pointer. */
    public String getCanonicalStringValue(XDFormProperty prop) {
        Object v = _values.get(prop);
        if (v != null)
            return v == NULL ? null : (String) v;
        if (prop._parent == null || _objectId == null || _modified.containsKey(prop))
            return null;
        XDStore.Row pointed = _conn._store.row(getCanonicalStringValue(prop._parent));
        return pointed == null ? null : pointed.get(prop._dbName);
    }

    public String getFormattedValue(XDFormProperty prop) {
        String v = getCanonicalStringValue(prop);
        return v != null && prop._type == XDDataTypeENC.BOOLEAN ? String.valueOf(v.equals("1")) : v;
    }

    public XDValue getXDValue(XDFormProperty prop) {
        return new XDValue(getCanonicalStringValue(prop));
    }

    public XDObject getPointerValue(XDFormProperty prop) {
        String id = getCanonicalStringValue(prop);
        return id == null ? null : new XDObject(_conn, id);
    }

    /** The locale of an S_LOC_CLASS row. */
    public XDObject getMetamodelXDObject() {
        return new XDLocaleInfo(_conn, _conn._store.row(_objectId));
    }

    void put(XDFormProperty prop, String value) {
        _values.put(prop, value == null ? NULL : value);
        _modified.put(prop, Boolean.TRUE);
        _vps.remove(prop);
    }

    /** Sets display text; text that is not of the column's type raises an XDEditException. */
    public void setStringValue(XDFormProperty prop, String text, XDUOM uom) throws XDException {
        put(prop, prop.canonical(text, uom, true));
    }

    public void setCanonicalStringValue(XDFormProperty prop, String text) throws XDException {
        put(prop, prop.canonical(text, null, false));
    }

    public void setCanonicalStringValue(XDFormProperty prop, String text, XDUOM uom) throws XDException {
        put(prop, prop.canonical(text, uom, false));
    }

    public void setVirtualPointerValue(XDFormProperty prop, XDVirtualPointer vp) {
        _values.remove(prop);
        _modified.put(prop, Boolean.TRUE);
        _vps.put(prop, vp);
    }

    public boolean isValueModified(XDFormProperty prop) {
        return _modified.containsKey(prop);
    }

    public XDVirtualPointer getXDVirtualPointer() {
        if (_vp == null)
            _vp = new XDVirtualPointer(this);
        return _vp;
    }

    /** True when both rows have primary keys and the same values in them. */
    public boolean comparePrimaryKeys(XDItem other) {
        String a = keySignature(), b = other.keySignature();
        return a.length() > 0 && a.equals(b);
    }

    private String keySignature() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < _form._columns.size(); i++) {
            XDFormProperty p = (XDFormProperty) _form._columns.elementAt(i);
            if (((XDFormProperty) p.getTopPointerXDProperty())._key)
                buf.append(p._dbName).append('=').append(getCanonicalStringValue(p)).append(_vps.get(p)).append(';');
        }
        return buf.toString();
    }

    public void setEditOperation(XDEditOperationENC op) {
        _op = op;
    }

    public XDEditOperationENC getEditOperation() {
        return _op;
    }

    public XDEditStatusENC getEditStatus() {
        return _status;
    }

    public XDException getEditXDException() {
        return _ex;
    }

    public XDVirtualPointer[] getCascadeEditList() {
        return _cascade;
    }

    public void setLookupXDItem(XDItem item) {
        _lookup = item;
    }

    public XDItem getLookupXDItem() {
        return _lookup;
    }

    public void setTargetXDClass(XDClass cls) {
        _target = cls;
    }

    public void setTargetXDItemForMove(XDItem item) {
        _moveTarget = item;
    }

    public XDNote[] getNotes() {
        Vector rows = _conn.rowsPointingAt("S_TXD_CLASS", "S_TXD_ENTITY_ID", _objectId);
        XDNote[] notes = new XDNote[rows.size()];
        for (int i = 0; i < notes.length; i++)
            notes[i] = new XDNote(_conn, (XDStore.Row) rows.elementAt(i));
        return notes;
    }

    public int getNumberOfNotes() {
        return getNotes().length;
    }

    /** The attachments linked to the item (S_GOL_CLASS rows). */
    public XDAttachment[] getAttachments() {
        return getAttachments(false);
    }

    /** The attachments linked to the item and, with classLevel, those linked to its class (S_GCL_CLASS rows). */
    public XDAttachment[] getAttachments(boolean classLevel) {
        Vector v = new Vector();
        Vector links = _conn.rowsPointingAt("S_GOL_CLASS", "S_GOL_OBJ_ID", _objectId);
        for (int i = 0; i < links.size(); i++)
            v.addElement(new XDAttachment(_conn, (XDStore.Row) links.elementAt(i), "S_GOL_GPH_OBJ_ID", false));
        if (classLevel) {
            links = _conn.rowsPointingAt("S_GCL_CLASS", "S_GCL_OBJ_CLS_ID", getBottomXDClass()._objectId);
            for (int i = 0; i < links.size(); i++)
                v.addElement(new XDAttachment(_conn, (XDStore.Row) links.elementAt(i), "S_GCL_GPH_OBJ_ID", true));
        }
        return (XDAttachment[]) v.toArray(new XDAttachment[0]);
    }

    public int getNumberOfAttachments() {
        return getAttachments().length;
    }

    /**
     * Saves the item with its cascade in one step. On a failure nothing of it stays: the failed
     * row gets FAILED and its exception, the item CascadeRelatedItemFailure when a related row
     * failed, the rest CANCELLED. Returns whether it succeeded.
     */
    public boolean executeEdit() throws XDException {
        XDConnection conn = (XDConnection) _conn;
        XDStore store = conn._store;
        synchronized (store) {
            Vector group = cascade();
            _cascade = new XDVirtualPointer[group.size() - 1];
            for (int i = 0, j = 0; i < group.size(); i++)
                if (group.elementAt(i) != this)
                    _cascade[j++] = ((XDItem) group.elementAt(i)).getXDVirtualPointer();
            int mark = conn._undo.size();
            for (int i = 0; i < group.size(); i++) {
                XDItem r = (XDItem) group.elementAt(i);
                if (r._op == XDEditOperationENC.NOOP)
                    continue;
                try {
                    r.apply(conn);
                } catch (XDException e) {
                    store.undo(conn._undo, mark);
                    for (int j = 0; j < group.size(); j++) {
                        XDItem s = (XDItem) group.elementAt(j);
                        s._status = XDEditStatusENC.CANCELLED;
                        s._ex = new XDException("The edit was cancelled because a row edited with it failed.");
                    }
                    r._status = XDEditStatusENC.FAILED;
                    r._ex = e;
                    if (r != this) {
                        _status = XDEditStatusENC.FAILED;
                        _ex = new XDEditException.CascadeRelatedItemFailure("A related item of '" + _form._cls._name + "' failed: " + e.getMessage());
                    }
                    return false;
                }
            }
            conn.edited();
            return true;
        }
    }

    /** The item and the rows inserted for it in related forms, each after the rows it points at. */
    private Vector cascade() {
        Vector members = new Vector();
        members.addElement(this);
        for (int i = 0; i < _form._related.size(); i++) {
            Vector rows = ((XDForm) _form._related.elementAt(i))._itemSet._rows;
            for (int j = 0; j < rows.size(); j++)
                if (((XDItem) rows.elementAt(j))._cascadeParent == this)
                    members.addElement(rows.elementAt(j));
        }
        Vector ordered = new Vector();
        while (ordered.size() < members.size()) {
            int before = ordered.size();
            for (int i = 0; i < members.size(); i++) {
                XDItem m = (XDItem) members.elementAt(i);
                boolean ready = !ordered.contains(m);
                for (Enumeration e = m._vps.elements(); e.hasMoreElements() && ready;) {
                    XDItem target = ((XDVirtualPointer) e.nextElement())._item;
                    ready = !members.contains(target) || ordered.contains(target);
                }
                if (ready)
                    ordered.addElement(m);
            }
            if (ordered.size() == before)
                throw new IllegalStateException("The rows of an edit point at one another in a circle.");
        }
        return ordered;
    }

    /** The values to store, by DB name, with pointers resolved to object ids (NULL for a cleared value). */
    private Hashtable resolved() throws XDException {
        Hashtable vals = new Hashtable();
        for (int i = 0; i < _form._props.length; i++) {
            XDFormProperty p = _form._props[i];
            XDVirtualPointer vp = (XDVirtualPointer) _vps.get(p);
            String v = getCanonicalStringValue(p);
            if (vp != null) {
                if (vp._item._objectId == null)
                    throw new XDException("The item that '" + p._label + "' points at was not saved.");
                v = vp._item._objectId;
            } else if (v == null && p.isPointer() && keysSet(p)) {
                v = pointedBy(p);
            } else if (!_modified.containsKey(p)) {
                continue;
            }
            if (v != null && p.isPointer()) {
                XDStore.Row target = _conn._store.row(v);
                if (target == null || !_conn.getXDClassByDBName(target._cls).isSubclassOf(p.pointedClass()))
                    throw new XDException("'" + v + "' is not an item of '" + p.pointedClass()._name + "' for '" + p._label + "'.");
            }
            vals.put(p._dbName, v == null ? NULL : v);
        }
        return vals;
    }

    private boolean keysSet(XDFormProperty ptr) {
        for (int i = 0; i < ptr._keys.length; i++)
            if (getCanonicalStringValue(ptr._keys[i]) != null || _vps.get(ptr._keys[i]) != null || keysSet(ptr._keys[i]))
                return true;
        return false;
    }

    /** The id of the one stored item whose keys have the values set on the pointer's nested keys. */
    private String pointedBy(XDFormProperty ptr) throws XDException {
        XDClass cls = ptr.pointedClass();
        Vector rows = _conn._store.rowsOf(cls.family());
        Vector found = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            XDStore.Row r = (XDStore.Row) rows.elementAt(i);
            boolean match = true;
            for (int k = 0; k < ptr._keys.length && match; k++) {
                XDFormProperty key = ptr._keys[k];
                String want = key.isPointer() && getCanonicalStringValue(key) == null && keysSet(key) ? pointedBy(key) : getCanonicalStringValue(key);
                match = want == null || want.equals(r.get(key._dbName));
            }
            if (match)
                found.addElement(r._id);
        }
        if (found.size() != 1)
            throw new XDException((found.isEmpty() ? "No item" : "More than one item") + " of '" + cls._name + "' has the keys given for '" + ptr._label + "'.");
        return (String) found.elementAt(0);
    }

    private void apply(XDConnection conn) throws XDException {
        XDClass cls = _form._cls;
        Hashtable vals = resolved();
        XDStore.Row row = null;
        if (_op != XDEditOperationENC.INSERT) {
            Vector rows = find(cls, vals);
            if (rows.size() > 1 || (rows.isEmpty() && _op != XDEditOperationENC.INSERTORMODIFY))
                throw new XDException((rows.isEmpty() ? "No item" : "More than one item") + " of '" + cls._name + "' has the values " + vals + ".");
            row = rows.isEmpty() ? null : (XDStore.Row) rows.elementAt(0);
        }
        if (_op == XDEditOperationENC.DELETE) {
            conn._store.write(row._id, null, conn._undo);
            _status = XDEditStatusENC.DELETED;
        } else if (row == null) {
            row = new XDStore.Row(cls._dbName, conn._store.newId());
            Vector props = cls.allProps();
            for (int i = 0; i < props.size(); i++) {
                XDProperty p = (XDProperty) props.elementAt(i);
                if (p._auto && (!_form._overrideAuto || vals.get(p._dbName) == null || vals.get(p._dbName) == NULL))
                    vals.put(p._dbName, String.valueOf(nextNumber(cls, p._dbName)));
            }
            row.put("OBJ_ID", row._id);
            row.put("CLASS_ID", cls._objectId);
            row.put("OBJ_TYPE", cls._dbName);
            row.put("S_ROT_CREATE_DATE", LocalDate.now().toString());
            row.put("S_ROT_CREATE_USR_ID", conn._user._id);
            store(conn, cls, row, vals, true);
            _status = XDEditStatusENC.INSERTED;
        } else {
            row = row.copy();
            if (_op == XDEditOperationENC.MOVE) {
                cls = _target;
                row._cls = cls._dbName;
                row.put("CLASS_ID", cls._objectId);
                row.put("OBJ_TYPE", cls._dbName);
                if (_moveTarget != null)
                    vals.putAll(_moveTarget.resolved());
            }
            store(conn, cls, row, vals, false);
            _status = XDEditStatusENC.MODIFIED;
        }
        _objectId = row._id;
        _bottom = row._cls;
        _op = XDEditOperationENC.NOOP;
    }

    /** Writes the values into the row after the checks that the form asks for. */
    private void store(XDConnection conn, XDClass cls, XDStore.Row row, Hashtable vals, boolean insert) throws XDException {
        Vector props = cls.allProps();
        for (int i = 0; i < props.size(); i++) {
            String name = ((XDProperty) props.elementAt(i))._dbName;
            if (vals.containsKey(name) && !name.equals("OBJ_ID") && !name.equals("CLASS_ID"))
                row.put(name, vals.get(name) == NULL ? null : (String) vals.get(name));
        }
        if (insert && _form._allChecking && _form._requiredChecking) {
            for (int i = 0; i < props.size(); i++) {
                XDProperty p = (XDProperty) props.elementAt(i);
                if (p._required && row.get(p._dbName) == null)
                    throw new XDException("A value is required for '" + p._label + "' of '" + cls._name + "'.");
            }
        }
        Vector keys = cls.keyProps();
        if (_form._uniqueChecking && !keys.isEmpty()) {
            Vector rows = conn._store.rowsOf(cls.family());
            for (int i = 0; i < rows.size(); i++) {
                XDStore.Row other = (XDStore.Row) rows.elementAt(i);
                boolean same = !other._id.equals(row._id);
                for (int k = 0; k < keys.size() && same; k++) {
                    String name = ((XDProperty) keys.elementAt(k))._dbName;
                    same = String.valueOf(row.get(name)).equals(String.valueOf(other.get(name)));
                }
                if (same)
                    throw new XDException("An item of '" + cls._name + "' with the same primary key values already exists.");
            }
        }
        conn._store.write(row._id, row, conn._undo);
    }

    /**
     * The stored items that this edit is meant for: the bound object, else those with the lookup
     * item's values, else those with the item's primary key values (all its values when the class
     * has no keys).
     */
    private Vector find(XDClass cls, Hashtable vals) throws XDException {
        Vector found = new Vector();
        if (_objectId != null && _lookup == null) {
            XDStore.Row row = _conn._store.row(_objectId);
            if (row != null)
                found.addElement(row);
            return found;
        }
        Hashtable crit = _lookup != null ? _lookup.resolved() : new Hashtable();
        if (_lookup == null) {
            Vector keys = cls.keyProps();
            for (int i = 0; i < keys.size(); i++) {
                String name = ((XDProperty) keys.elementAt(i))._dbName;
                if (vals.containsKey(name))
                    crit.put(name, vals.get(name));
            }
            if (keys.isEmpty())
                crit.putAll(vals);
        }
        if (crit.isEmpty())
            throw new XDException("No values are given to find the item of '" + cls._name + "' by.");
        Vector rows = _conn._store.rowsOf(cls.family());
        for (int i = 0; i < rows.size(); i++) {
            XDStore.Row r = (XDStore.Row) rows.elementAt(i);
            boolean match = true;
            for (Enumeration e = crit.keys(); e.hasMoreElements() && match;) {
                String name = (String) e.nextElement();
                Object want = crit.get(name);
                match = want == NULL ? r.get(name) == null : want.equals(r.get(name));
            }
            if (match)
                found.addElement(r);
        }
        return found;
    }

    private long nextNumber(XDClass cls, String dbName) {
        long max = 0;
        Vector rows = _conn._store.rowsOf(cls.family());
        for (int i = 0; i < rows.size(); i++) {
            try {
                max = Math.max(max, Long.parseLong(((XDStore.Row) rows.elementAt(i)).get(dbName)));
            } catch (java.lang.NumberFormatException e) {
                // no number yet
            }
        }
        return max + 1;
    }
}
