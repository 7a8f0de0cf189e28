package com.i2.explore.batchimportexport.framework;

import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;

import java.util.Vector;

/**
 * One import record: an item with its operation, notes, attachments and permissions, and, after
 * the edit, its status and error.
 */
public class XDImportInfo {

    private XDImportCursor _cursor;
    private XDImportItem _item;
    private XDOperationENC _operation;
    private String _itemAsInFile;
    private XDEditStatusENC _status;
    private XDException _exception;
    /**
     * The three lists start empty, and their setters turn null into a new empty Vector, so their
     * getters never return null.
     */
    private Vector _notes = new Vector();
    private Vector _attachments = new Vector();
    private Vector _permissions = new Vector();

    /**
     * The arguments are stored as given, without null checks. The status and the exception stay
     * null until an edit sets them.
     */
    public XDImportInfo(XDImportCursor cursor, XDImportItem item, XDOperationENC operation, String itemAsInFile) {
        _cursor = cursor;
        _item = item;
        _operation = operation;
        _itemAsInFile = itemAsInFile;
    }

    public XDImportCursor getCursor() {
        return _cursor;
    }

    public XDImportItem getEditItem() {
        return _item;
    }

    /** The operation of the record; null leaves the item's default. */
    public XDOperationENC getOperation() {
        return _operation;
    }

    /** The text of the record as it stands in the file. */
    public String getItemAsInFile() {
        return _itemAsInFile;
    }

    /** Null until the item was edited. */
    public XDEditStatusENC getEditStatus() {
        return _status;
    }

    public void setEditStatus(XDEditStatusENC status) {
        _status = status;
    }

    public XDException getEditXDException() {
        return _exception;
    }

    public void setEditXDException(XDException e) {
        _exception = e;
    }

    public Vector getXDNoteInfos() {
        return _notes;
    }

    public void setXDNoteInfos(Vector notes) {
        // The Vector that is passed in is kept, not copied, so later changes made by the caller
        // show through.
        _notes = notes == null ? new Vector() : notes;
    }

    public Vector getXDAttachmentInfos() {
        return _attachments;
    }

    public void setXDAttachmentInfos(Vector attachments) {
        _attachments = attachments == null ? new Vector() : attachments;
    }

    public Vector getXDPermissionInfos() {
        return _permissions;
    }

    public void setXDPermissionInfos(Vector permissions) {
        _permissions = permissions == null ? new Vector() : permissions;
    }
}
