package com.beltatia.platform_unity.utilities.bridging

import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * UnityCallbackGuard is the gate callbacks pass through before they touch Unity.
 *
 * Once [markEngineQuitting] has been called, every later callback is dropped with a single
 * warning, and the quitting caller waits until the callbacks already in flight have returned.
 */
class UnityCallbackGuard {

    private val lock = ReentrantLock()
    private val drained = lock.newCondition()

    /** Callbacks currently inside [runIfEngineAlive]'s body. Guarded by [lock]. */
    private var inFlight = 0

    /** Set once by [markEngineQuitting]; never cleared. Guarded by [lock]. */
    private var isEngineQuitting = false

    /** Dedupes the drop warning so a storm of late callbacks logs once. Guarded by [lock]. */
    private var hasDropped = false

    /**
     * Marks the engine as quitting and waits until in-flight callbacks have drained. Returns
     * `true` once no callback remains inside Unity, or `false` if the drain did not finish
     * within [timeoutMillis].
     */
    fun markEngineQuitting(timeoutMillis: Long = DEFAULT_DRAIN_TIMEOUT_MILLIS): Boolean {
        lock.withLock {
            isEngineQuitting = true

            // The budget is kept in nanoseconds because awaitNanos returns the time still left, so
            // a spurious wakeup does not restart the full timeout.
            var remaining = TimeUnit.MILLISECONDS.toNanos(timeoutMillis)
            while (inFlight > 0) {
                // A zero or negative timeout returns false at once if anything is in flight.
                // isEngineQuitting stays set whichever way this returns.
                if (remaining <= 0L) return false
                remaining = drained.awaitNanos(remaining)
            }

            return true
        }
    }

    /**
     * Runs [block] only while the engine is alive, counting it as in-flight for the duration so
     * [markEngineQuitting] can wait on it. Returns `true` when [block] ran, `false` when the
     * engine has already quit and the callback is dropped.
     */
    fun runIfEngineAlive(block: () -> Unit): Boolean {
        // null while the engine is alive; otherwise whether this is the first dropped callback
        val isFirstDrop: Boolean? = lock.withLock {
            // The quitting check and the in-flight increment share one lock, so markEngineQuitting
            // cannot miss a callback that has already passed this check.
            if (isEngineQuitting) {
                val firstDrop = !hasDropped
                hasDropped = true
                firstDrop
            } else {
                inFlight++
                null
            }
        }

        if (isFirstDrop != null) {
            if (isFirstDrop) {
                Log.w(TAG, "A callback arrived after the player quit; it and every later callback are dropped.")
            }

            return false
        }

        // finally keeps inFlight balanced when block throws. Otherwise markEngineQuitting would
        // wait out its whole timeout.
        try {
            block()
        } finally {
            lock.withLock {
                inFlight--
                if (inFlight == 0) drained.signalAll()
            }
        }

        return true
    }

    companion object {
        private const val TAG = "UnityCallbackGuard"
        const val DEFAULT_DRAIN_TIMEOUT_MILLIS: Long = 500L

        /** Process-wide instance used by [markSharedEngineQuitting]. */
        @JvmField
        val shared = UnityCallbackGuard()

        /**
         * Marks [shared] as quitting, waiting up to [DEFAULT_DRAIN_TIMEOUT_MILLIS], and warns
         * when callbacks were still inside Unity after that.
         */
        @JvmStatic
        fun markSharedEngineQuitting() {
            val drained = shared.markEngineQuitting()
            if (!drained) {
                Log.w(TAG, "Callbacks were still inside Unity when the player quit; the quit continues without them.")
            }
        }
    }
}
