/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The in-memory store of one database label, shared by every connection of the process. At its
 * first connection it loads the model and the items of the data file that the configuration's
 * server URL names. Lines of the data file:
 * <pre>
 * class DBNAME "Label" [parent PARENT] [folder]
 * prop DBNAME "Label" TYPE[:POINTED_CLASS] [key] [system] [hidden] [required] [auto] [uom=NAME:FACTOR,...] [default=VALUE]
 * item ID CLASS NAME=VALUE ...
 * </pre>
 * TYPE is STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIMESTAMP or POINTER; prop lines belong to the
 * class above them, the first class is the root, and '#' starts a comment.
 */
class XDStore {

    private static final Hashtable _stores = new Hashtable();

    /** The model lines, replayed by each connection to build its own classes. */
    final Vector _model = new Vector();
    /** Object id to Row. */
    final Hashtable _rows = new Hashtable();
    /** Attachment object id to its file's bytes, and to its XDAttachmentStatusENC. */
    final Hashtable _blobs = new Hashtable();
    final Hashtable _statuses = new Hashtable();
    private long _nextId = 1;

    static class Row {
        String _cls;
        String _id;
        Hashtable _values = new Hashtable();

        Row(String cls, String id) {
            _cls = cls;
            _id = id;
        }

        String get(String dbName) {
            return (String) _values.get(dbName);
        }

        void put(String dbName, String value) {
            if (value == null)
                _values.remove(dbName);
            else
                _values.put(dbName, value);
        }

        Row copy() {
            Row r = new Row(_cls, _id);
            r._values.putAll(_values);
            return r;
        }
    }

    static synchronized XDStore open(String dbLabel, String dataFile) throws XDException {
        XDStore store = (XDStore) _stores.get(String.valueOf(dbLabel));
        if (store == null) {
            if (dataFile == null)
                throw new XDException("No data file is named for the database '" + dbLabel + "': set the server URL.");
            store = new XDStore();
            store.load(new File(dataFile));
            _stores.put(String.valueOf(dbLabel), store);
        }
        return store;
    }

