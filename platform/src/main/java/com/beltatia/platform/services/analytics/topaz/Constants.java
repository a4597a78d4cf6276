package com.beltatia.platform.services.analytics.topaz;

/** Switches of the analytics engine. */
public final class Constants {
    /** Whether the engine writes its own log lines (Log.d under the "Topaz" tag). */
    public static boolean IS_LOGGABLE = false;

    private Constants() {
    }
}
