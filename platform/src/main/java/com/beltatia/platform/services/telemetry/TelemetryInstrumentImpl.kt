/*
 * Base for telemetry instruments that records a start time from the clock at construction and
 * gives subclasses shared tag helpers. The helpers merge per-call tags into the context tags,
 * build an order-independent key for a tag set, and turn tags into sanitized export attributes.
 * Subclasses supply collectMetric and share the volatile dirty flag and the lock object.
 */
package com.beltatia.platform.services.telemetry

import com.beltatia.platform.api.telemetry.TelemetryError
import com.beltatia.platform.api.telemetry.TelemetryInstrument

internal abstract class TelemetryInstrumentImpl(
    override val name: String,
    val description: String,
    val unit: String,
    val contextTags: Map<String, String>,
    val clock: TelemetryClock
) : TelemetryInstrument {
    val startTimeUnixNano = clock.unixNanoseconds()

    @Volatile
    var isDirty: Boolean = true

    val dataPointsLock = Any()

    abstract fun collectMetric(): TelemetryMetricData?

    fun mergedTags(explicit: Map<String, String>?): Map<String, String> {
        // With no explicit tags, the context map itself is returned, not a copy.
        if (explicit == null) return contextTags

        val merged = contextTags.toMutableMap()
        explicit.forEach { (key, value) ->
            val existing = merged[key]
            if (existing != null) {
                // A key already in the context tags may repeat only with the same value; a
                // different value throws.
                if (existing != value) {
                    throw TelemetryError.ConflictingTagValue(key)
                }
            } else {
                merged[key] = value
            }
        }
        return merged
    }

    fun dataPointKey(tags: Map<String, String>?): String {
        if (tags == null) return EMPTY_KEY
        // Sorting by key makes the result independent of map order, e.g. {b=2, a=1} gives
        // "a:1,b:2,".
        return tags.entries.sortedBy { it.key }.joinToString(separator = "") { "${it.key}:${it.value}," }
    }

    fun exportAttributes(tags: Map<String, String>): List<TelemetryAttribute> {
        return tags.mapNotNull { (key, value) ->
            val safeKey = PlatformTelemetryHelpers.INSTANCE.sanitizeTag(key)
            val safeValue = PlatformTelemetryHelpers.INSTANCE.sanitizeTag(value)
            // The limit counts key and value lengths together after sanitizing; an over-long tag
            // is logged and left out of the list.
            if (safeKey.length + safeValue.length > INVALID_TAG_THRESHOLD) {
                PlatformTelemetryLog.w(
                    "Ignoring invalid tag $key with value $value, errors found: should have at most 200 characters."
                )
                null
            } else {
                TelemetryAttribute(
                    key = safeKey,
                    stringValue = safeValue,
                )
            }
        }
    }

    private companion object {
        private const val EMPTY_KEY = ""
        private const val INVALID_TAG_THRESHOLD = 200
    }
}
