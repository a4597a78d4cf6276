package com.beltatia.platform.api.telemetry;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Configuration options for the Telemetry system.
 *
 * Use [setSamplingRate] to control the fraction of telemetry events
 * that are actually sent. Values outside the range `0.0..1.0` are coerced to
 * `0.0`, which disables telemetry entirely.
 */
public final class TelemetryOptions {

    private Map<String, String> additionalGlobalTags;

    private int flushIntervalMillis;

    private double samplingRate;

    /**
     * With no rate given, the rate is 0.0, so no events are sent until a rate inside 0.0..1.0 is
     * set.
     */
    public TelemetryOptions() {
        this(10000, 0.0, MapsKt.emptyMap());
    }

    public TelemetryOptions(int flushIntervalMillis) {
        this(flushIntervalMillis, 0.0, MapsKt.emptyMap());
    }

    public TelemetryOptions(int flushIntervalMillis, double samplingRate) {
        this(flushIntervalMillis, samplingRate, MapsKt.emptyMap());
    }

    public TelemetryOptions(
            int flushIntervalMillis,
            double samplingRate,
            Map<String, String> additionalGlobalTags
    ) {
        this.flushIntervalMillis = flushIntervalMillis;
        this.additionalGlobalTags = additionalGlobalTags;
        // Routed through the setter so the constructor applies the same range coercion, for
        // example 1.5 becomes 0.0.
        this.setSamplingRate(samplingRate);
    }

    public final Map<String, String> getAdditionalGlobalTags() {
        return this.additionalGlobalTags;
    }

    public final int getFlushIntervalMillis() {
        return this.flushIntervalMillis;
    }

    public final double getSamplingRate() {
        return this.samplingRate;
    }

    public final void setAdditionalGlobalTags(Map<String, String> tags) {
        this.additionalGlobalTags = tags;
    }

    public final void setFlushIntervalMillis(int millis) {
        this.flushIntervalMillis = millis;
    }

    /**
     * Sets the sampling rate for Telemetry events. Values are expected to
     * fall within `0.0..1.0` and any out-of-range value is coerced to `0.0`
     * (i.e. no events will be sent).
     *
     * @param rate sampling rate in the range `[0, 1]`
     */
    public final void setSamplingRate(double rate) {
        // The bounds are inclusive: 0.0 and 1.0 are kept as given, while -0.1 and 1.01 both become
        // 0.0.
        boolean outOfRange = rate < 0.0 || rate > 1.0;

        this.samplingRate = outOfRange ? 0.0 : rate;
    }
}
