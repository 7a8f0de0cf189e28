/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * An object of the store, known by its object id.
 */
public class XDObject {

    XDBaseConnection _conn;
    String _objectId;

    XDObject(XDBaseConnection conn, String objectId) {
        _conn = conn;
        _objectId = objectId;
    }

    public String getObjectID() {
        return _objectId;
    }

    /** The most specific class of the object. */
    public XDClass getBottomXDClass() throws XDException {
        XDStore.Row row = _conn._store.row(_objectId);
        if (row == null)
            throw new XDException("No item has the object id '" + _objectId + "'.");
        return _conn.getXDClassByDBName(row._cls);
    }
}
