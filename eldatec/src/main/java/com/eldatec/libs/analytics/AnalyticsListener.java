/*
 * Callbacks for session start, session end and posted events, all empty, so a subclass overrides
 * only those it needs.
 */
package com.eldatec.libs.analytics;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AnalyticsListener {
    public void onSessionStarted() {
    }

    public void onSessionEnded() {
    }

    public void onEventPosted(final String eventName, final Map<String, String> eventData, final boolean offline) {
    }
}
