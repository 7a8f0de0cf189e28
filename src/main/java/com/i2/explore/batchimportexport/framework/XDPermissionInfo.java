package com.i2.explore.batchimportexport.framework;

/**
 * One permission of an imported item: a GRANT or REVOKE for a user or for a group.
 */
public class XDPermissionInfo {

    /**
     * The operation holds GRANT or REVOKE as text; no field is checked when it is set.
     */
    private String _operation, _user, _group, _itemAsInFile;

    public String getOperation() { return _operation; }
    public void setOperation(String s) { _operation = s; }
    public String getUser() { return _user; }
    public void setUser(String s) { _user = s; }
    public String getGroup() { return _group; }
    public void setGroup(String s) { _group = s; }
    public String getItemAsInFile() { return _itemAsInFile; }
    public void setItemAsInFile(String s) { _itemAsInFile = s; }
}
