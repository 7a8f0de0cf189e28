/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Hashtable;
import java.util.Vector;

/**
 * What the export side needs of a connection: the model and its lookups. Each connection builds
 * its own classes from the store's model lines.
 */
public class XDBaseConnection {

    XDStore _store;
    final Hashtable _classes = new Hashtable();
    final Vector _classList = new Vector();
    XDLocaleInfo _locale;

    XDBaseConnection(XDStore store) throws XDException {
        _store = store;
        XDClass cur = null;
        for (int i = 0; i < store._model.size(); i++) {
            Vector t = (Vector) store._model.elementAt(i);
            if (t.elementAt(0).equals("class")) {
                String dbName = ((String) t.elementAt(1)).toUpperCase();
                cur = new XDClass(this, dbName, (String) t.elementAt(2), "C" + (_classList.size() + 1), t.contains("folder"));
                int p = t.indexOf("parent");
                if (p != -1) {
                    cur._parent = getXDClassByDBName((String) t.elementAt(p + 1));
                    if (cur._parent == null)
                        throw new XDException("Unknown parent class " + t.elementAt(p + 1) + " of " + dbName);
                    cur._parent._children.addElement(cur);
                }
                _classes.put(dbName, cur);
                _classList.addElement(cur);
            } else {
                cur._props.addElement(new XDProperty(cur, t));
            }
        }
        Vector loc = rowsPointingAt("S_LOC_CLASS", null, null);
        _locale = new XDLocaleInfo(this, loc.isEmpty() ? null : (XDStore.Row) loc.elementAt(0));
    }

    /** The rows of a class (and its subclasses) whose pointer holds the id; all rows for a null pointer. */
    Vector rowsPointingAt(String clsDBName, String ptr, String id) {
        Vector v = new Vector();
        XDClass cls = getXDClassByDBName(clsDBName);
        if (cls == null)
            return v;
        Vector rows = _store.rowsOf(cls.family());
        for (int i = 0; i < rows.size(); i++) {
            XDStore.Row r = (XDStore.Row) rows.elementAt(i);
            if (ptr == null || (id != null && id.equals(r.get(ptr))))
                v.addElement(r);
        }
        return v;
    }

    public XDDBVendorENC getDBVendor() {
        return XDDBVendorENC.ORACLE;
    }

    public XDClass getRootXDClass() {
        return (XDClass) _classList.elementAt(0);
    }

    public XDFormOptions getXDFormOptions() {
        return new XDFormOptions();
    }

    public XDLocaleInfo getXDLocaleInfo() {
        return _locale;
    }

    /** The class of a DB name, ignoring case; null when there is none. */
    public XDClass getXDClassByDBName(String dbName) {
        return dbName == null ? null : (XDClass) _classes.get(dbName.toUpperCase());
    }

    /** The class of a label, ignoring case; null when there is none. */
    public XDClass getXDClassByName(String label) {
        for (int i = 0; i < _classList.size(); i++) {
            XDClass c = (XDClass) _classList.elementAt(i);
            if (c._name.equalsIgnoreCase(label))
                return c;
        }
        return null;
    }
}
