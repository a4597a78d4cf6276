package adsmanager.core.mediation.aps

/**
 * Outcome of one bid request, rendered to analytics params.
 * Pure: safe to call from any thread.
 */
data class ApsBidOutcome(
    val result: ApsBidResult,
    /** Wait/fetch duration in ms; 0 when no bid was attempted. */
    val latencyMs: Long,
    val errorDescription: String? = null,
) {

    /**
     * Renders result, latency and any usable error description to analytics string params.
     */
    fun analyticsParams(): Map<String, String> =
        buildMap<String, String> {
            put("aps_bid_result", result.value)
            // Latency is written in decimal, so 250L becomes "250".
            put("aps_bid_latency_ms", latencyMs.toString())
            // Null, empty or whitespace-only descriptions add no aps_bid_error key, leaving two
            // entries.
            errorDescription?.takeIf { it.isNotBlank() }?.let {
                put("aps_bid_error", it)
            }
        }

    companion object {
        /**
         * Shared default when no bid request is made; its map holds the result and latency "0".
         */
        val NOT_ATTEMPTED = ApsBidOutcome(ApsBidResult.NOT_ATTEMPTED, latencyMs = 0L)

        /**
         * Maps a delivered [ApsBid] to an outcome: a successful bid is [ApsBidResult.RESPONSE],
         * an unsuccessful one is [ApsBidResult.ERROR] with its description.
         */
        fun from(bid: ApsBid, latencyMs: Long) =
            ApsBidOutcome(
                result = if (bid.isSuccess) ApsBidResult.RESPONSE else ApsBidResult.ERROR,
                latencyMs = latencyMs,
                errorDescription = bid.errorDescription,
            )
    }
}
