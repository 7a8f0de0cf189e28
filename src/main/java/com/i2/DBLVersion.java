package com.i2;

/**
 * This subclass of CoreVersion overrides the 5 implemented methods:
 * getProductName(), getServicePackVersion(), getBuildLabel(), getBuildDate(),
 * and getBuildNumber().
 */
public class DBLVersion extends CoreVersion {
	
    public String getProductName() {
        return "DBL";
    }

    public String getServicePackVersion() {
        return "sp1";
    }

    public String getBuildLabel() {
        return "XJS_919_RCG";
    }

    public String getBuildDate() {
        return "Tue, Oct 25, 2005 12:00:10 PM";
    }
    
    public String getBuildNumber() {
        return "RCG";
    }

}
