/*
 * Pairs one resource with the scope metrics reported under it, forming each entry of the request
 * body's resourceMetrics list. Both values are fixed at construction and exposed only through
 * getters.
 */
package com.beltatia.platform.services.telemetry;

import java.util.List;

public final class TelemetryResourceMetrics {
    private final TelemetryResource resource;
    private final List<TelemetryScopeMetrics> scopeMetrics;

    /**
     * Both references are stored as given, with no null check.
     */
    public TelemetryResourceMetrics(final TelemetryResource resource, final List<TelemetryScopeMetrics> scopeMetrics) {
        this.resource = resource;
        this.scopeMetrics = scopeMetrics;
    }

    public final TelemetryResource getResource() {
        return resource;
    }

    public final List<TelemetryScopeMetrics> getScopeMetrics() {
        return scopeMetrics;
    }
}
