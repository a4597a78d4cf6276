/*
 * Registers counters, gauges and histograms by caller-given name, and gives each the fixed global
 * attributes merged with its own per-call tags. Each create method builds a new instrument, then
 * getOrAdd, holding one lock, keeps the first instrument registered under that name and throws if
 * the name is reused for another kind. instrument() and instrumentList() read the same map under
 * that lock.
 */
package com.beltatia.platform.api.telemetry

import com.beltatia.platform.services.telemetry.PlatformTelemetryConfig
import com.beltatia.platform.services.telemetry.PlatformTelemetryHelpers
import com.beltatia.platform.services.telemetry.PlatformTelemetryLog
import com.beltatia.platform.services.telemetry.TelemetryClock
import com.beltatia.platform.services.telemetry.TelemetryCounterImpl
import com.beltatia.platform.services.telemetry.TelemetryGaugeImpl
import com.beltatia.platform.services.telemetry.TelemetryHistogramImpl
import com.beltatia.platform.services.telemetry.TelemetryInstrumentImpl

class TelemetryMetrics(
    config: PlatformTelemetryConfig,
    attributes: Map<String, String>,
    private val clock: TelemetryClock
) {
    private val gameId = config.gameId
    private val instruments = mutableMapOf<String, TelemetryInstrumentImpl>()
    private val instrumentsLock = Object()

    /**
     * Later puts overwrite earlier ones, so a constructor attribute named "game_id" replaces the
     * config value; every key here becomes reserved for per-metric tags.
     */
    private val globalAttributes: Map<String, String> = buildMap {
        put("game_id", config.gameId)
        put("sdk_environment", config.environment)
        put("platform", config.platform)
        put("game_version", config.gameVersion)
        put("sdk_version", config.sdkVersion)
        putAll(attributes)
    }

    @JvmOverloads
    fun createCounter(name: String, description: String = "", unit: String = "", tags: Map<String, String>? = null): TelemetryCounter {
        // The instrument is built even when the name is already registered; in that case this
        // object is discarded and the existing one is returned.
        val counter = TelemetryCounterImpl(
            PlatformTelemetryHelpers.INSTANCE.metricFullyQualifiedName(gameId, name, unit),
            description, unit, metricTags(tags), clock
        )
        return getOrAdd(name, counter)
    }

    @JvmOverloads
    fun createGauge(name: String, description: String = "", unit: String = "", tags: Map<String, String>? = null): TelemetryGauge {
        val gauge = TelemetryGaugeImpl(
            PlatformTelemetryHelpers.INSTANCE.metricFullyQualifiedName(gameId, name, unit),
            description, unit, metricTags(tags), clock
        )
        return getOrAdd(name, gauge)
    }

    @JvmOverloads
    fun createHistogram(
        name: String,
        description: String = "",
        unit: String = "",
        tags: Map<String, String>? = null,
        buckets: List<Double>? = null
    ): TelemetryHistogram {
        val histogram = TelemetryHistogramImpl(
            PlatformTelemetryHelpers.INSTANCE.metricFullyQualifiedName(gameId, name, unit),
            description, unit, metricTags(tags), buckets, clock
        )
        return getOrAdd(name, histogram)
    }

    internal fun instrument(name: String): TelemetryInstrumentImpl? {
        synchronized(instrumentsLock) {
            // Scans the values by instrument.name instead of looking up the map key given to the
            // create methods.
            instruments.values.forEach { instrument ->
                if (instrument.name == name) {
                    return instrument
                }
            }
        }
        // Reached when nothing matched, including when no instrument was registered.
        PlatformTelemetryLog.e("Could not find instrument $name")
        return null
    }

    private fun metricTags(tags: Map<String, String>?): Map<String, String> {
        val merged = globalAttributes.toMutableMap()
        tags?.forEach { tag ->
            if (merged.containsKey(tag.key)) throw TelemetryError.ReservedTag(tag.key)
            merged[tag.key] = tag.value
        }
        return merged
    }

    // Returns the already registered instrument of the same kind, or registers the new one.
    private inline fun <reified T : TelemetryInstrumentImpl> getOrAdd(name: String, instrument: T): T {
        synchronized(instrumentsLock) {
            val existing = instruments[name]
            if (existing != null) {
                // The reified T checks the runtime class: createGauge("fps") after
                // createCounter("fps") finds the counter and throws unless it is also a
                // TelemetryGaugeImpl.
                if (existing !is T) throw TelemetryError.DuplicateMetricName(name)
                // The existing instrument keeps its original description, unit, tags and buckets,
                // and this call's arguments are ignored.
                PlatformTelemetryLog.d("Found instrument with the same name ('$name'), returning existing one")
                return existing
            }
            instruments[name] = instrument
            return instrument
        }
    }

    internal fun instrumentList(): List<TelemetryInstrumentImpl> {
        // Copies under the lock, so callers can iterate while other threads register instruments.
        return synchronized(instrumentsLock) { instruments.values.toMutableList() }
    }
}
