package com.beltatia.platform.core.playerconsent.advertising

import android.app.Activity
import android.util.Log

/**
 * Drives the UMP consent flow: `requestConsentInfo`, then `loadForm` /
 * `showForm` when consent is required, and settles into an
 * [AdvertisingConsentSnapshot]. Owns no UI hosting; takes [activityProvider]
 * (a `() -> Activity?`) so it works across Activity lifetimes.
 *
 * [settle] is the single place a flow completes: it sets [snapshot] and
 * [settled] and invokes [onSettled] at most once per start.
 * [alreadyInProgressSnapshot] does not touch [snapshot] or [settled].
 */
class AdvertisingConsentCoordinator(
    private val options: AdvertisingConsentOptions,
    private val provider: AdvertisingConsentProvider,
    private val scheduler: AdvertisingConsentScheduler,
    private val activityProvider: () -> Activity?,
    private val onApplovinAtpMissing: ((acString: String) -> Unit)? = null,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    companion object {
        private const val TAG = "AdvertisingConsent"

        /**
         * State and trace names are the strings copied into the snapshot trace. Consent-info
         * results appear as TRACE_CONSENT_INFO_PREFIX plus the requirement name, for example
         * "ConsentInfo:Required".
         */
        internal const val STATE_REQUEST_CONSENT_INFO = "RequestConsentInfo"
        internal const val STATE_FORM_LOAD = "FormLoad"
        internal const val STATE_FORM_SHOW = "FormShow"
        internal const val STATE_SETTLED = "Settled"

        internal const val TRACE_CONSENT_INFO_PREFIX = "ConsentInfo:"
        internal const val TRACE_CONSENT_INFO_TIMED_OUT = "ConsentInfo:TimedOut"
        internal const val TRACE_CONSENT_INFO_FAILED = "ConsentInfo:Failed"

        /**
         * Not consulted by the form-show retry check, which uses options.maxFormShowRetries.
         */
        internal const val MAX_FORM_SHOW_RETRIES = 3

        internal const val SHOW_RETRY_DELAY_MS = 1_000L

        /** Retry cap for the privacy-options form, including missing-Activity attempts. */
        internal const val PRIVACY_OPTIONS_MAX_RETRIES = 5

        internal const val PRIVACY_OPTIONS_RETRY_DELAY_MS = 1_000L

        /** Error code used for provider and presentation timeouts. */
        internal val ERROR_TIMEOUT: String = "Timeout"

        /** `showPrivacyOptions` re-entry guard message. */
        const val PRIVACY_OPTIONS_ALREADY_OPEN =
            "A privacy-options flow is already open."
    }

    /** Single-flight latch. Cleared in [settle] and [reset]. */
    private var inFlight = false

    /** True after [settle] until the next [reset]. */
    private var settled = false

    /** Callback stored per-flight; invoked exactly once on settle. */
    private var onSettled: ((AdvertisingConsentSnapshot) -> Unit)? = null

    /** Timeout armed in [start] that settles the flow if no show attempt was made. */
    private var presentationTimeoutTask: AdvertisingConsentScheduler.Cancellable? = null

    /**
     * Monotonic flight token; bumped per [start] and per [reset]. Every
     * provider callback + scheduled retry captures this value and bails out
     * if it no longer matches [generation].
     */
    private var generation: Int = 0

    /** Number of form-show retries in the current flight; reset on each [start]. */
    internal var showRetryCount: Int = 0

    /** Set once a show attempt begins, so the presentation timeout no longer settles. */
    private var hasPresented: Boolean = false

    /** Error recorded by the last [settle]; copied into the snapshot. */
    private var flowError: AdvertisingConsentError? = null

    /** [CallGuard] has exactly one winner across all racing outcomes. */
    internal class CallGuard {
        private var completed: Boolean = false
        var timeoutTask: AdvertisingConsentScheduler.Cancellable? = null

        /**
         * Returns true ONLY on the first call; later calls return false.
         * Cancels [timeoutTask] on the first call so the watchdog can't fire late.
         */
        fun tryComplete(): Boolean {
            // The flag is set before the timer is cancelled, so the callback and the timer each
            // call this and only the first one proceeds. The loser sees false and drops out.
            if (completed) return false
            completed = true
            timeoutTask?.cancel()
            timeoutTask = null
            return true
        }
    }

    /** Last settled reading. Defaults to [AdvertisingConsentSnapshot.unknown]. */
    @Volatile
    var snapshot: AdvertisingConsentSnapshot = AdvertisingConsentSnapshot.unknown()
        // This is written only by settle and reset.
        private set

    /**
     * `start` was called while a flow was already in flight: resolve the
     * caller with a snapshot WITHOUT mutating [snapshot] or [settled].
     */
    private fun alreadyInProgressSnapshot(): AdvertisingConsentSnapshot =
        AdvertisingConsentSnapshot.unknown().copy(
            outcome = AdvertisingConsentOutcome.AlreadyInProgress,
        )

    /** True between [start] and the next [settle]. */
    val isInFlight: Boolean get() = inFlight

    /** Re-entry latch for the privacy-options path. */
    private var privacyOptionsInFlight: Boolean = false

    /** Whether the provider reports that a privacy-options entry point is required. */
    fun isPrivacyOptionsRequired(): Boolean = provider.privacyOptionsRequired

    /** True while a privacy-options flow is open. */
    val isPrivacyOptionsInFlight: Boolean get() = privacyOptionsInFlight

    /**
     * Guarded entry point: a second call while one is open resolves with
     * the re-entry error; otherwise the latch stays set until [onClosed] runs.
     * Refreshes consent info via [primePrivacyOptions] before presenting the form.
     */
    fun showPrivacyOptions(onClosed: (AdvertisingConsentError?) -> Unit) {
        // A rejected call leaves the latch set, because the open flow still owns it.
        if (privacyOptionsInFlight) {
            Log.w(
                TAG,
                "showPrivacyOptions called while a privacy-options flow is already " +
                    "open; resolving InvalidOperation",
            )
            onClosed(
                AdvertisingConsentError(
                    code = "InvalidOperation",
                    message = PRIVACY_OPTIONS_ALREADY_OPEN,
                ),
            )
            return
        }
        privacyOptionsInFlight = true
        // The latch is cleared before onClosed runs, so onClosed may open privacy options again.
        val closed: (AdvertisingConsentError?) -> Unit = { error ->
            privacyOptionsInFlight = false
            onClosed(error)
        }
        withPrivacyOptionsActivity(0L, closed) { activity ->
            primePrivacyOptions(activity, closed)
        }
    }

    /**
     * Synchronous clear that leaves [provider] clean for the next start.
     * Bumps [generation] so an in-flight callback can't settle the new
     * flight.
     */
    fun reset() {
        // The bump makes every captured generation stale. Callbacks, watchdogs and scheduled
        // retries that land after this return without settling.
        generation++
        inFlight = false
        onSettled = null
        presentationTimeoutTask?.cancel()
        presentationTimeoutTask = null
        settled = false
        snapshot = AdvertisingConsentSnapshot.unknown()
        provider.reset()
    }

    /**
     * Async flow: `requestConsentInfo` -> `loadForm`/`showForm` -> [settle].
     * [generation] is bumped so stale callbacks bail; [onSettled] is
     * stored so [settle] can invoke it.
     */
    fun start(onSettled: (AdvertisingConsentSnapshot) -> Unit) {
        // This is checked before settled, so a call during a flight gets AlreadyInProgress and
        // leaves snapshot and settled untouched.
        if (inFlight) {
            Log.w(TAG, "start called while a flow is in flight; resolving AlreadyInProgress")
            onSettled(alreadyInProgressSnapshot())
            return
        }
        // A settled coordinator replays its stored snapshot instead of running again. Only reset
        // clears this, so a new flight needs reset first.
        if (settled) {
            Log.i(
                TAG,
                "start called after the flow settled; resolving the settled snapshot",
            )
            onSettled(snapshot)
            return
        }
        inFlight = true
        generation++
        this.onSettled = onSettled
        trace.clear()
        showRetryCount = 0
        hasPresented = false
        flowError = null
        startTimeMs = clock()

        // Captured after the bump, so this timer belongs only to the flight being started.
        val thisGen = generation
        // This only settles if no show attempt began. Once showForm has started, the form may stay
        // open past this limit, so only the retry and error paths can end the flight.
        presentationTimeoutTask = scheduler.schedule(options.presentationTimeoutMs) {
            if (!isCurrentFlow(thisGen)) return@schedule
            if (!hasPresented) {
                Log.w(TAG, "presentation timeout expired before any show attempt")
                settle(
                    AdvertisingConsentOutcome.Unavailable,
                    AdvertisingConsentError(
                        code = ERROR_TIMEOUT,
                        message = "No show attempt was made in ${options.presentationTimeoutMs} ms",
                    ),
                )
            }
        }
        // This runs last, so every per-flight field is ready before any provider callback runs,
        // including one that comes back synchronously.
        enterRequestConsentInfo()
    }

    private fun enterRequestConsentInfo() {
        enterState(STATE_REQUEST_CONSENT_INFO)
        val requestGen = generation
        // Activity lookups retry until the accumulated startMs reaches presentationTimeoutMs. For
        // example, with a 250 ms interval and a 1000 ms timeout, lookups run at 0, 250, 500, 750
        // and 1000. The armed presentation timeout may settle first, and then isStillWanted ends
        // the loop.
        withActivity(startMs = 0L, isStillWanted = { isCurrentFlow(requestGen) }) { activity ->
            val watchdog = armProviderTimeout(requestGen) {
                // The trace entry is recorded before settling, so the snapshot's trace shows the
                // timeout as the reason.
                enterState(TRACE_CONSENT_INFO_TIMED_OUT)
                settleFromLocalDataOrUnavailable(
                    "requestConsentInfo did not answer in ${options.providerTimeoutMs} ms",
                    AdvertisingConsentError(
                        code = ERROR_TIMEOUT,
                        message = "requestConsentInfo did not answer in " +
                            "${options.providerTimeoutMs} ms",
                    ),
                )
            }
            provider.requestConsentInfo(
                activity = activity,
                debug = options.debug,
                onCompleted = { requirement ->
                    if (!watchdog.tryComplete() || !isCurrentFlow(requestGen)) return@requestConsentInfo
                    enterState(TRACE_CONSENT_INFO_PREFIX + requirement.name)
                    when (requirement) {
                        AdvertisingConsentRequirement.Required -> enterFormLoad()
                        AdvertisingConsentRequirement.NotRequired ->
                            settle(AdvertisingConsentOutcome.NotApplicable)
                        // Obtained and Unknown settle from the consent vector the provider already
                        // holds, with no form shown.
                        AdvertisingConsentRequirement.Obtained,
                        AdvertisingConsentRequirement.Unknown,
                        -> settle(reduceOutcome())
                    }
                },
                onFailed = { error ->
                    if (!watchdog.tryComplete() || !isCurrentFlow(requestGen)) return@requestConsentInfo
                    enterState(TRACE_CONSENT_INFO_FAILED)
                    // Fall back to consent data already stored on the device, if any.
                    settleFromLocalDataOrUnavailable(
                        cause = "requestConsentInfo failed: ${error.code} ${error.message}",
                        fallbackError = error.toAdvertisingConsentError(),
                    )
                },
            )
        }
    }

    private fun enterFormLoad() {
        enterState(STATE_FORM_LOAD)
        val requestGen = generation
        // Unlike the consent-info timeout, a loadForm timeout never falls back to local data. It
        // settles Unavailable.
        val watchdog = armProviderTimeout(requestGen) {
            settle(
                AdvertisingConsentOutcome.Unavailable,
                AdvertisingConsentError(
                    code = ERROR_TIMEOUT,
                    message = "loadForm did not answer in ${options.providerTimeoutMs} ms",
                ),
            )
        }
        provider.loadForm(
            onCompleted = {
                if (!watchdog.tryComplete() || !isCurrentFlow(requestGen)) return@loadForm
                enterFormShow()
            },
            onFailed = { error ->
                if (!watchdog.tryComplete() || !isCurrentFlow(requestGen)) return@loadForm
                Log.e(TAG, "loadForm failed: ${error.code} ${error.message}")
                settle(
                    AdvertisingConsentOutcome.Unavailable,
                    error.toAdvertisingConsentError(),
                )
            },
        )
    }

    private fun enterFormShow() {
        enterState(STATE_FORM_SHOW)
        val requestGen = generation
        withActivity(startMs = 0L, isStillWanted = { isCurrentFlow(requestGen) }) { activity ->
            // Mark the flow presented and clear the presentation timeout
            // before showing the form.
            hasPresented = true
            presentationTimeoutTask?.cancel()
            presentationTimeoutTask = null
            // showForm has no watchdog. Only the generation check guards its callback.
            provider.showForm(activity) { error ->
                if (!isCurrentFlow(requestGen)) return@showForm
                if (error == null) {
                    settle(reduceOutcome())
                } else if (isRetryableShowError(error.code) &&
                    showRetryCount < options.maxFormShowRetries
                ) {
                    showRetryCount += 1
                    Log.w(
                        TAG,
                        "show failed with retryable ${error.code}; retry " +
                            "$showRetryCount of ${options.maxFormShowRetries} " +
                            "in $SHOW_RETRY_DELAY_MS ms",
                    )
                    // This retry task is not kept. A reset or new start makes it a no-op through
                    // the generation check.
                    scheduler.schedule(SHOW_RETRY_DELAY_MS) {
                        if (!isCurrentFlow(requestGen)) return@schedule
                        enterFormLoad()
                    }
                } else {
                    // A retryable code that has used up its retries settles Unavailable. A
                    // non-retryable code settles Error.
                    if (isRetryableShowError(error.code)) {
                        Log.e(
                            TAG,
                            "show failed after ${options.maxFormShowRetries} retries: " +
                                "${error.code} ${error.message}",
                        )
                        settle(
                            AdvertisingConsentOutcome.Unavailable,
                            error.toAdvertisingConsentError(),
                        )
                    } else {
                        Log.e(
                            TAG,
                            "show failed with non-retryable ${error.code}: ${error.message}",
                        )
                        settle(
                            AdvertisingConsentOutcome.Error,
                            error.toAdvertisingConsentError(),
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps [provider]'s cached `gdprApplies` and the first purpose-consent
     * bit to an [AdvertisingConsentOutcome].
     */
    internal fun reduceOutcome(): AdvertisingConsentOutcome {
        // Only an explicit false means not applicable. A null gdprApplies falls through to the
        // vector check.
        if (provider.gdprApplies == false) return AdvertisingConsentOutcome.NotApplicable
        val vector = provider.purposeConsents
        return when {
            // The first character is the first purpose. For example, "1011" gives Granted, "0111"
            // gives Denied, and null or "" gives NotApplicable.
            vector.isNullOrEmpty() -> AdvertisingConsentOutcome.NotApplicable
            vector[0] == '1' -> AdvertisingConsentOutcome.Granted
            else -> AdvertisingConsentOutcome.Denied
        }
    }

    /** States entered during the current flight; copied into each snapshot. */
    private val trace = mutableListOf<String>()

    internal fun enterState(name: String) {
        trace.add(name)
    }

    /** Clock reading at [start]; used for the snapshot's elapsed time. */
    private var startTimeMs: Long = 0L

    /**
     * True iff [gen] is still the live async flight (in flight AND not
     * superseded by [reset] / a fresh [start]).
     */
    internal fun isCurrentFlow(gen: Int): Boolean = inFlight && gen == generation

    /** True iff [code] is in [options].retryableShowErrors. */
    internal fun isRetryableShowError(
        code: AdvertisingConsentProviderErrorCode,
    ): Boolean = options.retryableShowErrors.contains(code)

    /** Arms the provider-call watchdog. */
    private fun armProviderTimeout(
        gen: Int,
        onTimeout: () -> Unit,
    ): CallGuard {
        val guard = CallGuard()
        guard.timeoutTask = scheduler.schedule(options.providerTimeoutMs) {
            // Claiming the guard first means a provider answer arriving after the timer fired is
            // dropped by its own tryComplete. This holds even when the flight is no longer
            // current.
            if (!guard.tryComplete()) return@schedule
            if (!isCurrentFlow(gen)) return@schedule
            onTimeout()
        }
        return guard
    }

    // Missing strings become "" in the snapshot. gdprApplies keeps null to mean unknown.
    private fun buildSnapshot(outcome: AdvertisingConsentOutcome): AdvertisingConsentSnapshot =
        AdvertisingConsentSnapshot(
            tcString = provider.tcString ?: "",
            acString = provider.acString ?: "",
            gdprApplies = provider.gdprApplies,
            purposeConsents = provider.purposeConsents ?: "",
            outcome = outcome,
            durationMs = clock() - startTimeMs,
            trace = trace.toList(),
            error = flowError,
            privacyOptionsRequired = provider.privacyOptionsRequired,
        )

    /**
     * Reports a Granted snapshot whose non-empty AC string lacks AppLovin's
     * ATP 1301: logs it and calls [onApplovinAtpMissing].
     */
    private fun detectApplovinAtpMissing(snapshot: AdvertisingConsentSnapshot) {
        if (snapshot.outcome != AdvertisingConsentOutcome.Granted) return
        val acString = snapshot.acString
        if (acString.isEmpty()) return
        if (snapshot.hasAdditionalConsentFor(1301)) return
        Log.e(TAG, "AC string present but AppLovin ATP 1301 is missing: $acString")
        onApplovinAtpMissing?.invoke(acString)
    }

    /** Completes the current flight at most once: stores the snapshot and notifies [onSettled]. */
    internal fun settle(outcome: AdvertisingConsentOutcome, flowError: AdvertisingConsentError? = null) {
        // Every racing path (timeouts, callbacks, missing Activity) funnels here. Only the first
        // one while in flight takes effect.
        if (!inFlight) return
        inFlight = false
        settled = true
        presentationTimeoutTask?.cancel()
        presentationTimeoutTask = null
        // This must be stored before buildSnapshot, which reads the field.
        this.flowError = flowError
        // Added before the snapshot is built, so every settled trace ends with Settled.
        enterState(STATE_SETTLED)
        val reading = buildSnapshot(outcome)
        // The snapshot is stored before the callback runs, so a callback reading [snapshot] sees
        // this reading. A start() called from inside the callback gets the settled branch.
        snapshot = reading
        detectApplovinAtpMissing(reading)
        // The callback is cleared before it is invoked, so it cannot run twice even if the
        // callback re-enters.
        val cb = onSettled
        onSettled = null
        cb?.invoke(reading)
    }

    /**
     * Settles a failed or timed-out consent-info request: from [reduceOutcome]
     * when UMP already holds purpose consents on this device, otherwise as
     * `Unavailable` with [fallbackError].
     */
    private fun settleFromLocalDataOrUnavailable(
        cause: String,
        fallbackError: AdvertisingConsentError,
    ) {
        // A non-empty purpose vector is the only sign of usable local data. In that case the
        // outcome comes from reduceOutcome with no error recorded.
        val purposeConsents = provider.purposeConsents
        if (!purposeConsents.isNullOrEmpty()) {
            Log.w(
                TAG,
                "$cause; settling from the consent data UMP already holds on this device",
            )
            settle(reduceOutcome())
        } else {
            Log.e(TAG, "$cause; no local consent data to fall back on")
            settle(AdvertisingConsentOutcome.Unavailable, fallbackError)
        }
    }

    /**
     * Checks [isStillWanted], then resolves a presentable Activity and runs
     * [block] with it, retrying every [AdvertisingConsentOptions.deadHostRetryIntervalMs]
     * while none is available. [startMs] accumulates across retries; once it
     * reaches [AdvertisingConsentOptions.presentationTimeoutMs] the flow settles
     * `Unavailable`.
     */
    private fun withActivity(
        startMs: Long,
        isStillWanted: () -> Boolean,
        block: (Activity) -> Unit,
    ) {
        // This is checked on every retry, so a reset or a newer flight stops the lookup loop.
        if (!isStillWanted()) return
        val activity = presentableActivity()
        if (activity != null) {
            block(activity)
            return
        }
        if (startMs >= options.presentationTimeoutMs) {
            Log.e(
                TAG,
                "no presentable Activity within ${options.presentationTimeoutMs} ms",
            )
            settle(
                AdvertisingConsentOutcome.Unavailable,
                AdvertisingConsentError(
                    code = "NoPresenter",
                    message = "No presentable Activity within ${options.presentationTimeoutMs} ms",
                ),
            )
            return
        }
        Log.w(
            TAG,
            "no presentable Activity; retrying in ${options.deadHostRetryIntervalMs} ms",
        )
        scheduler.schedule(options.deadHostRetryIntervalMs) {
            withActivity(
                startMs = startMs + options.deadHostRetryIntervalMs,
                isStillWanted = isStillWanted,
                block = block,
            )
        }
    }

    /**
     * Resolves the Activity for an on-demand privacy-options entry and invokes
     * [block] with it. Same retry and timeout branches as [withActivity].
     */
    private fun withPrivacyOptionsActivity(
        startMs: Long,
        onClosed: (AdvertisingConsentError?) -> Unit,
        block: (Activity) -> Unit,
    ) {
        // This path is not tied to a flight generation. It runs until an Activity is found or
        // startMs reaches presentationTimeoutMs.
        val activity = presentableActivity()
        if (activity != null) {
            block(activity)
            return
        }
        if (startMs >= options.presentationTimeoutMs) {
            Log.e(
                TAG,
                "no presentable Activity for privacy options within " +
                    "${options.presentationTimeoutMs} ms",
            )
            onClosed(
                AdvertisingConsentError(
                    code = "NoPresenter",
                    message = "No presentable Activity within ${options.presentationTimeoutMs} ms",
                ),
            )
            return
        }
        Log.w(
            TAG,
            "no presentable Activity for privacy options; retrying in " +
                "${options.deadHostRetryIntervalMs} ms",
        )
        scheduler.schedule(options.deadHostRetryIntervalMs) {
            withPrivacyOptionsActivity(
                startMs = startMs + options.deadHostRetryIntervalMs,
                onClosed = onClosed,
                block = block,
            )
        }
    }

    /**
     * Returns the Activity from [activityProvider] unless it is finishing,
     * destroyed or changing configurations.
     */
    private fun presentableActivity(): Activity? {
        val activity = activityProvider() ?: return null
        // A configuration change means the Activity is about to be recreated, so it is treated
        // like a missing host and retried.
        if (!activity.isFinishing && !activity.isDestroyed && !activity.isChangingConfigurations) {
            return activity
        }
        Log.w(
            TAG,
            "current Activity is not presentable (finishing, destroyed, or changing configurations)",
        )
        return null
    }

    /**
     * Refreshes consent info before the privacy-options form, capped by the
     * provider timeout; on success presents the form, otherwise resolves
     * [onClosed] with the error.
     */
    private fun primePrivacyOptions(
        activity: Activity,
        onClosed: (AdvertisingConsentError?) -> Unit,
    ) {
        val guard = CallGuard()
        // This guard has no generation check. The privacy-options refresh is independent of the
        // consent flight and always resolves onClosed exactly once, through answer, failure or
        // timeout.
        guard.timeoutTask = scheduler.schedule(options.providerTimeoutMs) {
            if (!guard.tryComplete()) return@schedule
            Log.e(
                TAG,
                "requestConsentInfo did not answer in ${options.providerTimeoutMs} ms " +
                    "before privacy options",
            )
            onClosed(
                AdvertisingConsentError(
                    code = ERROR_TIMEOUT,
                    message = "requestConsentInfo did not answer in " +
                        "${options.providerTimeoutMs} ms",
                ),
            )
        }
        provider.requestConsentInfo(
            activity = activity,
            debug = options.debug,
            onCompleted = {
                if (!guard.tryComplete()) return@requestConsentInfo
                presentPrivacyOptions(0, onClosed)
            },
            onFailed = { error ->
                if (!guard.tryComplete()) return@requestConsentInfo
                Log.e(
                    TAG,
                    "requestConsentInfo failed before privacy options: " +
                        "${error.code} ${error.message}",
                )
                onClosed(error.toAdvertisingConsentError())
            },
        )
    }

    /**
     * Presents the privacy-options form. [retry] counts attempts made so far;
     * failures, including a missing Activity, are retried up to
     * [PRIVACY_OPTIONS_MAX_RETRIES] times before [onClosed] gets the error.
     */
    private fun presentPrivacyOptions(
        retry: Int,
        onClosed: (AdvertisingConsentError?) -> Unit,
    ) {
        // retry starts at 0. A failure at retry 0 through 4 schedules the next attempt, and a
        // failure at retry 5 resolves. That is six attempts and at least 5 s of delays.
        val showCallback: (AdvertisingConsentProviderError?) -> Unit = { error ->
            when {
                error == null -> onClosed(null)
                retry < PRIVACY_OPTIONS_MAX_RETRIES -> {
                    Log.w(
                        TAG,
                        "privacy options form failed with ${error.code}; " +
                            "retry ${retry + 1} of $PRIVACY_OPTIONS_MAX_RETRIES " +
                            "in $PRIVACY_OPTIONS_RETRY_DELAY_MS ms",
                    )
                    scheduler.schedule(PRIVACY_OPTIONS_RETRY_DELAY_MS) {
                        presentPrivacyOptions(retry + 1, onClosed)
                    }
                }
                else -> {
                    Log.e(
                        TAG,
                        "privacy options form failed after " +
                            "$PRIVACY_OPTIONS_MAX_RETRIES retries: ${error.code} " +
                            "${error.message}",
                    )
                    onClosed(error.toAdvertisingConsentError())
                }
            }
        }
        // The Activity is looked up on every attempt, since the earlier one may have gone away
        // during the retry delay.
        val activity = presentableActivity()
        if (activity == null) {
            // NoPresenter is a retryable cause: feed the SAME bounded budget
            // rather than resolving on first sight.
            showCallback(
                AdvertisingConsentProviderError(
                    code = AdvertisingConsentProviderErrorCode.NoPresenter,
                    message = "No presentable Activity",
                ),
            )
        } else {
            provider.showPrivacyOptions(activity, showCallback)
        }
    }
}
