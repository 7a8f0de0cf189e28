package com.i2.explore.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a tag file: entries of "tag = value" lines, one entry from the next, separated by blank
 * lines. Lines starting with '#' are comments.
 */
public abstract class TagParser {

    private BufferedReader _reader;
    /**
     * Counts every physical line read, comments and blanks included, across all entries, so error
     * messages give the line in the file.
     */
    private int _lineNumber = 0;

    public TagParser(Reader in) {
        // Wraps the reader only if it isn't buffered yet.
        _reader = in instanceof BufferedReader ? (BufferedReader) in : new BufferedReader(in);
    }

    public abstract Enumeration elements();

    /**
     * Returns the ValuePairs of the next entry, or null at the end of the input.
     */
    public Vector parseEntry() throws SyntaxException {
        Vector entry = new Vector();
        try {
            String line;
            while ((line = _reader.readLine()) != null) {
                _lineNumber++;
                // Trimmed first, so indented comments and whitespace-only lines are recognised.
                line = line.trim();
                if (line.startsWith("#"))
                    continue;
                // Blank lines before an entry are skipped. The first blank line after a pair ends
                // the entry.
                if (line.length() == 0) {
                    if (entry.isEmpty())
                        continue;
                    break;
                }
                int eq = line.indexOf('=');
                // A missing '=' (-1) or an empty tag (0) is an error, but an empty value is
                // allowed. Only the first '=' splits, so "a = b=c" gives a and b=c.
                if (eq <= 0)
                    throw new SyntaxException("Line " + _lineNumber + ": expected tag = value, found '" + line + "'");
                entry.addElement(new ValuePair(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
            }
        } catch (IOException e) {
            throw new SyntaxException(e.toString());
        }
        // A last entry with no blank line after it is still returned.
        return entry.isEmpty() ? null : entry;
    }

    /**
     * A tag file that does not follow the syntax.
     */
    public static class SyntaxException extends Exception {
        public SyntaxException(String message) {
            super(message);
        }
    }
}
