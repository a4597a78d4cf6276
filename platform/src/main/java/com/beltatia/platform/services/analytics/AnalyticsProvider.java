/*
 * Contract for an analytics backend: sessions are started and ended against an Android Context,
 * and events go through four sendEvent overloads that add parameters, then tags, then an explicit
 * timestamp. Screens and identifier values are reported through their own methods.
 */
package com.beltatia.platform.services.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AnalyticsProvider {

    void endSession(Context context);

    void sendEvent(String eventId);

    void sendEvent(String eventId, Map<String, String> eventParams);

    void sendEvent(
            String eventId,
            Map<String, String> eventParams,
            List<String> tags
    );

    void sendEvent(
            String eventId,
            Map<String, String> eventParams,
            List<String> tags,
            long timestamp
    );

    void setValueForIdentifier(String identifier, String frequency);

    void startSession(Context context);

    void trackScreen(String screen);

    void updateInstance();
}
