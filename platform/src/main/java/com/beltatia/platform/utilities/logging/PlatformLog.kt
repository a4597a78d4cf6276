package com.beltatia.platform.utilities.logging

import android.util.Log

/**
 * Platform-wide structured log with a pluggable [PlatformLogSink].
 *
 * Every event goes to logcat via [log]; when a sink is attached it also receives the
 * formatted line. Clear the sink by passing null to [setSink].
 */
internal object PlatformLog {

    class RegisteredSink(val sink: PlatformLogSink, val minimumLevel: PlatformLogLevel)

    @Volatile
    private var registeredSink: RegisteredSink? = null

    fun info(message: String) = log(PlatformLogLevel.INFO, "Platform", message)

    /**
     * Installs (or clears) the sink that receives platform log lines. An event is dispatched
     * to the sink only when its level value is not greater than that of [minimumLevel].
     * Pass null to remove.
     */
    fun setSink(sink: PlatformLogSink?, minimumLevel: PlatformLogLevel) {
        // Sink and level are stored in one object, so a reader never pairs a new sink with an old
        // level.
        registeredSink = if (sink != null) RegisteredSink(sink, minimumLevel) else null
    }

    /**
     * Mirrors a platform-level log line to logcat (at a level matching [level]) and, when a sink
     * is attached and the line passes its minimum level, to that sink.
     */
    fun log(level: PlatformLogLevel, category: String, message: String, throwable: Throwable? = null) {
        when (level) {
            PlatformLogLevel.TRACE -> Log.v(category, message, throwable)
            PlatformLogLevel.DEBUG -> Log.d(category, message, throwable)
            PlatformLogLevel.INFO -> Log.i(category, message, throwable)
            PlatformLogLevel.WARN -> Log.w(category, message, throwable)
            // Logcat has no fatal level, so FATAL is written as an error.
            PlatformLogLevel.ERROR,
            PlatformLogLevel.FATAL,
            -> Log.e(category, message, throwable)
        }
        // Read the volatile field once, so a concurrent setSink cannot swap or clear the sink
        // between the null check and the call.
        val entry = registeredSink
        if (entry != null && level.value <= entry.minimumLevel.value) {
            entry.sink.log(level, line(category, message, throwable))
        }
    }

    /**
     * A throwable adds its toString, e.g. "[Net] failed: java.io.IOException: reset".
     */
    internal fun line(category: String, message: String, throwable: Throwable?): String =
        if (throwable == null) "[$category] $message" else "[$category] $message: $throwable"
}
