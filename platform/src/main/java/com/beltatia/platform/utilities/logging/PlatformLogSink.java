package com.beltatia.platform.utilities.logging;

/**
 * Receives SDK log statements.
 */
public interface PlatformLogSink {
    /**
     * Called once per statement, with that statement's severity level.
     */
    void log(PlatformLogLevel level, String message);
}
