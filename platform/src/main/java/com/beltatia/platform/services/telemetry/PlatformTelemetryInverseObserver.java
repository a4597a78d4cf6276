/*
 * Adapts the legacy observer calls, whose tags and histogram bounds arrive as JSON strings, onto
 * the platform metrics API. The create methods register an instrument through the metrics object
 * and return its name, or "" when telemetry is null or creation throws. The record methods look
 * the instrument up by that name and act only when it exists and has the matching kind. Tags are
 * parsed on each call by one shared Gson instance, and a parse failure becomes null tags rather
 * than an error. Exceptions raised inside the guarded calls are logged and swallowed.
 */
package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.api.telemetry.TelemetryCounter;
import com.beltatia.platform.api.telemetry.TelemetryGauge;
import com.beltatia.platform.api.telemetry.TelemetryHistogram;
import com.beltatia.platform.api.telemetry.TelemetryMetrics;
import com.beltatia.platform.core.telemetry.legacy.IAndroidTelemetryObserver;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

public final class PlatformTelemetryInverseObserver implements IAndroidTelemetryObserver {
    private final Telemetry telemetry;
    private final Gson gson = new Gson();

    public PlatformTelemetryInverseObserver(final Telemetry telemetry) {
        this.telemetry = telemetry;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private Map<String, String> parseTags(final String tagsJson) {
        // A null tags string gives null tags without logging, unlike malformed JSON, which is
        // logged by the catch below.
        if (tagsJson == null) return null;
        try {
            // The TypeToken keeps the generic map type at runtime, so Gson builds a
            // string-to-string map; for example, {"env":"prod"} becomes a map with the single
            // entry env to prod.
            final Type type = new TypeToken<Map<String, ? extends String>>() {}.getType();
            return (Map<String, String>) gson.fromJson(tagsJson, type);
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.w("Failed to parse the tags JSON; passing null tags.", e);
            return null;
        }
    }

    /**
     * Returns null when telemetry or its metrics object is null; otherwise it returns whatever the
     * metrics lookup gives for this name.
     */
    private TelemetryInstrumentImpl instrument(final String name) {
        final TelemetryMetrics metrics = telemetry != null ? telemetry.getMetrics() : null;
        return metrics != null ? metrics.instrument$platform_release(name) : null;
    }

    // ------------------------------------------------------------------
    // IAndroidTelemetryObserver — tags and bounds arrive as JSON strings
    // ------------------------------------------------------------------

    @Override
    public void addCounter(final String name, final int delta, final String tagsJson) {
        final TelemetryInstrumentImpl instrument = instrument(name);
        // The instanceof test also rejects null, so an unknown name, or a name registered as
        // another instrument kind, turns the call into a silent no-op.
        final TelemetryCounter counter = instrument instanceof TelemetryCounter ? (TelemetryCounter) instrument : null;
        if (counter == null) return;
        try {
            // parseTags runs inside the try, but it already catches its own parse errors, so this
            // catch only sees failures from the counter itself.
            counter.add(delta, parseTags(tagsJson));
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge addCounter failed for " + name, e);
        }
    }

    @Override
    public String createCounter(
            final String name,
            final String description,
            final String unit,
            final String tagsJson
    ) {
        // An empty string is the failure result for every create method, both here and in the
        // catch below.
        if (telemetry == null) return "";
        try {
            // The returned name is the key that addCounter later passes to instrument() to find
            // this counter.
            return telemetry.getMetrics().createCounter(name, description, unit, parseTags(tagsJson)).getName();
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge createCounter failed for " + name, e);
            return "";
        }
    }

    @Override
    public String createGauge(
            final String name,
            final String description,
            final String unit,
            final String tagsJson
    ) {
        if (telemetry == null) return "";
        try {
            return telemetry.getMetrics().createGauge(name, description, unit, parseTags(tagsJson)).getName();
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge createGauge failed for " + name, e);
            return "";
        }
    }

    @Override
    public String createHistogram(
            final String name,
            final String description,
            final String unit,
            final String tagsJson,
            final String boundsJson
    ) {
        if (telemetry == null) return "";
        // Bounds stay null when boundsJson is null, because Gson returns null for null input, or
        // when it fails to parse; for example, "[1,5,10]" parses to [1.0, 5.0, 10.0].
        List<Double> bounds = null;
        try {
            final Double[] parsedBounds = gson.fromJson(boundsJson, Double[].class);
            if (parsedBounds != null) {
                bounds = ArraysKt.toList(parsedBounds);
            }
        } catch (final Exception e) {
            // Unparseable bounds fall back to null bounds.
        }
        // Bounds parsing and instrument creation have separate try blocks, so bad bounds still
        // create a histogram, just with null bounds.
        try {
            return telemetry.getMetrics().createHistogram(name, description, unit, parseTags(tagsJson), bounds).getName();
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge createHistogram failed for " + name, e);
            return "";
        }
    }

    @Override
    public void observeHistogram(final String name, final double value, final String tagsJson) {
        final TelemetryInstrumentImpl instrument = instrument(name);
        // As with counters, a missing name or a name of another instrument kind makes the
        // observation a no-op.
        final TelemetryHistogram histogram = instrument instanceof TelemetryHistogram ? (TelemetryHistogram) instrument : null;
        if (histogram == null) return;
        try {
            histogram.observe(value, parseTags(tagsJson));
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge observeHistogram failed for " + name, e);
        }
    }

    @Override
    public void setGauge(final String name, final int value, final String tagsJson) {
        final TelemetryInstrumentImpl instrument = instrument(name);
        // As with counters, a missing name or a name of another instrument kind makes the set a
        // no-op.
        final TelemetryGauge gauge = instrument instanceof TelemetryGauge ? (TelemetryGauge) instrument : null;
        if (gauge == null) return;
        try {
            gauge.set(value, parseTags(tagsJson));
        } catch (final Exception e) {
            PlatformTelemetryLog.INSTANCE.e("Inverse-bridge setGauge failed for " + name, e);
        }
    }
}
