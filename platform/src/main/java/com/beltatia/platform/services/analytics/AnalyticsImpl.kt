package com.beltatia.platform.services.analytics

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.analytics.AnalyticsEventBlocklist
import com.beltatia.platform.api.analytics.AnalyticsEventListener
import com.beltatia.platform.api.analytics.AnalyticsOptions
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.identification.Player

/**
 * Analytics implementation that funnels every event through the listener registry as
 * currently registered.
 */
internal class AnalyticsImpl(
    dependencies: AnalyticsDependencies,
    options: AnalyticsOptions = AnalyticsOptions(),
) : AnalyticsInternal {

    private val engine = dependencies.engine
    private val failureReporter = dependencies.failureReporter
    private val sessionCloseSource = dependencies.sessionCloseSource

    // We subscribe to the Player.Updated event to keep reserved identifiers in sync with the current account.
    private val identification = dependencies.identification
    private val sessionTelemetry = dependencies.sessionTelemetry

    /** All current listeners to broadcast events to. */
    private val registry = AnalyticsListenerRegistry()

    /** Loggers supplied through the options; attached at initialize(). */
    @Suppress("UNCHECKED_CAST")
    private val optionLoggers: List<AnalyticsEventListener> = options.listeners as List<AnalyticsEventListener>

    /** Optional blocklist supplied through the options; enforced once initialized. */
    private val configuredBlocklist: AnalyticsEventBlocklist? = options.blocklist

    /** Current blocked events, or null without a blocklist. Loaded in initialize() and replaceable through applyBlocklist(). **/
    @Volatile
    private var eventBlocklist: AnalyticsEventBlocklist? = null

    private val emptyParameters: Map<String, String> = emptyMap()

    private val stateLock = Any()  // Guards the initialization state.

    private var initializeClaimed: Boolean = false

    @Volatile
    private var initialized: Boolean = false

    fun initialize(): Outcome<Unit, AnalyticsFailure> {
        // The claim is taken under the lock before any work and is never released, so a second
        // call fails even while the first is still running.
        val claimed = synchronized(stateLock) {
            val wasClaimed = initializeClaimed
            initializeClaimed = true
            wasClaimed
        }

        if (claimed) {
            AnalyticsLog.w(
                "Analytics is initialized already. Ignoring this call.",
            )
            return Outcome.Failure(AnalyticsFailure.ALREADY_INITIALIZED)
        }

        registry.register(engine)

        // Attach the loggers supplied through the options.
        for (logger in optionLoggers) {
            registry.register(logger)
        }

        // The reserved headers are written for the current account before subscribing, so they are
        // set even if no Player.Updated event ever arrives.
        writeReservedIdentifiers(identification.player.accountId)

        identification.playerUpdatedEvent.subscribe(this) { self: AnalyticsImpl, player: Player ->
            self.updateAccount(player.accountId)
        }

        // Until this block runs, sendEvent applies no blocklist and isInitialized stays false,
        // even though the claim is already taken.
        synchronized(stateLock) {
            initialized = true
            eventBlocklist = configuredBlocklist
        }

        sessionCloseSource?.subscribe(sessionTelemetry)

        configuredBlocklist?.let {
            AnalyticsLog.d(
                "Analytics event blocklist loaded with ${it.blockedEventIds.size} blocked event(s).",
            )
        }

        return Outcome.Success(Unit)
    }

    override fun addListener(logger: AnalyticsEventListener) {
        registry.register(logger)
        AnalyticsLog.d("Logger ${logger::class.java.simpleName} added.")
    }

    override fun removeListener(logger: AnalyticsEventListener) {
        registry.unregister(logger)
        AnalyticsLog.d("Logger ${logger::class.java.simpleName} removed.")
    }

    /** Delivers one event to every registered listener, isolating each listener's failures. */
    private fun deliver(eventId: String, parameters: Map<String, String>, immediate: Boolean) {
        var listener = registry.snapshot()

        for (current in listener) {
            try {
                // Each listener receives its own copy of the parameters, so a listener that
                // mutates its map cannot change what later listeners see.
                current.onEvent(eventId, parameters.toMap(), immediate)
            } catch (listenerFailure: Exception) {
                // Only Exception is caught; an Error stops delivery to the remaining listeners and
                // propagates to the caller.
                failureReporter.deliveryFailed(listenerFailure, eventId)
            }
        }
    }

    override fun setIdentifier(key: String, value: String) {
        // Reserved keys are kept up to date by writeReservedIdentifiers and are refused here,
        // before the blank-key check.
        if (key in RESERVED_IDENTIFIER_KEYS) {
            AnalyticsLog.w("Cannot set reserved Analytics identifier: $key")
            return
        }

        AnalyticsLog.d("Setting header identifier '$key' to value '$value'")

        if (key.isBlank()) {
            AnalyticsLog.d("Empty header identifier detected, skipping (value: '$value')")
            return
        }

        setInternalIdentifier(key, value)
    }

    /** Writes a header identifier to the engine. */
    private fun setInternalIdentifier(key: String, value: String) {
        engine.setHeaderModifier(key, value)
    }

    override fun sendEvent(name: String, parameters: Map<String, String>?, immediate: Boolean) {
        // Enforce the optional blocklist before recording: a blocked event never reaches any listener.
        if (eventBlocklist?.isBlocked(name) == true) {
            AnalyticsLog.d("Event '$name' is blocked by AnalyticsEventBlocklist. Skipping.")
            return
        }

        deliver(name, parameters ?: emptyParameters, immediate)
    }

    override fun triggerAllEventsUpload() {
        engine.triggerAllEventsUpload()
    }

    override fun dispose() {
        // Unsubscribe the session-close bridge (if one was wired) before tearing down the engine.
        sessionCloseSource?.unsubscribe(sessionTelemetry)

        identification.playerUpdatedEvent.unsubscribe(this)
        // Pending events are flushed after the account subscription is dropped and before the
        // engine is disposed.
        triggerAllEventsUpload()
        engine.dispose()
    }

    /** Replaces the active event blocklist. */
    fun applyBlocklist(blocklist: AnalyticsEventBlocklist?) {
        // A blocklist applied before initialize completes is overwritten by the configured one,
        // and null turns blocking off.
        eventBlocklist = blocklist // Volatile write — no lock needed.
    }

    fun isInitialized(): Boolean = initialized
    fun updateAccount(accountId: String) {
        writeReservedIdentifiers(accountId)
    }

    private fun writeReservedIdentifiers(id: String) {
        // Both keys receive the same id, so accountId "42" sets WLSAccountId=42 and
        // TFGPlayerId=42.
        AnalyticsLog.d("Updating Analytics header identifiers '${RESERVED_IDENTIFIER_KEYS.joinToString("' and '")}' to: $id")
        RESERVED_IDENTIFIER_KEYS.forEach { setInternalIdentifier(it, id) }
    }

    private companion object {
        // Header identifiers reserved for this SDK — callers (internal or host-app code routed
        // through setIdentifier) must not set them since the impl is responsible for keeping them
        // up to date based on the player's account id.
        val RESERVED_IDENTIFIER_KEYS = listOf("WLSAccountId", "TFGPlayerId")
    }
}