    private void load(File file) throws XDException {
        int lineNo = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                Vector t = tokens(line);
                if (t.isEmpty())
                    continue;
                String kind = (String) t.elementAt(0);
                if (kind.equals("class") || kind.equals("prop")) {
                    _model.addElement(t);
                } else if (kind.equals("item")) {
                    Row r = new Row(((String) t.elementAt(2)).toUpperCase(), (String) t.elementAt(1));
                    for (int i = 3; i < t.size(); i++) {
                        String pair = (String) t.elementAt(i);
                        int eq = pair.indexOf('=');
                        r.put(pair.substring(0, eq).toUpperCase(), pair.substring(eq + 1));
                    }
                    _rows.put(r._id, r);
                    try {
                        _nextId = Math.max(_nextId, Long.parseLong(r._id) + 1);
                    } catch (NumberFormatException e) {
                        // ids that are not numbers are kept as they are
                    }
                } else {
                    throw new XDException(file + ":" + lineNo + ": unknown line '" + kind + "'");
                }
            }
            deriveModelRows();
        } catch (IOException e) {
            throw new XDException(e);
        } catch (RuntimeException e) {
            throw new XDException(file + ":" + lineNo + ": " + e);
        }
    }

    /**
     * Writes the model into its tables: a row of S_CLS_TABLE per class (its id is the class's
     * object id), of S_CLL_TABLE per parent and child, of S_CLP_TABLE per property.
     */
    private void deriveModelRows() {
        Hashtable ids = new Hashtable();
        String cls = null;
        int n = 0;
        for (int i = 0; i < _model.size(); i++) {
            Vector t = (Vector) _model.elementAt(i);
            String name = ((String) t.elementAt(1)).toUpperCase();
            Row r;
            if (t.elementAt(0).equals("class")) {
                cls = "C" + (++n);
                ids.put(name, cls);
                r = new Row("S_CLS_TABLE", cls);
                r.put("S_CLS_LABEL", (String) t.elementAt(2));
                r.put("S_CLS_TYPE", t.contains("folder") ? "F" : "C");
                int p = t.indexOf("parent");
                if (p != -1) {
                    Row link = new Row("S_CLL_TABLE", "L" + n);
                    link.put("S_CLL_CLS_ID_PARENT", (String) ids.get(((String) t.elementAt(p + 1)).toUpperCase()));
                    link.put("S_CLL_CLS_ID_CHILD", cls);
                    _rows.put(link._id, link);
                }
            } else {
                r = new Row("S_CLP_TABLE", "P" + i);
                r.put("S_CLP_CLS_ID", cls);
                r.put("S_CLP_NAME", name);
                r.put("S_CLP_LABEL", (String) t.elementAt(2));
            }
            _rows.put(r._id, r);
        }
    }

    /**
     * Splits a line at blanks; double quotes group text (a backslash escapes the next character)
     * and are removed.
     */
    static Vector tokens(String line) {
        Vector v = new Vector();
        StringBuffer cur = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (!quoted && c == '#' && cur == null)
                break;
            if (!quoted && Character.isWhitespace(c)) {
                if (cur != null)
                    v.addElement(cur.toString());
                cur = null;
                continue;
            }
            if (cur == null)
                cur = new StringBuffer();
            if (c == '"')
                quoted = !quoted;
            else if (c == '\\' && quoted && i + 1 < line.length())
                cur.append(line.charAt(++i));
            else
                cur.append(c);
        }
        if (cur != null)
            v.addElement(cur.toString());
        return v;
    }

    synchronized String newId() {
        return String.valueOf(_nextId++);
    }

    synchronized Row row(String id) {
        return id == null ? null : (Row) _rows.get(id);
    }

    /** The rows whose class is one of the given DB names, in the order of their ids. */
    synchronized Vector rowsOf(Hashtable classNames) {
        Vector v = new Vector();
        for (Enumeration e = _rows.elements(); e.hasMoreElements();) {
            Row r = (Row) e.nextElement();
            if (classNames.containsKey(r._cls))
                v.addElement(r);
        }
        v.sort((a, b) -> compareIds(((Row) a)._id, ((Row) b)._id));
        return v;
    }

    private static int compareIds(String a, String b) {
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }

    /** Puts a row in place of the one with its id (or removes the id for null), logging the old one. */
    synchronized void write(String id, Row row, Vector undo) {
        Row old = (Row) _rows.get(id);
        undo.addElement(new Object[] { id, old });
        if (row == null)
            _rows.remove(id);
        else
            _rows.put(id, row);
    }

    /** Undoes the log back to the given size. */
    synchronized void undo(Vector undo, int mark) {
        while (undo.size() > mark) {
            Object[] entry = (Object[]) undo.remove(undo.size() - 1);
            if (entry[1] == null)
                _rows.remove(entry[0]);
            else
                _rows.put(entry[0], entry[1]);
        }
    }

    /**
     * True when the value meets the criterion: alternatives separated by '|', each a series of
     * terms joined by '&', a term being "quoted text", a bare word or '@' (no value), with an
     * optional leading '!' that negates it. Numbers compare by value, other text ignoring case.
     */
    static boolean matches(String criterion, String value) {
        Vector alternatives = split(criterion, '|');
        for (int i = 0; i < alternatives.size(); i++) {
            Vector terms = split((String) alternatives.elementAt(i), '&');
            boolean all = true;
            for (int j = 0; j < terms.size() && all; j++)
                all = term(((String) terms.elementAt(j)).trim(), value);
            if (all)
                return true;
        }
        return false;
    }

    private static boolean term(String t, String value) {
        if (t.startsWith("!"))
            return !term(t.substring(1).trim(), value);
        if (t.equals("@"))
            return value == null || value.length() == 0;
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            StringBuffer lit = new StringBuffer();
            for (int i = 1; i < t.length() - 1; i++) {
                char c = t.charAt(i);
                lit.append(c == '\\' && i + 1 < t.length() - 1 ? t.charAt(++i) : c);
            }
            t = lit.toString();
        }
        if (value == null)
            return false;
        try {
            return new java.math.BigDecimal(value).compareTo(new java.math.BigDecimal(t)) == 0;
        } catch (java.lang.NumberFormatException e) {
            return value.equalsIgnoreCase(t);
        }
    }

    /** Splits at the separator where it stands outside quotes. */
    private static Vector split(String s, char sep) {
        Vector v = new Vector();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && quoted)
                i++;
            else if (c == '"')
                quoted = !quoted;
            else if (c == sep && !quoted) {
                v.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        v.addElement(s.substring(start));
        return v;
    }
}
