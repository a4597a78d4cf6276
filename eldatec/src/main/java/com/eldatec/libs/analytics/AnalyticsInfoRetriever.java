package com.eldatec.libs.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;

import dorsavan.ads.AnalyticsInfoStore;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AnalyticsInfoRetriever {
    public static final AnalyticsInfoRetriever INSTANCE = new AnalyticsInfoRetriever();

    private AnalyticsInfoRetriever() {
    }

    /**
     * <h2>Returns the activation date of this installation</h2>
     * @param context context
     * @return a datetime
     */
    public static final String getActivationDate(Context context) {
        // Every getter here calls load before reading infoMap, except getAdvertisingId.
        AnalyticsInfoStore.load(context);
        // Gives null when the key is missing. The cast throws ClassCastException if the stored
        // value is not a String.
        String date = (String) AnalyticsInfoStore.infoMap.get("activation_date");
        return date;
    }

    /**
     * <h2>Returns the advertising ID</h2>
     * <p>It is loaded in the background and may be unset until that has finished</p>
     * @param context context
     * @return an ID or null
     */
    public static final String getAdvertisingId(Context context) {
        // The context is ignored and nothing is loaded here. Only the field set by the background
        // task is read.
        return AnalyticsInfoStore.advertisingId;
    }

    /**
     * <h2>Returns the version and code of the first installed app in this device</h2>
     * @param context context
     * @return a string with xxx (xx) where x is App Version and XX is the version code
     */
    public static final String getFirstInstallAppVersion(Context context) {
        AnalyticsInfoStore.load(context);
        String format = "%s (%s)";
        Object[] args = new Object[]{
                AnalyticsInfoStore.infoMap.get("first_install_version_name"),
                AnalyticsInfoStore.infoMap.get("first_install_version_code")
        };
        // Example: name "2.1.0" and code "45" give "2.1.0 (45)". Missing entries print as "null",
        // giving "null (null)".
        return String.format(format, Arrays.copyOf(args, args.length));
    }

    /**
     * <h2>Returns the ID of the first installation</h2>
     * @param context context
     * @return an ID
     */
    public static final String getFirstInstallId(Context context) {
        AnalyticsInfoStore.load(context);
        String firstInstallId = (String) AnalyticsInfoStore.infoMap.get("fiu");
        return firstInstallId;
    }

    /**
     * Returns the last access date
     * @param context context
     * @return a datetime
     */
    public static final String getLastAccessDate(Context context) {
        AnalyticsInfoStore.load(context);
        String lastAccessDate = (String) AnalyticsInfoStore.infoMap.get("last_access");
        return lastAccessDate;
    }

    /**
     * <h2>Retrieves the session count for this app</h2>
     * @param context context
     * @return numeric value
     */
    public static final long getSessionCount(final Context context) {
        AnalyticsInfoStore.load(context);
        // This reads the default SharedPreferences, not infoMap. When no count is stored it
        // returns 1, so a fresh install reports one session.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("session_count", 1L);
    }

    /**
     * <h2>Detects whether this is a new installation or not</h2>
     *
     * @param context context
     * @return true on a new installation
     */
    public final static boolean isFirstInstall(Context context) {
        AnalyticsInfoStore.load(context);
        // Only the exact String "true" counts. A missing key gives false, and so does a Boolean
        // stored in the map.
        return "true".equals(AnalyticsInfoStore.infoMap.get("FIRSTINSTALL"));
    }

    /**
     * <h2>Detects if this is the first run or not</h2>
     * @param context context
     * @return true on the first run
     */
    public final static boolean isFirstRun(Context context) {
        AnalyticsInfoStore.load(context);
        return "true".equals(AnalyticsInfoStore.infoMap.get("FIRSTRUN"));
    }
}
