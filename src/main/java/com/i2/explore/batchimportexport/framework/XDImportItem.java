/*
 * Holds the parsed data of one imported record: plain values with units, separate query values
 * used for lookup, and nested pointer items. Each store upper-cases names on both write and read.
 * Each store also keeps the names in the order they were first set, so setting a name again in
 * another case overwrites its entry without moving or duplicating it.
 */
package com.i2.explore.batchimportexport.framework;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One imported item, as the parsers build it. Names are DB names, kept in upper case, so that a
 * name is found whatever its case in the file.
 */
public class XDImportItem implements XDImportItemIntf {

    private String _classDBName;
    /**
     * Defaults to "->" and can be changed per item, while the class separator is fixed at "@".
     */
    private String _pointerSeparator = "->";
    private String _targetClassDBName;
    private Values _values = new Values();
    private Values _queryValues = new Values();
    private Hashtable _pointers = new Hashtable();
    /**
     * Pointer names in first-set order; _pointers holds the items under the same upper-cased keys.
     */
    private Vector _pointerNames = new Vector();

    /**
     * The class DB name is stored as given, without upper-casing.
     */
    public XDImportItem(String classDBName) {
        _classDBName = classDBName;
    }

    public String getClassDBName() {
        return _classDBName;
    }

    public String getPointerSeparator() {
        return _pointerSeparator;
    }

    public void setPointerSeparator(String separator) {
        _pointerSeparator = separator;
    }

    public String getClassSeparator() {
        return "@";
    }

    /** Sets a value (null allowed) and its unit (null for the storage unit). */
    public void setStringValue(String name, String value, String uom) {
        _values.set(name, value, uom);
    }

    public String getStringValue(String name) {
        return _values.value(name);
    }

    public String getUOM(String name) {
        return _values.uom(name);
    }

    public Enumeration getPropertyNames() {
        // Enumerates the live name vector, so names set during the enumeration may show up in it.
        return _values._names.elements();
    }

    public void setQueryStringValue(String name, String value, String uom) {
        _queryValues.set(name, value, uom);
    }

    public String getQueryStringValue(String name) {
        return _queryValues.value(name);
    }

    public String getQueryUOM(String name) {
        return _queryValues.uom(name);
    }

    public Enumeration getQueryPropertyNames() {
        return _queryValues._names.elements();
    }

    public void setPointerValue(String name, XDImportItemIntf item) {
        // A null name throws from toUpperCase.
        name = name.toUpperCase();
        if (!_pointers.containsKey(name))
            _pointerNames.addElement(name);
        _pointers.put(name, item);
    }

    public XDImportItemIntf getPointerValue(String name) {
        return (XDImportItemIntf) _pointers.get(name.toUpperCase());
    }

    public Enumeration getPointerNames() {
        return _pointerNames.elements();
    }

    public String getTargetClassDBName() {
        return _targetClassDBName;
    }

    public void setTargetClassDBName(String classDBName) {
        _targetClassDBName = classDBName;
    }

    /** Values and units by name, in the order in which the names were first set. */
    private static class Values {
        Vector _names = new Vector();
        Hashtable _entries = new Hashtable();

        /**
         * For example, set("Qty", "5", "kg") followed by set("QTY", "7", null) leaves one name
         * "QTY" with the entry {"7", null}.
         */
        void set(String name, String value, String uom) {
            name = name.toUpperCase();
            if (!_entries.containsKey(name))
                _names.addElement(name);
            _entries.put(name, new String[] { value, uom });
        }

        String value(String name) {
            String[] e = (String[]) _entries.get(name.toUpperCase());
            // Returns null both for an unknown name and for a value that was set to null.
            return e == null ? null : e[0];
        }

        String uom(String name) {
            String[] e = (String[]) _entries.get(name.toUpperCase());
            return e == null ? null : e[1];
        }
    }
}
