package com.i2.explore.batchimportexport.util;

import java.util.Hashtable;

/**
 * Times and counts calls to the data server while STATUS is on (-profile). The worker threads
 * call it concurrently.
 */
public class Profiler {

    public static boolean STATUS = false;

    public static final String XDCONNECTION = "XDConnection";
    public static final String XDFORM = "XDForm";
    public static final String BEFOREEDIT = "beforeEdit";
    public static final String AFTEREDIT = "afterEdit";
    public static final String EXECUTEEDIT = "executeEdit";
    public static final String BATCHEXECUTEEDIT = "batchExecuteEdit";
    public static final String NORMALIZEITEM = "normalizeItem";
    public static final String POPULATEITEM = "populateItem";
    public static final String VALIDATEITEM = "validateItem";

    private static final Hashtable _times = new Hashtable();
    private static final Hashtable _counts = new Hashtable();
    private static long _start = 0;

    public static synchronized void startTime() {
        _start = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last startTime to the key's total.
     */
    public static void elapseTime(String key) {
        elapseTime(_start, key);
    }

    /**
     * Adds the time since startMillis to the key's total.
     */
    public static synchronized void elapseTime(long startMillis, String key) {
        add(_times, key, System.currentTimeMillis() - startMillis);
    }

    public static synchronized void incrementCount(String key) {
        add(_counts, key, 1);
    }

    private static void add(Hashtable table, String key, long n) {
        Long old = (Long) table.get(key);
        table.put(key, Long.valueOf(n + (old == null ? 0 : old.longValue())));
    }
}
