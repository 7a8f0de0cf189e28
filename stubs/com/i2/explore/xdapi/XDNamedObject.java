/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A named row that an attachment or note refers to: an alias, a graphics command, a user group or
 * a note type.
 */
public class XDNamedObject {

    private String _name;

    XDNamedObject(String name) {
        _name = name;
    }

    /** The named object of the row that a pointer value names, or null. */
    static XDNamedObject of(XDBaseConnection conn, String id, String nameProp) {
        XDStore.Row row = conn._store.row(id);
        return row == null ? null : new XDNamedObject(row.get(nameProp));
    }

    public String getName() {
        return _name;
    }

    public String getLabel() {
        return _name;
    }
}
