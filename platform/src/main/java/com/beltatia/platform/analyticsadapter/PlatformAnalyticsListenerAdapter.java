/*
 * Adapts a platform analytics listener to the analytics library's listener base class. Each of the
 * three callbacks (event posted, session started and session ended) is passed straight through to
 * the wrapped platform listener with the same arguments.
 */
package com.beltatia.platform.analyticsadapter;

import androidx.annotation.NonNull;

import com.eldatec.libs.analytics.AnalyticsListener;

import java.util.Map;

public class PlatformAnalyticsListenerAdapter extends AnalyticsListener {

    /**
     * Package-visible and not final, so every callback uses whatever listener this field holds at
     * call time.
     */
    com.beltatia.platform.services.analytics.AnalyticsListener platformAnalyticsListener;

    public PlatformAnalyticsListenerAdapter (com.beltatia.platform.services.analytics.AnalyticsListener platformAnalyticsListener) {
        this.platformAnalyticsListener = platformAnalyticsListener;
    }

    @Override
    public void onEventPosted(@NonNull String eventName, @NonNull Map<String, String> params, boolean dryRun) {
        this.platformAnalyticsListener.onEventPosted(eventName, params, dryRun);
    }

    @Override
    public void onSessionEnded() {
        this.platformAnalyticsListener.onSessionEnded();
    }

    @Override
    public void onSessionStarted() {
        this.platformAnalyticsListener.onSessionStarted();
    }
}
