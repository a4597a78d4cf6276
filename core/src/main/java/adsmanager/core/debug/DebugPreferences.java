/*
 * Stores three debug switches as booleans in one app-private SharedPreferences file: the load
 * monitor, the floating overlay and forced test mode. Each getter reads the file again on every
 * call and returns false while its key has never been written. Each setter saves through apply(),
 * so later reads in the same process see the new value at once, while the disk write finishes in
 * the background.
 */
package adsmanager.core.debug;

import android.content.Context;
import android.content.SharedPreferences;

public final class DebugPreferences {

    private DebugPreferences() {
    }

    public static final DebugPreferences INSTANCE = new DebugPreferences();

    /**
     * Name of the preferences file that holds all three debug keys below.
     */
    private static final String PREFS = "WildAds_Preferences";
    private static final String KEY_LOAD_MONITOR = "WildAds_DebugLoadMonitor";
    private static final String KEY_FLOATING_OVERLAY = "WildAds_DebugFloatingOverlay";
    private static final String KEY_FORCED_TEST_MODE = "WildAds_DebugForcedTestMode";

    private SharedPreferences prefs(Context context) {
        // Going through the application context means a short-lived context such as an Activity is
        // not kept by the preferences lookup.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoadMonitorEnabled(Context context) {
        return prefs(context).getBoolean(KEY_LOAD_MONITOR, false);
    }

    public void setLoadMonitorEnabled(Context context, boolean enabled) {
        // apply() does not report failure; a write that never reaches disk goes unnoticed, and the
        // switch falls back to false after a restart.
        prefs(context).edit().putBoolean(KEY_LOAD_MONITOR, enabled).apply();
    }

    public boolean isFloatingOverlayEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FLOATING_OVERLAY, false);
    }

    public void setFloatingOverlayEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FLOATING_OVERLAY, enabled).apply();
    }

    public boolean isForcedTestMode(Context context) {
        // Defaults to false, so forced test mode stays off until setForcedTestMode(context, true)
        // has been called.
        return prefs(context).getBoolean(KEY_FORCED_TEST_MODE, false);
    }

    public void setForcedTestMode(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_FORCED_TEST_MODE, enabled).apply();
    }
}
