package com.eldatec.libs.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Abstraction over an analytics provider
 */
@SuppressWarnings("unused")
public interface AnalyticsProvider {
    /**
     * Sends a simple event
     * @param eventName the name of the event without additional data
     */
    void sendEvent(String eventName);
    /**
     * Sends an event with its additional data
     * @param eventName the name of the event
     * @param params additional data for the event
     */
    void sendEvent(String eventName, Map<String,String> params);
    /**
     * Sends an event with its additional data and tag values
     * @param eventName the name of the event
     * @param params additional data for the event
     * @param tags tags associated to the event
     */
    void sendEvent(String eventName, Map<String,String> params, List<String> tags);
    /**
     * Sends an event with its additional data, tag values, and an event value
     * @param eventName the name of the event
     * @param params additional data for the event
     * @param tags tags associated to the event
     * @param eventValue a numeric value for the event
     */
    void sendEvent(String eventName, Map<String,String> params, List<String> tags, long eventValue);
    /**
     * Sets the value for a custom identifier
     *
     * @param identifier the identifier name e.g. "some_id"
     * @param value the id value e.g. "fb_12345"
     */
    void setValueForIdentifier(String identifier, String value);
    /**
     * Starts the analytics engine
     * @param context a valid context
     */
    void startSession(Context context);
    /**
     * Ends the analytics engine
     * @param context a valid context
     */
    @SuppressWarnings("UnusedParameters")
    void endSession(Context context);
    /**
     * <h2>Tracks a screen change</h2>
     * @param screenName screen name
     */
    void trackScreen(String screenName);
}
