package com.i2.explore.batchimportexport.framework;

/**
 * Receives the debug log of the framework.
 */
public interface XDDebugTracer {

    void log(String message);

    /**
     * Takes java.lang.Error only; exceptions must go through log(String).
     */
    void log(Error error);
}
