// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
// Keeps the app key and the settings the loader passes; bids need a registered app key.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static volatile String appKey;
    private static volatile boolean testing;
    private static volatile boolean logging;
    private static volatile boolean geoLocation;

    private AdRegistration() {
    }

    public static void getInstance(String key, Context context) {
        appKey = key;
    }

    public static boolean isInitialized() {
        return appKey != null && !appKey.isEmpty();
    }

    public static void enableTesting(boolean value) {
        testing = value;
    }

    public static boolean isTestMode() {
        return testing;
    }

    public static void enableLogging(boolean value) {
        logging = value;
    }

    public static void useGeoLocation(boolean value) {
        geoLocation = value;
    }
}
