package com.i2.explore.batchimportexport.util;

import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;

/**
 * String helpers shared by the import and export formats.
 */
public class StringUtils {

    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Escapes the characters that are special in XML text and attributes.
     */
    public static String normalizeToXML(String s) {
        if (s == null)
            return null;
        // The length is only the starting capacity; the buffer grows as entities are added.
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                // Escaping both kinds of quote lets the result sit inside single-quoted or
                // double-quoted attributes.
                case '\'': buf.append("&apos;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Splits a comma-separated list of names into trimmed names; null for null.
     */
    public static Vector parseStringToElement(String s) {
        if (s == null)
            return null;
        Vector names = new Vector();
        // StringTokenizer skips empty tokens, and names that are empty after trimming are dropped.
        // For example, " a, ,b,," gives [a, b], and "" gives an empty Vector rather than null.
        for (StringTokenizer st = new StringTokenizer(s, ","); st.hasMoreTokens();) {
            String name = st.nextToken().trim();
            if (name.length() > 0)
                names.addElement(name);
        }
        return names;
    }

    /**
     * Wraps a value in double quotes, making a literal of a query.
     */
    public static String enQuote(String s) {
        // Nothing is escaped here, so call encodeStringForSpecialChars first. A null value becomes
        // "null" in quotes.
        return "\"" + s + "\"";
    }

    /**
     * Escapes backslashes and double quotes so that a value matches literally inside a quoted
     * query literal.
     */
    public static String encodeStringForSpecialChars(String s) {
        if (s == null)
            return null;
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Replaces the characters that a file name may not hold with '_'.
     */
    public static String encodeStringForFileName(String s) {
        // Replaces backslash, slash, colon, *, ?, ", <, >, | and any whitespace. For example, "a
        // b/c.txt" becomes "a_b_c.txt". s must not be null.
        return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * Serializes a DOM subtree to XML text.
     */
    public static String getNodeAsString(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Leaves out the XML declaration so that the text can be placed inside other XML.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            // Returns null on any failure, so callers must check the result.
            return null;
        }
    }

    /**
     * The classes and all of their subclasses, each once, every class before its subclasses.
     */
    public static Vector getAllClasses(XDClass[] classes) throws XDException {
        Vector all = new Vector();
        for (int i = 0; i < classes.length; i++) {
            Vector tree = getAllClasses(classes[i].getChildren());
            // The parent goes in front of its own subtree, so it comes before its subclasses.
            tree.insertElementAt(classes[i], 0);
            for (int j = 0; j < tree.size(); j++)
                if (!all.contains(tree.elementAt(j)))
                    all.addElement(tree.elementAt(j));
        }
        return all;
    }

    /**
     * A query for the labels of the classes: "Label1"|"Label2", each label escaped when encode is
     * set; null for no classes. The classes are XDClass objects, so the last flag (whether the
     * names were DB names) changes nothing.
     */
    public static String getQueryString(Vector classes, boolean encode, boolean isDBName) throws XDException {
        StringBuffer query = new StringBuffer();
        for (int i = 0; i < classes.size(); i++) {
            String label = ((XDClass) classes.elementAt(i)).getName();
            // The bar goes only between labels.
            if (query.length() > 0)
                query.append('|');
            query.append(enQuote(encode ? encodeStringForSpecialChars(label) : label));
        }
        // For example, labels A and B"C with encode set give "A"|"B\"C"; an empty Vector gives
        // null.
        return query.length() == 0 ? null : query.toString();
    }
}
