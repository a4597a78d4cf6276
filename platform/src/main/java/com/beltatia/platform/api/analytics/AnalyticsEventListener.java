/*
 * Callback receiving an analytics event's name, string parameters and dry-run flag.
 */
package com.beltatia.platform.api.analytics;

import java.util.Map;

public interface AnalyticsEventListener {
    void onEvent(String eventName, Map<String, String> parameters, boolean wasDryRun);
}
