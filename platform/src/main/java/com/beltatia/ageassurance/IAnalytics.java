package com.beltatia.ageassurance;

import java.util.Map;

/**
 * Interface for analytics services.
 */
public interface IAnalytics {
    /**
     * Sends one named event whose parameter keys and values are all strings.
     */
    void sendEvent(String eventName, Map<String, String> params);
}
