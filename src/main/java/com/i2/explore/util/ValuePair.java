package com.i2.explore.util;

/**
 * One name and its value in an entry of a tag file.
 */
public class ValuePair {

    /**
     * Public and mutable; TagParser stores both already trimmed.
     */
    public String name;
    public String value;

    public ValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
