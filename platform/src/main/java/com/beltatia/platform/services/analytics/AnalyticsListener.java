/*
 * Default listener with no behaviour: all three callbacks do nothing, except that onEventPosted
 * throws NullPointerException for a null name or parameter map.
 */
package com.beltatia.platform.services.analytics;

import java.util.Map;

public class AnalyticsListener {
    public void onEventPosted(String eventName, Map<String, String> eventParams, boolean pii) {
        eventName.getClass();
        eventParams.getClass();
    }

    public void onSessionEnded() {
    }

    public void onSessionStarted() {
    }
}
