/*
 * Reports two device facts for analytics: the Android API level, and a one-word label for the
 * active network's transport, chosen by checking its capabilities in a fixed order.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

/** Device facts that analytics reports. */
public final class DataPointHelper {
    private DataPointHelper() {
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    /** "wifi", "cellular", "ethernet", "other", or "none" without a network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is none when the connectivity service is missing or the active network gives
        // no capabilities.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) return "none";
        // The first matching transport wins, so a network that reports both wifi and cellular
        // transports is labelled wifi.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }
}
