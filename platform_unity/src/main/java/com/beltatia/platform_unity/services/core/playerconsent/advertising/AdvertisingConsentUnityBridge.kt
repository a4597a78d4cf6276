package com.beltatia.platform_unity.services.core.playerconsent.advertising

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.unity3d.player.UnityPlayer
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentCoordinator
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentError
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentHandlerScheduler
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentOptions
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentOutcome
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentProviderErrorCode
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentSnapshot
import com.beltatia.platform.core.playerconsent.advertising.AdvertisingConsentUmpProvider

/**
 * Unity bridge for advertising consent.
 *
 * The coordinator is created on the first `start` once an Activity is
 * available. `start` therefore also owns the retry loop that waits for one.
 */
object AdvertisingConsentUnityBridge {
    private const val TAG = "AdvertisingConsent"

    /**
     * Writes happen on the main thread, but `isPrivacyOptionsRequired` reads this from any thread.
     */
    @Volatile
    private var coordinator: AdvertisingConsentCoordinator? = null
    private var callback: IAdvertisingConsentCallback? = null
    private var coordinatorOptions: AdvertisingConsentOptions? = null

    /**
     * Generation counter bumped by every `start` call and by `reset`. A
     * retry-loop leg only proceeds while its generation is still current, so a
     * newer `start` abandons older pending attempts.
     */
    private var startGeneration = 0

    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /** Provider for the current Activity. Tests substitute a fake. */
    internal var activityProvider: () -> Activity? = { UnityPlayer.currentActivity }

    /** Builds the coordinator. Tests substitute a fake. */
    internal var coordinatorFactory: (AdvertisingConsentOptions, Activity) -> AdvertisingConsentCoordinator =
        { options, activity -> AdvertisingConsentCoordinator(options, AdvertisingConsentUmpProvider(activity), AdvertisingConsentHandlerScheduler(), activityProvider) }

