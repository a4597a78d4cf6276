/*
 * Forwards age assurance analytics events to the platform analytics manager held in
 * AnalyticsWrapper.instance. When that instance is null, each event is logged as a warning and
 * discarded, not queued.
 */
package com.beltatia.platform_unity.ageassurance;

import android.util.Log;

import com.beltatia.ageassurance.IAnalytics;
import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlatformAnalyticsAdapter implements IAnalytics {
    private static final String TAG = "PlatformAnalyticsAdapter";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        // Read on every call, so events start flowing as soon as the wrapper instance is set, even
        // if this adapter was created earlier.
        IAnalyticsManager analyticsManager = AnalyticsWrapper.instance;
        if (analyticsManager == null) {
            Log.w(TAG, "AnalyticsWrapper.instance not initialized; dropping event '" + eventName + "'");
            return;
        }
        analyticsManager.sendEvent(eventName, params);
    }
}
