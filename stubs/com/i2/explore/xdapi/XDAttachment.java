/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * A document attached to an item or to its class: a view of its S_GPH_CLASS row and of the link
 * row (S_GOL_CLASS or S_GCL_CLASS). Its file is kept in the store.
 */
public class XDAttachment {

    private XDBaseConnection _conn;
    private XDStore.Row _link;
    private XDStore.Row _gph;
    private boolean _toClass;

    XDAttachment(XDBaseConnection conn, XDStore.Row link, String gphPtr, boolean toClass) {
        _conn = conn;
        _link = link;
        _gph = conn._store.row(link.get(gphPtr));
        _toClass = toClass;
    }

    public String getObjectID() {
        return _gph._id;
    }

    public String getLabel() {
        return _gph.get("S_GPH_TITLE");
    }

    public String getFileType() {
        return _gph.get("S_GPH_TYPE");
    }

    public String getRevision() {
        return _gph.get("S_GPH_CHAR_VERSION");
    }

    public String getSubdirectory() {
        return _gph.get("S_GPH_FILE_SUBDIR");
    }

    public String getFileName() {
        return _gph.get("S_GPH_FILE_NAME");
    }

    public boolean isAttachedToClass() {
        return _toClass;
    }

    public XDNamedObject getGraphicsCommand() {
        return XDNamedObject.of(_conn, _gph.get("S_GPH_CMD_ID"), "S_CMD_NAME");
    }

    public XDNamedObject getHostName() {
        return XDNamedObject.of(_conn, _gph.get("S_GPH_FILE_HOST_ALS_PTR"), "S_ALS_NAME");
    }

    public XDNamedObject getBasePath() {
        return XDNamedObject.of(_conn, _gph.get("S_GPH_FILE_BASEPATH_ALS_PTR"), "S_ALS_NAME");
    }

    public XDNamedObject getViewerCommand() {
        return XDNamedObject.of(_conn, _gph.get("S_GPH_UNIX_COM_ALS_PTR"), "S_ALS_NAME");
    }

    /** The S_UGG_CLASS row that states a group's preference for this attachment, or null. */
    private XDStore.Row preference() {
        Vector v = _conn.rowsPointingAt("S_UGG_CLASS", _toClass ? "S_UGG_GCL_ID" : "S_UGG_GOL_ID", _link._id);
        return v.isEmpty() ? null : (XDStore.Row) v.elementAt(0);
    }

    public int getPreferenceLevel() {
        XDStore.Row p = preference();
        return p == null || p.get("S_UGG_PREFERREDNESS") == null ? 0 : Integer.parseInt(p.get("S_UGG_PREFERREDNESS"));
    }

    public XDNamedObject getPreferredByXDGroup() {
        XDStore.Row p = preference();
        return p == null ? null : XDNamedObject.of(_conn, p.get("S_UGG_PMG_ID"), "S_PMG_NAME");
    }

    public XDAttachmentStatusENC getStatus() {
        Object s = _conn._store._statuses.get(_gph._id);
        return s == null ? XDAttachmentStatusENC.NONE : (XDAttachmentStatusENC) s;
    }

    public void checkIn() {
        _conn._store._statuses.put(_gph._id, XDAttachmentStatusENC.CHECKEDIN);
    }

    public void checkOut() {
        _conn._store._statuses.put(_gph._id, XDAttachmentStatusENC.CHECKEDOUT);
    }

    /** Copies the file into the store. */
    public void putImageFile(File file) throws XDException {
        try {
            _conn._store._blobs.put(_gph._id, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new XDException(e);
        }
    }

    /** Copies the stored file out. */
    public void getImageFile(File file) throws XDException {
        byte[] bytes = (byte[]) _conn._store._blobs.get(_gph._id);
        if (bytes == null)
            throw new XDException("No file is stored for the attachment '" + getLabel() + "'.");
        try {
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new XDException(e);
        }
    }
}
