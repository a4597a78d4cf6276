/*
 * Receives the duration, in seconds, of an analytics session when it closes.
 */
package com.beltatia.platform.services.analytics;

public interface AnalyticsSessionTelemetry {
    void sessionClosed(double durationSeconds);
}
