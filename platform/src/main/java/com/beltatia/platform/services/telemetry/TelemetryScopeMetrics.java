package com.beltatia.platform.services.telemetry;

import java.util.List;

public final class TelemetryScopeMetrics {

    private final List<TelemetryMetricData> metrics;

    /**
     * Keeps the given list itself, so later changes to that list show through getMetrics.
     */
    public TelemetryScopeMetrics(List<TelemetryMetricData> metrics) {
        this.metrics = metrics;
    }

    public final List<TelemetryMetricData> getMetrics() {
        return this.metrics;
    }
}
