/*
 * Top-level export payload that wraps the list of resource metrics; the constructor stores the
 * list reference exactly as given.
 */
package com.beltatia.platform.services.telemetry;

import java.util.List;

public final class TelemetryRequestBody {
    private final List<TelemetryResourceMetrics> resourceMetrics;

    public TelemetryRequestBody(final List<TelemetryResourceMetrics> resourceMetrics) {
        this.resourceMetrics = resourceMetrics;
    }

    public final List<TelemetryResourceMetrics> getResourceMetrics() {
        return resourceMetrics;
    }
}
