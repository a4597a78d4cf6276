/*
 * Writes debug, info and error messages to android.util.Log, each under the single tag fixed at
 * construction.
 */
package com.solsalor.fdk;

import android.util.Log;

/** The kit's logger: android.util.Log under one tag. */
public final class FdkAndroidLogger {

    private final String tag;

    public FdkAndroidLogger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    /**
     * Hands the throwable to Log.e, which appends its stack trace after the message.
     */
    public void e(String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
