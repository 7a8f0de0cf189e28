/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Checked exception of the data server's client API.
 */
public class XDException extends Exception {

    private String _localized = null;

    public XDException(String message) {
        super(message);
    }

    public XDException(Throwable cause) {
        super(cause.toString(), cause);
    }

    /**
     * Sets the message from a pattern whose {n} markers are replaced by args[n].
     */
    public void setLocalizedErrorWithFormat(String pattern, String[] args) {
        String text = pattern;
        for (int i = 0; args != null && i < args.length; i++)
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        _localized = text;
    }

    public String getMessage() {
        return _localized != null ? _localized : super.getMessage();
    }
}
