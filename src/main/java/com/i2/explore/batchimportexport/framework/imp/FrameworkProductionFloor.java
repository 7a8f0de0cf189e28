package com.i2.explore.batchimportexport.framework.imp;

import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * The manager's list of work: import batches or export params, each free or marked busy while a
 * worker has it. Entries are matched by identity.
 */
class FrameworkProductionFloor {

    private Vector _entries = new Vector();
    /**
     * An identity map, so two equal batches still count as separate entries with separate marks.
     */
    private IdentityHashMap _marks = new IdentityHashMap();

    FrameworkProductionFloor(int poolSize) {
    }

    synchronized boolean isEmpty() {
        return _entries.isEmpty();
    }

    /** The floor takes any amount of work. */
    boolean isFull() {
        return false;
    }

    synchronized int size() {
        return _entries.size();
    }

    synchronized void addForImport(Object batch) {
        _entries.addElement(batch);
    }

    void addForExport(Object param) {
        addForImport(param);
    }

    /** A copy of the entries that are not busy. */
    synchronized Vector getBatchesToImport() {
        // Returns a copy, so the caller can iterate it without the lock while workers mark and
        // remove entries.
        Vector v = new Vector();
        for (int i = 0; i < _entries.size(); i++)
            if (!_marks.containsKey(_entries.elementAt(i)))
                v.addElement(_entries.elementAt(i));
        return v;
    }

    Vector getBatchesToExport() {
        return getBatchesToImport();
    }

    /**
     * Any status marks the entry as busy; the status text itself is never read here.
     */
    synchronized void markForImport(Object entry, String status) {
        _marks.put(entry, status);
    }

    void markForExport(Object param, String status) {
        markForImport(param, status);
    }

    synchronized void removeForImport(Object entry) {
        for (int i = 0; i < _entries.size(); i++)
            if (_entries.elementAt(i) == entry)
                _entries.removeElementAt(i--);
        // Clearing the mark means that an entry added again starts out free.
        _marks.remove(entry);
    }

    void removeForExport(Object param) {
        removeForImport(param);
    }
}
