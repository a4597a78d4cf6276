package com.beltatia.platform.services.networking;

import java.util.Map;

/**
 * Durations are given in seconds. The scheduler's delays are in milliseconds.
 */
public interface NetworkingMetrics {
    void createRequestDurationHistogram();

    void observeRequestDuration(double durationSeconds, Map<String, String> attributes);
}
