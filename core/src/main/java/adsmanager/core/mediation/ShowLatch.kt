package adsmanager.core.mediation

/**
 * Immutable state for the "an ad is currently on screen" latch.
 *
 * The [adUnitId] is the owner of the active show, null when no ad is
 * showing. The [sinceMs] is the time at acquisition, used to compute
 * elapsed time.
 *
 * Transitions are returned as new [ShowLatch] values. There is no
 * mutable state on this class.
 */
data class ShowLatch(
    val adUnitId: String?,
    val sinceMs: Long,
) {
    /**
     * Ownership rests only on adUnitId. An idle latch never expires, whatever its sinceMs.
     */
    val isShowing: Boolean get() = adUnitId != null

    /** Returns elapsed ms between acquisition and [nowMs]. */
    fun elapsedMs(nowMs: Long): Long = nowMs - sinceMs

    /**
     * Returns a "self-healed" version of this latch. When the latch is
     * held but has expired, the healed form is [IDLE]; otherwise the
     * latch itself is returned unchanged.
     */
    fun resolved(nowMs: Long, timeoutMs: Long = DEFAULT_TIMEOUT_MS): ShowLatch =
        if (hasExpired(nowMs, timeoutMs)) IDLE else this

    /**
     * Returns a latch that releases ownership only if [adUnitId] matches
     * the current holder; an idle latch stays [IDLE].
     */
    fun releasedBy(adUnitId: String): ShowLatch =
        if (this.adUnitId == null) IDLE
        else if (this.adUnitId == adUnitId) IDLE
        else this

    /**
     * True when the latch is held and has been held for at least
     * [timeoutMs], or when the elapsed time is negative.
     */
    fun hasExpired(nowMs: Long, timeoutMs: Long = DEFAULT_TIMEOUT_MS): Boolean =
        isShowing && (elapsedMs(nowMs) >= timeoutMs || elapsedMs(nowMs) < 0L)

    /**
     * Data-class equality compares sinceMs too, so ShowLatch(null, 5) is idle but not equal to
     * IDLE. Test isShowing, not == IDLE.
     */
    companion object {
        /** Sentinel for "no ad is showing". */
        val IDLE: ShowLatch = ShowLatch(adUnitId = null, sinceMs = 0L)

        /** Default TTL after which an unreleased latch self-heals. */
        const val DEFAULT_TIMEOUT_MS: Long = 3 * 60_000L   // 3 minutes

        // The non-null parameter means the result always reports isShowing. With sinceMs 1_000 and
        // the default timeout, the latch expires at nowMs 181_000 (elapsed 180_000 >= 180_000).
        fun showing(adUnitId: String, sinceMs: Long): ShowLatch =
            ShowLatch(adUnitId, sinceMs)
    }
}
