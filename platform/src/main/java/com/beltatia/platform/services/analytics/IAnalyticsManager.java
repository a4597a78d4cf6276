/*
 * Declares the analytics operations callers use: screen tracking, events with or without a
 * parameter map, sendEventOnce returning a boolean, header modifiers given by key and value or as
 * an object, an upload trigger, a debug flag, and adding or removing AnalyticsListener instances.
 */
package com.beltatia.platform.services.analytics;

import java.util.Map;

public interface IAnalyticsManager {

    void trackScreen(String screenName);

    void sendEvent(String eventName);

    void sendEvent(String eventName, Map<String, String> eventParams);

    boolean sendEventOnce(
            String eventName,
            Map<String, String> eventParams
    );

    String getFIU();

    void triggerAllEventsUpload();

    boolean isDebug();

    void addHeaderModifier(String key, String value);

    void addHeaderModifier(AnalyticsHeaderModifier modifier);

    void updateInstance();

    void addListener(AnalyticsListener listener);

    void removeListener(AnalyticsListener listener);
}
