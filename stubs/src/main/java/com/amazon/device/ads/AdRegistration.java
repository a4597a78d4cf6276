// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
// Keeps the app key the loader passes; bids need a registered app key.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static volatile String appKey;

    private AdRegistration() {
    }

    public static void getInstance(String key, Context context) {
        appKey = key;
    }

    public static boolean isInitialized() {
        return appKey != null && !appKey.isEmpty();
    }

    public static void enableTesting(boolean value) {
    }

    public static void enableLogging(boolean value) {
    }

    public static void useGeoLocation(boolean value) {
    }
}
