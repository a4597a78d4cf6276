package adsmanager.core.telemetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A snapshot of metrics for one time window.
 *
 * Counters are in [counts], histograms in [histograms]; both are keyed by the encoded string of a
 * [TelemetrySeriesKey] ([encodeKey]). The window is carried as start and end times in ms.
 */
@Serializable
data class TelemetrySnapshot(
    @SerialName("v") val version: Int = 3,
    @SerialName("startMs") val windowStartMs: Long,
    @SerialName("endMs") val windowEndMs: Long,
    val counts: Map<String, Long>,
    @SerialName("hist") val histograms: Map<String, TelemetryHistogram> = emptyMap(),
) {
    val isEmpty: Boolean get() = counts.isEmpty() && histograms.isEmpty()

    companion object {
        private const val FIELD = '|' // metric | tagKey=tagValue ...
        private const val PAIR = '='

        /** String encoding of a series key: `"m|k=v|k2=v2"`. */
        fun encodeKey(key: TelemetrySeriesKey): String = buildString {
            append(key.metric)
            for (t in key.tags) {
                append(FIELD); append(t.key); append(PAIR); append(t.value)
            }
        }

        /** Inverse of [encodeKey]; returns null for a malformed key. */
        fun decodeKey(s: String): TelemetrySeriesKey? {
            val parts = s.split(FIELD)
            // A decodable key needs a non-empty metric and at least one tag. A '|' inside a metric
            // or tag would shift the split.
            if (parts.size < 2 || parts[0].isEmpty()) return null
            val tags = parts.drop(1).map { p ->
                val eq = p.indexOf(PAIR)
                // Because map is inline, this return exits decodeKey itself, so one tag with an
                // empty key or value rejects the whole key. Splitting at the first '=' lets values
                // contain '=' but not tag keys.
                if (eq <= 0 || eq == p.length - 1) return null
                TelemetryTag(p.substring(0, eq), p.substring(eq + 1))
            }
            return TelemetrySeriesKey(parts[0], tags)
        }

        /** Component-wise merge; either side may be null. Returns null if both are null or empty. */
        fun merge(a: TelemetrySnapshot?, b: TelemetrySnapshot?): TelemetrySnapshot? {
            if (a == null || a.isEmpty) return if (b == null || b.isEmpty) null else b
            if (b == null || b.isEmpty) return a
            // Copies leave a's maps unchanged. Matching counters add, and keys found only in b
            // follow a's in order.
            val counts = LinkedHashMap(a.counts).also { m ->
                for ((k, v) in b.counts) m[k] = (m[k] ?: 0L) + v
            }
            val hist = LinkedHashMap(a.histograms).also { m ->
                for ((k, v) in b.histograms) m[k] = m[k]?.plus(v) ?: v
            }
            // The window widens to cover both inputs: [1000, 2000] and [1500, 3000] give [1000,
            // 3000]. The version takes its default.
            return TelemetrySnapshot(
                windowStartMs = minOf(a.windowStartMs, b.windowStartMs),
                windowEndMs = maxOf(a.windowEndMs, b.windowEndMs),
                counts = counts,
                histograms = hist,
            )
        }
    }
}
