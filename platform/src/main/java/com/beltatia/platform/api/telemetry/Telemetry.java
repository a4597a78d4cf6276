package com.beltatia.platform.api.telemetry;

import com.beltatia.platform.api.PlatformBindingApi;

/**
 * The interface for interacting with the Telemetry system.
 */
public interface Telemetry {
    TelemetryMetrics getMetrics();

    /**
     * Adjusts sampling at runtime, after the rate given in TelemetryOptions.
     */
    @PlatformBindingApi
    void updateSamplingRate(double samplingRate);
}
