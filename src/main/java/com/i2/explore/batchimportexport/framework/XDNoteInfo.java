/*
 * Carries one note's fields as strings through getter and setter pairs, with no checks or
 * conversion.
 */
package com.i2.explore.batchimportexport.framework;

/**
 * One note of an imported item. Private and urgent are the canonical values of the note's flags.
 */
public class XDNoteInfo {

    /**
     * All fields start null. The private and urgent flags are strings too, so isPrivate and
     * isUrgent return the stored text, not a boolean.
     */
    private String _title, _noteTypeName, _text, _languageCode, _private, _urgent, _itemAsInFile;

    public String getTitle() { return _title; }
    public void setTitle(String s) { _title = s; }
    public String getNoteTypeName() { return _noteTypeName; }
    public void setNoteTypeName(String s) { _noteTypeName = s; }
    public String getText() { return _text; }
    public void setText(String s) { _text = s; }
    public String getLanguageCode() { return _languageCode; }
    public void setLanguageCode(String s) { _languageCode = s; }
    public String isPrivate() { return _private; }
    public void setPrivate(String s) { _private = s; }
    public String isUrgent() { return _urgent; }
    public void setUrgent(String s) { _urgent = s; }
    public String getItemAsInFile() { return _itemAsInFile; }
    public void setItemAsInFile(String s) { _itemAsInFile = s; }
}
