/*
 * Holds the details of one attached document while an import runs. Every field is a String with a
 * plain getter and setter, and no setter converts or checks its value. An unset field stays null,
 * except the attach-to-class flag, which starts as "false". Any parsing or comparing of these
 * values, such as matching CICO codes or reading page numbers, is done by whatever code reads the
 * holder.
 */
package com.i2.explore.batchimportexport.framework;

/**
 * One document attached to an imported item. AttachToClassStatus "true" attaches it to the class,
 * anything else to the item; the CICO status (CI, CO, CP, FZ, UC or NONE) says what is done with
 * the local file after the import.
 */
public class XDAttachmentInfo {

    /**
     * The title, type and file-name fields are independent, and none is built from another. The
     * host, base path and sub directory live in separate fields, so a setter never joins them into
     * a full path.
     */
    private String _title, _type, _version, _subDir, _fileName, _localFileName, _commandName, _preferenceLevel;
    /**
     * _attachToClassStatus starts as "false", so a new instance attaches to the item by the rule
     * in the class comment. Only the exact string "true" switches it to the class.
     */
    private String _preferredGroup, _itemAsInFile, _attachToClassStatus = "false", _cicoStatus, _fileHost;
    /**
     * The CD-ROM book, page and number values are kept as text, so a non-numeric page passes
     * through unchecked.
     */
    private String _fileBasePath, _viewCommand, _cdromBookNumber, _cdromStartPage, _cdromEndPage, _cdromNumber;

    public String getTitle() { return _title; }
    public void setTitle(String s) { _title = s; }
    public String getType() { return _type; }
    public void setType(String s) { _type = s; }
    public String getVersion() { return _version; }
    public void setVersion(String s) { _version = s; }
    public String getSubDir() { return _subDir; }
    public void setSubDir(String s) { _subDir = s; }
    public String getFileName() { return _fileName; }
    public void setFileName(String s) { _fileName = s; }
    public String getLocalFileName() { return _localFileName; }
    public void setLocalFileName(String s) { _localFileName = s; }
    public String getCommandName() { return _commandName; }
    public void setCommandName(String s) { _commandName = s; }
    public String getPreferenceLevel() { return _preferenceLevel; }
    public void setPreferenceLevel(String s) { _preferenceLevel = s; }
    public String getPreferredGroup() { return _preferredGroup; }
    public void setPreferredGroup(String s) { _preferredGroup = s; }
    public String getItemAsInFile() { return _itemAsInFile; }
    public void setItemAsInFile(String s) { _itemAsInFile = s; }
    public String getAttachToClassStatus() { return _attachToClassStatus; }
    /**
     * Any string is accepted here, including null or "TRUE". By the class comment's rule, anything
     * other than "true" attaches the document to the item.
     */
    public void setAttachToClassStatus(String s) { _attachToClassStatus = s; }
    public String getCICOStatus() { return _cicoStatus; }
    /**
     * No default is set, so the status stays null until this is called. The codes listed in the
     * class comment are not enforced here.
     */
    public void setCICOStatus(String s) { _cicoStatus = s; }
    public String getFileHost() { return _fileHost; }
    public void setFileHost(String s) { _fileHost = s; }
    public String getFileBasePath() { return _fileBasePath; }
    public void setFileBasePath(String s) { _fileBasePath = s; }
    public String getViewCommand() { return _viewCommand; }
    public void setViewCommand(String s) { _viewCommand = s; }
    public String getCDROMBookNumber() { return _cdromBookNumber; }
    public void setCDROMBookNumber(String s) { _cdromBookNumber = s; }
    public String getCDROMStartPage() { return _cdromStartPage; }
    public void setCDROMStartPage(String s) { _cdromStartPage = s; }
    public String getCDROMEndPage() { return _cdromEndPage; }
    public void setCDROMEndPage(String s) { _cdromEndPage = s; }
    public String getCDROMNumber() { return _cdromNumber; }
    public void setCDROMNumber(String s) { _cdromNumber = s; }
}
