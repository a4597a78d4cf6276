package com.beltatia.platform.utilities.logging

/**
 * Base class for a service logger that tags each line with [category] and forwards it to
 * [PlatformLog].
 */
abstract class ServiceLog(
    val category: String,
) {
    /**
     * category is both the logcat tag and the bracketed prefix of sink lines. Only the sink
     * filters by level; logcat receives every call.
     */
    @JvmOverloads
    fun i(message: String, throwable: Throwable? = null) =
        PlatformLog.log(PlatformLogLevel.INFO, category, message, throwable)

    @JvmOverloads
    fun w(message: String, throwable: Throwable? = null) =
        PlatformLog.log(PlatformLogLevel.WARN, category, message, throwable)

    @JvmOverloads
    fun e(message: String, throwable: Throwable? = null) =
        PlatformLog.log(PlatformLogLevel.ERROR, category, message, throwable)

    @JvmOverloads
    fun d(message: String, throwable: Throwable? = null) =
        PlatformLog.log(PlatformLogLevel.DEBUG, category, message, throwable)
}
