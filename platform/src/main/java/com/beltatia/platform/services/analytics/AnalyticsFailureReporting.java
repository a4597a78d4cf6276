/*
 * Callback told that delivery failed, given the cause and a string.
 */
package com.beltatia.platform.services.analytics;

public interface AnalyticsFailureReporting {
    void deliveryFailed(Throwable throwable, String str);
}
