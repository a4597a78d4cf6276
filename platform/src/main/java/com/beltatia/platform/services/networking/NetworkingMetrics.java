package com.beltatia.platform.services.networking;

import java.util.Map;

/**
 * Durations are given in milliseconds, like the scheduler's delays and the histogram's unit.
 */
public interface NetworkingMetrics {
    void createRequestDurationHistogram();

    void observeRequestDuration(double durationMilliseconds, Map<String, String> attributes);
}
