package com.beltatia.platform.services.analytics;

// A source of session-close notifications; unsubscribe releases a previously subscribed recorder.
public interface AnalyticsSessionCloseSource {
    /**
     * The recorder receives session-close callbacks until it is unsubscribed.
     */
    void subscribe(AnalyticsSessionTelemetry recorder);

    void unsubscribe(AnalyticsSessionTelemetry recorder);
}
