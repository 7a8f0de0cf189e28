/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class of the model. Classes form a tree under the root class; only bottom classes hold items
 * of their own, and folders none.
 */
public class XDClass {

    XDBaseConnection _conn;
    String _dbName;
    String _name;
    String _objectId;
    boolean _folder;
    XDClass _parent;
    Vector _children = new Vector();
    Vector _props = new Vector();

    XDClass(XDBaseConnection conn, String dbName, String name, String objectId, boolean folder) {
        _conn = conn;
        _dbName = dbName;
        _name = name;
        _objectId = objectId;
        _folder = folder;
    }

    /** The properties of the class, inherited ones first. */
    Vector allProps() {
        Vector v = _parent == null ? new Vector() : _parent.allProps();
        v.addAll(_props);
        return v;
    }

    Vector keyProps() {
        Vector v = new Vector();
        Vector all = allProps();
        for (int i = 0; i < all.size(); i++)
            if (((XDProperty) all.elementAt(i))._key)
                v.addElement(all.elementAt(i));
        return v;
    }

    /** The DB names of this class and all of its subclasses. */
    Hashtable family() {
        Hashtable h = new Hashtable();
        h.put(_dbName, this);
        for (int i = 0; i < _children.size(); i++)
            h.putAll(((XDClass) _children.elementAt(i)).family());
        return h;
    }

    public int getChildCount() {
        return _children.size();
    }

    public XDClass[] getChildren() {
        return (XDClass[]) _children.toArray(new XDClass[0]);
    }

    public String getDBName() {
        return _dbName;
    }

    public String getName() {
        return _name;
    }

    public String getLabel() {
        return _name;
    }

    public String getObjectID() {
        return _objectId;
    }

    public XDClassTypeENC getType() {
        return _folder ? XDClassTypeENC.FOLDER : XDClassTypeENC.CLASS;
    }

    public XDClassUsageENC getUsage() {
        return XDClassUsageENC.NORMAL;
    }

    public boolean isBottomClass() {
        return _children.isEmpty() && !_folder;
    }

    public boolean isSubclassOf(XDClass cls) {
        for (XDClass c = this; c != null; c = c._parent)
            if (c == cls)
                return true;
        return false;
    }

    public XDForm getDetailEditXDForm(XDFormOptions options) {
        return new XDForm(this, options);
    }

    public XDForm getDefaultXDForm() {
        return new XDForm(this, new XDFormOptions());
    }

    public XDRelationPath getInitialXDRelationPath() {
        return new XDRelationPath(new XDRelationNode[] { new XDRelationNode(this, null, null) });
    }

    /** The attachments linked to the class itself (S_GCL_CLASS rows). */
    public int getNumberOfClassLevelAttachments() {
        return _conn.rowsPointingAt("S_GCL_CLASS", "S_GCL_OBJ_CLS_ID", _objectId).size();
    }

    public String toString() {
        return _name + " (" + _dbName + ")";
    }
}
