/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A text note of an item: a view of its S_TXD_CLASS row.
 */
public class XDNote {

    private XDBaseConnection _conn;
    private XDStore.Row _row;

    XDNote(XDBaseConnection conn, XDStore.Row row) {
        _conn = conn;
        _row = row;
    }

    public XDBaseConnection getConnection() {
        return _conn;
    }

    public String getObjectID() {
        return _row._id;
    }

    public String getLabel() {
        return _row.get("S_TXD_NAME");
    }

    public String getText() {
        return _row.get("S_TXD_TEXT");
    }

    public String getLanguageCode() {
        return _row.get("S_TXD_LANGUAGE_CODE");
    }

    public boolean isPrivate() {
        return "1".equals(_row.get("S_TXD_IS_PRIVATE"));
    }

    public boolean isUrgent() {
        return "1".equals(_row.get("S_TXD_IS_URGENT_TEXT"));
    }

    public XDNamedObject getXDNoteType() {
        return XDNamedObject.of(_conn, _row.get("S_TXD_ITY_ID"), "S_ITY_NAME");
    }
}
