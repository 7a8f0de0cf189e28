package com.i2;

/**
 * The version of a product; each product overrides the parts that it knows.
 */
public class CoreVersion {

    public String getProductName() {
        // Every part is empty unless a product's subclass overrides it.
        return "";
    }

    public String getServicePackVersion() {
        return "";
    }

    public String getBuildLabel() {
        return "";
    }

    public String getBuildDate() {
        return "";
    }

    public String getBuildNumber() {
        return "";
    }
}
