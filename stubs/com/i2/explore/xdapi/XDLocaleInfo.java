/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * A locale (an S_LOC_CLASS row): its locale group's code and its words for true and false.
 */
public class XDLocaleInfo extends XDObject {

    private String _code;

    XDLocaleInfo(XDBaseConnection conn, XDStore.Row row) {
        super(conn, row == null ? null : row._id);
        XDStore.Row group = row == null ? null : conn._store.row(row.get("S_LOC_LOCALE_GROUP_ID"));
        _code = group == null ? null : group.get("S_LGR_LOCALE_CODE");
    }

    public XDLocaleGroup getXDLocaleGroup() {
        return _code == null ? null : new XDLocaleGroup(_code);
    }

    public String getTrueWord() {
        return "true";
    }

    public String getFalseWord() {
        return "false";
    }
}
