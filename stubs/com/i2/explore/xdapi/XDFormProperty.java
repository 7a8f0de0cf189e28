/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Arrays;
import java.util.Vector;

/**
 * A column of a form. A pointer column holds, as nested columns, the primary keys of the class it
 * points at (recursively, as deep as the form's options allow). A column also holds the
 * criterion of the form's next query.
 */
public class XDFormProperty extends XDProperty {

    XDForm _form;
    XDFormProperty _parent;
    XDFormProperty[] _keys;
    String _criterion;

    XDFormProperty(XDForm form, XDProperty def, XDFormProperty parent, int level, Vector columns) {
        super(def);
        _form = form;
        _parent = parent;
        columns.addElement(this);
        Vector keys = new Vector();
        XDClass pointed = pointedClass();
        if (pointed != null && level < form._options._nestedPKLimit) {
            Vector defs = pointed.keyProps();
            for (int i = 0; i < defs.size(); i++)
                keys.addElement(new XDFormProperty(form, (XDProperty) defs.elementAt(i), this, level + 1, columns));
        }
        _keys = (XDFormProperty[]) keys.toArray(new XDFormProperty[0]);
    }

    public XDForm getXDForm() {
        return _form;
    }

    public XDBaseConnection getConnection() {
        return _form._cls._conn;
    }

    public XDDataTypeENC getDisplayType() {
        return _type;
    }

    public XDClass getOwningXDClass() {
        return _owner;
    }

    public XDClass getPointedAtXDClass() {
        return pointedClass();
    }

    public XDProperty[] getPointedPrimaryKeys() {
        return Arrays.copyOf(_keys, _keys.length, XDProperty[].class);
    }

    public XDProperty getPointedPrimaryKeyByDBName(String dbName) {
        for (int i = 0; i < _keys.length; i++)
            if (_keys[i]._dbName.equalsIgnoreCase(dbName))
                return _keys[i];
        return null;
    }

    public XDProperty getTopPointerXDProperty() {
        XDFormProperty p = this;
        while (p._parent != null)
            p = p._parent;
        return p;
    }

    public XDProperty[] getSubordinateXDProperties() {
        return new XDProperty[0];
    }

    /** Non-null for a column whose values the server numbers itself. */
    public Object getAutoSequence() {
        return _auto ? this : null;
    }

    public String getDefaultStringValue() {
        return _default;
    }

    public String getDefaultCanonicalStringValue() {
        return _default;
    }

    public XDUOM[] getXDUOMs() {
        return _uoms;
    }

    public XDUOM getStorageXDUOM() {
        return _uoms.length > 0 ? _uoms[0] : null;
    }

    public boolean isPointer() {
        return _type == XDDataTypeENC.POINTER;
    }

    public boolean isPrimaryKey() {
        return _key;
    }

    public boolean isSystem() {
        return _system;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public boolean isHiddenFromDisplay() {
        return _hidden;
    }

    public boolean isComposite() {
        return false;
    }

    public boolean isPointedPrimaryKey() {
        return _parent != null;
    }

    public boolean isUnderPointer() {
        return _parent != null;
    }

    public void setRetrieveAllSubordinates(boolean flag) {
    }

    /** The criterion of this column. */
    public String getStringValue() {
        return _criterion;
    }

    public void setStringValue(String criterion) throws XDException {
        _criterion = criterion;
    }

    public void setStringValue(String criterion, XDUOM uom) throws XDException {
        _criterion = criterion;
    }

    public void setCanonicalStringValue(String criterion) throws XDException {
        _criterion = criterion;
    }

    public void setCanonicalStringValue(String criterion, XDUOM uom) throws XDException {
        _criterion = criterion;
    }

    /** Restricts the query to items that point at the object. */
    public void setPointerValue(XDObject obj) {
        _criterion = "\"" + obj.getObjectID() + "\"";
    }
}
