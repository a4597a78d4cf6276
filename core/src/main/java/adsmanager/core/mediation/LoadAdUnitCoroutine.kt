package adsmanager.core.mediation

import adsmanager.core.internal.LoadTrigger

/** The load attempt body: flips [AdUnitLoadState.LOADING], tags the chain clock, and
 * hands the load to the callbacks. */
internal class LoadAdUnitCoroutine(
    private val loader: AdUnitLoader,
    private val trigger: LoadTrigger,
    private val attempt: Int,
    private val floorAttempt: Int,
    private val retryLimit: Int,
    private val timeoutMillis: Long,
    private val phased: Boolean,
) {
    suspend operator fun invoke(): Any? {
        // Set before the load begins, so state reads LOADING for the whole attempt.
        loader.state = AdUnitLoadState.LOADING
        loader.emit(
            "loading",
            "trigger=${trigger.value} retry=$attempt floor_retry=$floorAttempt phased=$phased"
        )
        // The chain start is recorded once, on the first attempt of the chain.
        val started = loader.chainStartedAtMs ?: loader.clock.nowMs().also { loader.chainStartedAtMs = it }
        // Every attempt in a chain passes the same start time, so elapsed time spans all retries
        // until READY clears it.
        return loader.callbacks.performLoad(
            loader.ad, trigger, attempt, floorAttempt, retryLimit, timeoutMillis, phased, started
        )
    }
}
