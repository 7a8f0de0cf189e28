/* Stand-in for the data server's client API (com.i2.explore.xdapi), which is not part of this project. */
package com.i2.explore.xdapi;

/**
 * Where the data server is; the stand-in reads its data file from the server URL.
 */
public class XDConfigEntry {

    String _dbLabel;
    String _serverUrl;

    public XDConfigEntry() {
    }

    public void setAllServerValues(String dbLabel, String serverHost, int serverPort, String j2eeServer, String protocol,
                                   String imageHost, int imagePort, String imageProtocol) {
        _dbLabel = dbLabel;
    }

    public void setForcedDedicated(boolean flag) {
    }

    public void setServerUrl(String url) {
        _serverUrl = url;
    }

    public void setImageServerUrl(String url) {
    }
}
