package com.i2.explore.batchimportexport.util;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Hashtable;

/**
 * The calls that look classes and forms up and run queries, and the times and counts of calls to
 * the data server while STATUS is on (-profile). The worker threads call it concurrently.
 */
public class Profiler {

    /**
     * Only getXDForm checks this flag here. The counting methods record whatever they are called
     * with.
     */
    public static boolean STATUS = false;

    /**
     * These are the keys under which times and counts are kept. The report prints them as they
     * are.
     */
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
    /**
     * One start time is shared by all threads, so a startTime call on any thread moves the base
     * for every thread.
     */
    private static long _start = 0;

    public static synchronized void startTime() {
        _start = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last startTime to the key's total.
     */
    public static void elapseTime(String key) {
        // Measures from the most recent startTime call made by any thread.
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

    /**
     * One line per timed call: its count and its total time.
     */
    public static synchronized String getReport() {
        StringBuffer buf = new StringBuffer();
        // Only counted keys are listed, so a key that is timed but never counted is left out. A
        // counted key with no time prints 0. The key order follows the Hashtable and is not fixed.
        for (java.util.Enumeration e = _counts.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object time = _times.get(key);
            buf.append(key).append(": ").append(_counts.get(key)).append(" calls, ")
                .append(time == null ? 0 : time).append(" msec").append(StringUtils.NEWLINE);
        }
        return buf.toString();
    }

    private static void add(Hashtable table, String key, long n) {
        Long old = (Long) table.get(key);
        // Totals add up: timing the same key at 5 and then at 7 msec leaves 12.
        table.put(key, Long.valueOf(n + (old == null ? 0 : old.longValue())));
    }

    /** The class of a DB name, or null. */
    public static XDClass getXDClassByDBName(XDBaseConnection conn, String dbName) throws XDException {
        return conn.getXDClassByDBName(dbName);
    }

    /** The class of a label, matched ignoring case, or null. */
    public static XDClass getXDClassByName(XDBaseConnection conn, String label) throws XDException {
        return conn.getXDClassByName(label);
    }

    /** A new detail form of the class; null for a null class. */
    public static XDForm getXDForm(XDClass cls, XDFormOptions options) throws XDException {
        if (cls == null)
            return null;
        // The form is built whether or not STATUS is on. The time is recorded only when STATUS is
        // on.
        long start = System.currentTimeMillis();
        XDForm form = cls.getDetailEditXDForm(options);
        if (STATUS) {
            elapseTime(start, XDFORM);
            incrementCount(XDFORM);
        }
        return form;
    }

    /** Runs the item set's query; returns the number of rows of its first page. */
    public static int executeQuery(XDItemSet itemSet) throws XDException {
        return itemSet.executeQuery();
    }

    /** Moves the item set to its next page; returns its number of rows, 0 at the end. */
    public static int nextPage(XDItemSet itemSet) throws XDException {
        return itemSet.getNextPage();
    }
}
