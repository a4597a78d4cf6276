/*
 * Runs one APS bid request through an injected loader and makes sure the caller's reply fires
 * exactly once. Whichever comes first wins: the loader's callback, a stall timeout, or a
 * synchronous throw. An AtomicBoolean shared by those three paths settles the race, and latency is
 * measured with the injected clock from the start of run. Stall timeouts run on one shared daemon
 * thread, and delivery goes through a pluggable function that either runs inline or posts to a
 * Handler.
 */
package adsmanager.core.mediation.aps

import adsmanager.core.api.LogLevel
import adsmanager.core.internal.Clock
import adsmanager.core.internal.SystemClock
import adsmanager.core.utils.WildLogger
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object ApsBidRunner {
    const val BID_STALL_TIMEOUT_MS: Long = 30_000L

    /** One daemon thread that fires the stall timeouts of all bid requests. */
    private val stallTimer: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { task ->
            Thread(task, "wild-aps-bid-stall").apply { isDaemon = true }
        }
    }

    /**
     * Returns a delivery function that posts each callback to the handler's looper, by default the
     * main thread; the default Handler is created once per call of this function, not per
     * callback.
     */
    fun deliverOnMainThread(
        handler: Handler = Handler(Looper.getMainLooper())
    ): (() -> Unit) -> Unit = { callback ->
        handler.post {
            callback()
        }
    }

    fun run(
        apsBidLoader: IApsBidLoader,
        request: ApsBidRequest,
        deliverToCallbackThread: (() -> Unit) -> Unit = DeliverOnCallbackThread,
        stallTimeoutMs: Long = BID_STALL_TIMEOUT_MS,
        scheduleTimeout: (Long, () -> Unit) -> Unit = ::scheduleOnStallTimer,
        clock: Clock = SystemClock,
        reply: (ApsBid?, ApsBidOutcome) -> Unit,
    ) {
        val once = AtomicBoolean(false)
        val startedAtMs = clock.nowMs()
        // Settles the bid once: the first of response, stall or synchronous throw wins.
        val callback: (ApsBid?, ApsBidResult) -> Unit = { bid, result ->
            if (once.compareAndSet(false, true)) {
                val latencyMs = clock.nowMs() - startedAtMs
                // A delivered bid decides between RESPONSE and ERROR itself; only a null bid uses
                // the passed result, such as STALLED or SDK_THREW.
                val outcome = bid?.let { ApsBidOutcome.from(it, latencyMs) }
                    ?: ApsBidOutcome(result, latencyMs)
                deliverToCallbackThread { reply(bid, outcome) }
            }
        }
        // A zero or negative timeout schedules no stall, so a loader that never calls back leaves
        // reply uncalled.
        if (stallTimeoutMs > 0L) {
            scheduleTimeout(
                stallTimeoutMs,
                {
                    // The warning is logged only if nothing has settled yet; the callback below
                    // still goes through compareAndSet and does nothing once the bid has arrived.
                    if (!once.get()) {
                        WildLogger.INSTANCE.log(
                            "[Mediation] APS bid stalled, loading MAX without an Amazon bid " +
                                "ad_type=${request.adType} timeout_ms=$stallTimeoutMs",
                            LogLevel.WARNING,
                        )
                    }
                    callback(null, ApsBidResult.STALLED)
                },
            )
        }
        try {
            apsBidLoader.loadBid(request) { bid ->
                callback(bid, ApsBidResult.RESPONSE)
            }
        } catch (_: Throwable) {
            // The loader threw synchronously.
            callback(null, ApsBidResult.SDK_THREW)
        }
    }

    fun scheduleOnStallTimer(delayMs: Long, task: () -> Unit) {
        stallTimer.schedule(
            Runnable { task() },
            delayMs,
            TimeUnit.MILLISECONDS,
        )
    }

    /** Runs each callback directly on the calling thread. */
    val DeliverOnCallbackThread: (() -> Unit) -> Unit = { block -> block() }
}
