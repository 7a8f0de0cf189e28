/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.util.Vector;

/**
 * A signed-in session on a store, with its own transaction: an undo log of the rows it wrote,
 * emptied by commit (after each edit in AUTO mode) and replayed by rollback.
 */
public class XDConnection extends XDBaseConnection {

    private static int _count = 0;

    String _id;
    XDStore.Row _user;
    Vector _undo = new Vector();
    XDCommitModeENC _commitMode = XDCommitModeENC.AUTO;
    boolean _connected = true;

    /** Signs in the user, who must be a row of S_USR_CLASS; no password is looked at. */
    XDConnection(XDConfigEntry cfg, String userName) throws XDException {
        super(XDStore.open(cfg._dbLabel, cfg._serverUrl));
        Vector users = rowsPointingAt("S_USR_CLASS", null, null);
        for (int i = 0; i < users.size() && _user == null; i++)
            if (((XDStore.Row) users.elementAt(i)).get("S_USR_NAME").equalsIgnoreCase(String.valueOf(userName)))
                _user = (XDStore.Row) users.elementAt(i);
        if (_user == null)
            throw new XDException("Login failed: '" + userName + "' is not a user of '" + cfg._dbLabel + "'.");
        synchronized (XDConnection.class) {
            _id = "XDConnection" + (++_count);
        }
    }

    public String getConnectionID() {
        return _id;
    }

    public boolean isConnected() {
        return _connected;
    }

    public void close() {
        _connected = false;
    }

    public void setCommitMode(XDCommitModeENC mode) {
        _commitMode = mode;
    }

    public void commit() {
        _undo.clear();
    }

    public void rollback() {
        _store.undo(_undo, 0);
    }

    /** Ends an edit: in AUTO mode its changes are committed at once. */
    void edited() {
        if (_commitMode == XDCommitModeENC.AUTO)
            commit();
    }

    public void enableCustomFunctions() {
    }

    public void disableCustomFunctions() {
    }

    public XDUser getXDUser() {
        return new XDUser("1".equals(_user.get("S_USR_SUPER_USER")));
    }

    public void setXDLocaleInfo(XDLocaleInfo info) {
        _locale = info;
    }

    public XDForm createXDFormFromXDCacheableForm(XDCacheableForm form) {
        return form._cls.getDetailEditXDForm(form._options);
    }

    /**
     * Edits the items one by one; under ABORT the items after the first failure are cancelled.
     */
    public void executeEdit(XDForm form, Vector items) throws XDException {
        boolean abort = false;
        for (int i = 0; i < items.size(); i++) {
            XDItem item = (XDItem) items.elementAt(i);
            if (abort && item._op != XDEditOperationENC.NOOP) {
                item._status = XDEditStatusENC.CANCELLED;
                item._ex = new XDException("The edit was cancelled after an earlier item failed.");
            } else if (!abort && !item.executeEdit() && form._failureMode == XDEditFailureModeENC.ABORT) {
                abort = true;
            }
        }
    }

    public XDServerCache getXDServerCache() {
        return new XDServerCache();
    }

    public void invalidateServerCache() {
    }

    public void invalidateMetamodelCache() {
    }
}
