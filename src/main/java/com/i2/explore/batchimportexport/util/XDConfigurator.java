package com.i2.explore.batchimportexport.util;

/**
 * Connection and worker settings of one configuration entry.
 */
public class XDConfigurator {

    private String _dbService = null;
    private String _dbLabel = null;
    private String _serverHost = null;
    private String _imageHost = null;
    private String _userName = null;
    private String _password = null;
    private String _j2eeServer = null;
    private String _protocol = null;
    private String _serverUrl = null;
    private String _imageServerUrl = null;
    /**
     * Ports stay 0 and strings stay null until a setter runs. Nothing here checks a port's range.
     */
    private int _serverPort = 0;
    private int _imagePort = 0;
    /**
     * Starts at 1, so an entry that never sets a size still runs one worker.
     */
    private int _workerSize = 1;

    /**
     * Builds an empty entry; callers fill it through the setters, in any order.
     */
    public XDConfigurator() {
    }

    public String getDBService() { return _dbService; }
    public void setDBService(String s) { _dbService = s; }
    public String getDBLabel() { return _dbLabel; }
    public void setDBLabel(String s) { _dbLabel = s; }
    public String getServerHost() { return _serverHost; }
    public void setServerHost(String s) { _serverHost = s; }
    public String getImageHost() { return _imageHost; }
    public void setImageHost(String s) { _imageHost = s; }
    public String getUserName() { return _userName; }
    public void setUserName(String s) { _userName = s; }

    /**
     * The password as handed to the connection; null means autologin.
     */
    public String getPassword() { return _password; }
    public void setPassword(String s) { _password = s; }
    public String getJ2EEServer() { return _j2eeServer; }
    public void setJ2EEServer(String s) { _j2eeServer = s; }
    public String getProtocol() { return _protocol; }
    public void setProtocol(String s) { _protocol = s; }

    /**
     * When set, the URLs take the place of the host and port values.
     */
    public String getServerUrl() { return _serverUrl; }
    public void setServerUrl(String s) { _serverUrl = s; }
    public String getImageServerUrl() { return _imageServerUrl; }
    public void setImageServerUrl(String s) { _imageServerUrl = s; }
    public int getServerPort() { return _serverPort; }
    public void setServerPort(int n) { _serverPort = n; }
    public int getImagePort() { return _imagePort; }
    public void setImagePort(int n) { _imagePort = n; }

    /**
     * The number of workers; never less than one.
     */
    public int getWorkerSize() { return _workerSize; }
    /**
     * Values below one are raised, not rejected: 0 and -3 both store 1.
     */
    public void setWorkerSize(int n) { _workerSize = Math.max(1, n); }
}
