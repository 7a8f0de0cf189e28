package com.i2.explore.batchimportexport.framework.imp;

import com.i2.explore.batchimportexport.framework.XDDebugTracer;

/**
 * The framework's debug log: while debug is on, lines go to the registered tracer, or to the
 * console when there is none.
 */
class FrameworkDebugLogger {

    /**
     * These fields are static, so the debug flag and the tracer are shared by every service in the
     * JVM.
     */
    static boolean _debug = false;
    private static XDDebugTracer _tracer = null;

    static void register(XDDebugTracer tracer) {
        _tracer = tracer;
    }

    static void enableDebug(boolean flag) {
        _debug = flag;
    }

    static boolean isDebug() {
        return _debug;
    }

    static void log(String message) {
        if (!_debug)
            return;
        // The tracer is read once into a local, so a register(null) between the check and the call
        // cannot make the call fail.
        XDDebugTracer tracer = _tracer;
        if (tracer != null)
            tracer.log(message);
        else
            System.out.println(message);
    }

    static void log(String connectionID, String message) {
        log(connectionID + ": " + message);
    }

    /**
     * For example, ("c1", "edit took ", 42) logs "c1: edit took 42 msec". The message must carry
     * its own trailing space.
     */
    static void recordElapsedTime(String connectionID, String message, long millis) {
        log(connectionID, message + millis + " msec");
    }
}
