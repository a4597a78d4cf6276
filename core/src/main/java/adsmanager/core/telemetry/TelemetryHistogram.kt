package adsmanager.core.telemetry

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Histogram with 9 bucket upper bounds in ms plus a `+Inf` overflow bucket.
 */
@Serializable
data class TelemetryHistogram(
    @SerialName("c") val count: Long,
    @SerialName("s") val sum: Long,
    @SerialName("b") val buckets: List<Long>,
) {
    /** Bucket-wise sum of two histograms. */
    operator fun plus(other: TelemetryHistogram): TelemetryHistogram =
        TelemetryHistogram(
            count = count + other.count,
            sum = sum + other.sum,
            buckets = buckets.mapIndexed { i, v -> v + (other.buckets.getOrNull(i) ?: 0L) },
        )

    /** New histogram with one observation recorded. */
    fun record(valueMs: Long): TelemetryHistogram {
        // Bounds are inclusive: 250 maps to index 0, 251 to index 1, and 60_001 to index 9 (+Inf).
        val idx = bucketFor(valueMs)
        // If buckets is shorter than BOUNDS_MS.size + 1, count and sum still grow but no bucket
        // does.
        return copy(count = count + 1, sum = sum + valueMs, buckets = buckets.mapIndexed { i, v -> if (i == idx) v + 1 else v })
    }

    /**
     * plus keeps the left operand's bucket count; missing right buckets count as 0 and extra ones
     * are dropped.
     */
    companion object {
        /** Bucket upper bounds in ms. */
        val BOUNDS_MS: List<Long> = listOf(250, 500, 1_000, 2_000, 3_000, 5_000, 10_000, 30_000, 60_000)
        /** Empty histogram — `buckets.size == BOUNDS_MS.size + 1` (includes `+Inf`). */
        val EMPTY: TelemetryHistogram =
            TelemetryHistogram(count = 0, sum = 0, buckets = List(BOUNDS_MS.size + 1) { 0L })

        /** Index of the first bound `>= valueMs`, else the `+Inf` bucket. */
        fun bucketFor(valueMs: Long): Int =
            BOUNDS_MS.indexOfFirst { valueMs <= it }.let { if (it == -1) BOUNDS_MS.size else it }
    }
}
