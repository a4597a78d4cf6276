package adsmanager.core.telemetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Identifier for one telemetry series: a metric name plus tags.
 *
 * Encoding to the string key format happens in one place ([TelemetrySnapshot.encodeKey]).
 */
@Serializable
data class TelemetrySeriesKey(
    @SerialName("m") val metric: String,
    @SerialName("t") val tags: List<TelemetryTag>,
) {
    /**
     * Builds a key with exactly one tag, which encodes as "metric|tagKey=tagValue" and so meets
     * decodeKey's one-tag minimum.
     */
    companion object {
        /** Common single-tag key (e.g. `level = "L3"`). */
        fun of(metric: String, tagKey: String, tagValue: String): TelemetrySeriesKey =
            TelemetrySeriesKey(metric, listOf(TelemetryTag(tagKey, tagValue)))
    }
}