    @JvmStatic
    fun registerCallback(callback: IAdvertisingConsentCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun isPrivacyOptionsRequired(): Boolean {
        return try {
            // A plain read: it must be safe to call from any thread and before
            // `start`. When no coordinator exists yet, report false instead of
            // constructing one off the main thread.
            coordinator?.isPrivacyOptionsRequired() ?: false
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read the privacy options requirement", e)
            false
        }
    }

    @JvmStatic
    fun start(
        presentationTimeoutMs: Long,
        deadHostRetryIntervalMs: Long,
        flowTimeoutMs: Long,
        retryLimit: Int,
        retryableErrors: String,
        formsEnabled: Boolean
    ) {
        // The options and the parsed error list are built on the caller's thread, before the hop
        // to the main thread.
        val options = AdvertisingConsentOptions(
            presentationTimeoutMs = presentationTimeoutMs,
            deadHostRetryIntervalMs = deadHostRetryIntervalMs,
            providerTimeoutMs = flowTimeoutMs,
            maxFormShowRetries = retryLimit,
            retryableShowErrors = parseRetryableErrors(retryableErrors),
            debug = formsEnabled
        )
        runOnMain {
            // A fresh start supersedes any attempt still waiting for an
            // Activity from a previous call.
            startGeneration++
            val generation = startGeneration
            // This try only covers the first, synchronous leg. Legs run later from `postDelayed`
            // are outside it.
            try {
                withCoordinator(options, 0L, generation) { coordinator ->
                    coordinator.start { snapshot ->
                        if (snapshot.outcome == AdvertisingConsentOutcome.AlreadyInProgress) {
                            // The running flow's settle callback delivers its
                            // own snapshot.
                            Log.w(TAG, "start called while a flow is in flight; the running flow keeps the settled callback")
                            return@start
                        }
                        // The callback is read when the flow settles, so a `registerCallback` made
                        // after `start` still receives the snapshot.
                        callback?.OnFlowSettled(snapshot.toJsonString())
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start the consent flow", e)
                callback?.OnFlowSettled(
                    errorSnapshot("Unknown", e.message.orEmpty())
                )
            }
        }
    }

    @JvmStatic
    fun showPrivacyOptions() {
        runOnMain {
            val current = coordinator
            if (current == null) {
                Log.e(TAG, "showPrivacyOptions called before start")
                callback?.OnPrivacyOptionsClosed(
                    AdvertisingConsentError(
                        "InvalidOperation",
                        "showPrivacyOptions called before start"
                    ).toJsonString()
                )
                return@runOnMain
            }
            try {
                current.showPrivacyOptions { error ->
                    callback?.OnPrivacyOptionsClosed(error?.toJsonString().orEmpty())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to show the privacy options form", e)
                callback?.OnPrivacyOptionsClosed(
                    AdvertisingConsentError(
                        "Unknown",
                        e.message.orEmpty()
                    ).toJsonString()
                )
            }
        }
    }

    @JvmStatic
    fun reset() {
        // Runs on the main thread so it cannot race a `start` mutating the
        // same fields.
        runOnMain {
            // Invalidate every parked retry leg: its generation no longer
            // matches and it abandons itself on the next wake.
            startGeneration++
            try {
                coordinator?.reset()
            } catch (e: Exception) {
                // A failed reset must not block dropping the cached
                // coordinator.
                Log.e(TAG, "Failed to reset consent state", e)
            }
            coordinator = null
            coordinatorOptions = null
        }
    }

    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs at once, inside the caller's frame. From any other
        // thread it is queued and this returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    /**
     * Resolves the coordinator for [options] and runs [onReady] with it,
     * retrying while no Activity is available.
     *
     * The retry loop is bounded by the request's own `presentationTimeoutMs`
     * and re-checks the generation on every wake: a fresh `start` (or
     * `reset`) supersedes a parked attempt, which abandons itself rather
     * than deliver a stale OnFlowSettled.
     *
     * An existing coordinator is reused while its flow or a privacy-options
     * form is in flight, or when the requested options are identical to
     * [coordinatorOptions]; otherwise a new one is built.
     */
    private fun withCoordinator(
        options: AdvertisingConsentOptions,
        waitedMs: Long,
        generation: Int,
        onReady: (AdvertisingConsentCoordinator) -> Unit
    ) {
        // Each leg carries the generation of the `start` that scheduled it, and `start` and
        // `reset` both bump the counter on the main thread, so a leg parked before either of them
        // stops here without settling.
        if (generation != startGeneration) {
            Log.w(TAG, "a later start or a reset abandoned the start attempt parked waiting for an Activity")
            return
        }
        val existing = coordinator
        // A running flow or an open privacy-options form keeps the current coordinator even when
        // the options differ. Equal options also reuse it, so repeating `start` with the same
        // arguments never rebuilds it.
        if (existing != null && (existing.isInFlight
                || options == coordinatorOptions
                || existing.isPrivacyOptionsInFlight)) {
            // While a privacy-options form is open the coordinator is kept
            // instead of being rebuilt; the new options wait for a later start.
            if (!existing.isInFlight && options != coordinatorOptions) {
                Log.w(TAG, "start arrived with different options while a privacy-options form is open; keeping the coordinator and deferring the option change")
            }
            onReady(existing)
            return
        }
        val activity = activityProvider()
        if (activity != null) {
            val created = coordinatorFactory(options, activity)
            coordinator = created
            coordinatorOptions = options
            onReady(created)
            return
        }
        // The Activity is looked up before the time budget is checked, so one that appears on the
        // final wake is still used.
        if (waitedMs >= options.presentationTimeoutMs) {
            Log.e(TAG, "No presentable Activity within ${options.presentationTimeoutMs} ms; settling Unavailable")
            callback?.OnFlowSettled(
                errorSnapshot("NoPresenter", "No presentable Activity")
            )
            return
        }
        Log.w(TAG, "No current Activity yet; retrying in ${options.deadHostRetryIntervalMs} ms")
        mainHandler.postDelayed(
            {
                withCoordinator(
                    options,
                    options.deadHostRetryIntervalMs + waitedMs,
                    generation,
                    onReady
                )
            },
            options.deadHostRetryIntervalMs
        )
    }

    private fun errorSnapshot(
        code: String,
        message: String
    ): String {
        // Every bridge-side failure settles with outcome Unavailable, and the code tells Unity
        // why.
        return AdvertisingConsentSnapshot.unknown()
            .copy(
                outcome = AdvertisingConsentOutcome.Unavailable,
                error = AdvertisingConsentError(code, message)
            )
            .toJsonString()
    }

    /**
     * Parses the Unity-supplied comma-separated list of error-code names.
     *
     * An empty or all-blank list resolves to `InvalidOperation`. Unknown names
     * are logged and ignored.
     */
    internal fun parseRetryableErrors(
        retryableErrors: String
    ): Set<AdvertisingConsentProviderErrorCode> {
        if (retryableErrors.isBlank()) {
            return setOf(AdvertisingConsentProviderErrorCode.InvalidOperation)
        }
        // A non-blank list whose entries are all empty, such as ",", yields an empty set, not the
        // `InvalidOperation` default.
        return retryableErrors.split(',').mapNotNull { raw ->
            val name = raw.trim()
            if (name.isEmpty()) {
                null
            } else {
                AdvertisingConsentProviderErrorCode.entries.firstOrNull { it.name == name }
                    ?: run {
                        Log.w(TAG, "Unknown retryable error name \"$name\"; ignored")
                        null
                    }
            }
        }.toSet()
    }

    internal fun resetForTest() {
        callback = null
        coordinator = null
        coordinatorOptions = null
        // Bumping the generation also abandons retry legs left parked by an earlier test.
        startGeneration++
    }
}
