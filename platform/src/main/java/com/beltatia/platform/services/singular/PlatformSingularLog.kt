/*
 * Sends the singular service's info, warning, error and debug messages to android.util.Log under
 * one shared tag, attaching a throwable only when one is given.
 */
package com.beltatia.platform.services.singular

import android.util.Log

/**
 * Logging helper for the singular service via android.util.Log.
 */
internal object PlatformSingularLog {
    /**
     * Every method here logs under this tag, so filtering logcat by it shows all of this service's
     * output.
     */
    private const val TAG = "WLSSingular"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.w(TAG, message) else Log.w(TAG, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.e(TAG, message) else Log.e(TAG, message, throwable)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
