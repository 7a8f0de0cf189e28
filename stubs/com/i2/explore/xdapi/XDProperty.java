/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A property of a class, as the data file declares it: type, key and other flags, the pointed
 * class of a pointer, units and default value.
 */
public class XDProperty {

    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    XDClass _owner;
    String _dbName;
    String _label;
    XDDataTypeENC _type;
    String _pointed;
    boolean _key, _system, _hidden, _required, _auto;
    XDUOM[] _uoms = new XDUOM[0];
    String _default;

    /** Reads a "prop" line of the data file. */
    XDProperty(XDClass owner, Vector t) {
        _owner = owner;
        _dbName = ((String) t.elementAt(1)).toUpperCase();
        _label = (String) t.elementAt(2);
        String type = (String) t.elementAt(3);
        int colon = type.indexOf(':');
        if (colon != -1) {
            _pointed = type.substring(colon + 1).toUpperCase();
            type = type.substring(0, colon);
        }
        _type = XDDataTypeENC.valueOf(type.toUpperCase());
        for (int i = 4; i < t.size(); i++) {
            String flag = (String) t.elementAt(i);
            _key |= flag.equals("key");
            _system |= flag.equals("system");
            _hidden |= flag.equals("hidden");
            _required |= flag.equals("required");
            _auto |= flag.equals("auto");
            if (flag.startsWith("default="))
                _default = flag.substring(8);
            if (flag.startsWith("uom=")) {
                Vector uoms = new Vector();
                for (StringTokenizer st = new StringTokenizer(flag.substring(4), ","); st.hasMoreTokens();) {
                    String u = st.nextToken();
                    int c = u.indexOf(':');
                    uoms.addElement(new XDUOM(u.substring(0, c), Double.parseDouble(u.substring(c + 1))));
                }
                _uoms = (XDUOM[]) uoms.toArray(new XDUOM[0]);
            }
        }
    }

    XDProperty(XDProperty def) {
        _owner = def._owner;
        _dbName = def._dbName;
        _label = def._label;
        _type = def._type;
        _pointed = def._pointed;
        _key = def._key;
        _system = def._system;
        _hidden = def._hidden;
        _required = def._required;
        _auto = def._auto;
        _uoms = def._uoms;
        _default = def._default;
    }

    public String getDBName() {
        return _dbName;
    }

    public String getLabel() {
        return _label;
    }

    XDClass pointedClass() {
        return _pointed == null ? null : _owner._conn.getXDClassByDBName(_pointed);
    }

    /**
     * The stored (canonical) form of a text: null for null, "" and "@"; numbers, booleans ("1" or
     * "0"), dates (yyyy-MM-dd) and timestamps (yyyy-MM-dd HH:mm:ss) checked and normalized, a
     * FLOAT in another unit converted to the storage unit. Display text takes booleans as
     * true/false only.
     */
    String canonical(String text, XDUOM uom, boolean display) throws XDEditException {
        if (text == null || text.length() == 0 || text.equals("@"))
            return null;
        String s = text.trim();
        try {
            if (_type == XDDataTypeENC.INTEGER)
                return String.valueOf(Long.parseLong(s));
            if (_type == XDDataTypeENC.FLOAT) {
                BigDecimal d = new BigDecimal(s);
                if (uom != null && _uoms.length > 0)
                    d = d.multiply(BigDecimal.valueOf(uom._factor / _uoms[0]._factor));
                return d.stripTrailingZeros().toPlainString();
            }
        } catch (java.lang.NumberFormatException e) {
            throw new XDEditException.NumberFormatException(text);
        }
        try {
            if (_type == XDDataTypeENC.DATE)
                return LocalDate.parse(s).toString();
            if (_type == XDDataTypeENC.TIMESTAMP)
                return LocalDateTime.parse(s, TIMESTAMP).format(TIMESTAMP);
        } catch (RuntimeException e) {
            throw new XDEditException.DateFormatException(text);
        }
        if (_type == XDDataTypeENC.BOOLEAN) {
            if (s.equalsIgnoreCase("true") || (!display && s.equals("1")))
                return "1";
            if (s.equalsIgnoreCase("false") || (!display && s.equals("0")))
                return "0";
            throw new XDEditException.BooleanValueException(text);
        }
        return text;
    }
}
