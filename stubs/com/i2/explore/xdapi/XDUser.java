/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

public class XDUser {

    private boolean _superUser;

    XDUser(boolean superUser) {
        _superUser = superUser;
    }

    public boolean isSuperUser() {
        return _superUser;
    }
}
