/*
 * Routes analytics events to a list of providers while a session is open, and queues them as JSON
 * in shared preferences while it is closed. Builder.finishInit validates the Topaz app ID, builds
 * the manager, installs the modifiers and publishes it as the companion instance. It then
 * registers, on the main thread, an AnalyticsLifecycleTracker that opens and closes sessions.
 * Outgoing events lose entries with empty keys or values, are shown to listeners, and are then
 * either stored or passed through the event modifiers to every provider. startSession replays the
 * stored queue, and sendEventOnce marks sent events with a boolean preference named after the
 * event.
 */
package com.eldatec.libs.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.eldatec.libs.core.Logger
import com.eldatec.libs.gdpr.GDPRHelper
import java.util.Collections
import com.google.gson.Gson
import dorsavan.ads.TopazPlatform as Platform
import dorsavan.ads.TopazSettings

/**
 * Built only through Builder.finishInit, since the constructor is private.
 */
class AnalyticsManager private constructor(
    useTopaz: Boolean,
    singleActivity: Boolean,
    platform: Platform,
    val isDebug: Boolean,
    activity: Activity,
    gdprHelper: GDPRHelper,
    internal val topazAppId: String,
    topazEventThreshold: Int?,
    topazUploadInterval: Long?
) {
    /**
     * Written only by the synchronized startSession and endSession. isSessionOpen reads it to
     * decide whether an event is sent or queued.
     */
    private var sessionStarted = false
    private val applicationContext: Context = activity.applicationContext
    /**
     * Lazy, so the preference file is opened only when an event is queued, replayed or checked by
     * sendEventOnce.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        applicationContext.getSharedPreferences(SHARED_PREFERENCE_TAG, Context.MODE_PRIVATE)
    }
    internal val analyticsProviders: MutableList<AnalyticsProvider> = mutableListOf()
    /**
     * mutableSetOf gives a LinkedHashSet, so modifiers run in the order they were added and adding
     * the same instance twice has no effect.
     */
    internal val eventModifiers: MutableSet<AnalyticsEventModifier> = mutableSetOf()
    private val listeners: MutableSet<AnalyticsListener> = mutableSetOf()
    internal val headerModifiers: MutableSet<AnalyticsHeaderModifier> = mutableSetOf()
    /**
     * Initialized only when Topaz is enabled; triggerAllEventsUpload checks isInitialized before
     * using it.
     */
    private lateinit var topazAnalytics: TopazAnalytics

    init {
        if (useTopaz) {
            topazAnalytics = TopazAnalytics(
                singleActivity,
                platform,
                isDebug,
                topazAppId,
                topazEventThreshold,
                topazUploadInterval
            )
            // When Topaz is enabled, its provider is the first entry in analyticsProviders.
            analyticsProviders.add(topazAnalytics)
        }
        AnalyticsGDPRSubscriber.subscribe(this, gdprHelper)
    }

    class Builder(
        private val activity: Activity,
        private val gdprHelper: GDPRHelper
    ) {
        private var useTopaz: Boolean = false
        private var singleActivity: Boolean = false
        /**
         * Empty means no ID was given; finishInit then derives one from the package name.
         */
        private var topazAppId: String = ""
        private var topazEventThreshold: Int? = null
        private var topazUploadInterval: Long? = null
        private val eventModifiers: MutableSet<AnalyticsEventModifier> = mutableSetOf()
        private val headerModifiers: MutableSet<AnalyticsHeaderModifier> = mutableSetOf()

        private var platform: Platform = Platform.GOOGLE

        private var isDebug = false
        private val uiThreadHandler = Handler(activity.getMainLooper())
        fun withDebug(debug: Boolean): Builder {
            isDebug = debug
            return this
        }

        fun withModifier(modifier: AnalyticsEventModifier): Builder {
            eventModifiers.add(modifier)
            return this
        }

        fun withModifier(modifier: AnalyticsHeaderModifier): Builder {
            headerModifiers.add(modifier)
            return this
        }

        fun withPlatform(platform: Platform): Builder {
            this.platform = platform;
            return this
        }

        fun withTopaz(singleActivity: Boolean): Builder {
            this.useTopaz = true
            this.singleActivity = singleActivity
            return this
        }

        fun withTopazAppId(appId: String?): Builder {
            // A null or blank ID leaves the current value, so a later call cannot clear an ID set
            // earlier.
            if (appId != null && !appId.isBlank()) {
                this.topazAppId = appId
            }
            return this
        }

        fun withTopazEventCountThreshold(eventCountThreshold: Int): Builder {
            this.topazEventThreshold = eventCountThreshold
            return this
        }

        fun withTopazUploadInterval(uploadInterval: Long): Builder {
            this.topazUploadInterval = uploadInterval
            return this
        }

        fun finishInit(): AnalyticsManager {
            // The upload trigger modifier is added on every finishInit, alongside whatever
            // modifiers the caller supplied.
            headerModifiers.add(AnalyticsUploadTriggerModifier.INSTANCE)

            // Example with a prefix of, say, "p" and package "com.x": an unset ID becomes
            // "p-com.x", and in debug "p-com.x-sandbox".
            var appIdPrefix = platform.prefix + "-"

            if (useTopaz) {
                if (topazAppId.isEmpty()) {
                    topazAppId = appIdPrefix + activity.applicationContext.packageName
                }

                if (!topazAppId.startsWith(appIdPrefix)) {
                    // error throws IllegalStateException, so an explicit ID carrying another
                    // platform's prefix aborts initialization.
                    error("The topaz app ID must start with $appIdPrefix")
                }

                // The endsWith check keeps the suffix from being added twice when the caller
                // already supplied a sandbox ID.
                if (isDebug && !topazAppId.endsWith("-sandbox")) {
                    topazAppId += "-sandbox"
                }
            }

            val instance = AnalyticsManager(
                useTopaz,
                singleActivity,
                platform,
                isDebug,
                activity,
                gdprHelper,
                topazAppId,
                topazEventThreshold,
                topazUploadInterval
            )
            // This only posts to the main thread. The tracker is registered and the first session
            // opened later, so events sent in between are queued.
            trackActivityLifecycle(instance, activity)
            for (eventModifier in eventModifiers) {
                instance.addEventModifier(eventModifier)
            }
            for (headerModifier in headerModifiers) {
                instance.addHeaderModifier(headerModifier)
            }
            // Set only after the modifiers are installed, so callers of getInstance see a manager
            // that already has them.
            Companion.instance = instance
            return instance
        }

        private fun trackActivityLifecycle(analyticsManager: AnalyticsManager, activity: Activity) {
            uiThreadHandler.post(Runnable {
                // Unregistering the previous tracker keeps a repeated init from leaving two
                // trackers that would both open and close sessions.
                val oldTracker = Companion.tracker
                val applicationContext = activity.applicationContext
                // Throws ClassCastException if the application context is not an Application.
                val application = applicationContext as Application
                if (oldTracker != null) {
                    application.unregisterActivityLifecycleCallbacks(oldTracker)
                }
                val tracker = AnalyticsLifecycleTracker(analyticsManager, activity)
                Companion.tracker = tracker
                application.registerActivityLifecycleCallbacks(tracker)
                // The session is opened directly here, without waiting for an onActivityResumed
                // callback to reach the new tracker.
                analyticsManager.startSession(applicationContext)
                analyticsManager.sendEvent("catalog.libs.analytics.AppEnteredForeground")
            })
        }
    }

    /**
     * Edits the parameters of an event and creates a new map containing the modified values.
     * @param parameters the original parameters.
     * @return a new map containing the modified values.
     */
    private fun callEventModifiers(
        event: String,
        parameters: Map<String, String> = emptyMap()
    ): Map<String, String> {
        // Modifiers edit a copy, so the caller's map stays unchanged.
        val eventParams = parameters.toMutableMap()

        for (modifier in eventModifiers) {
            modifier.editParameters(event, eventParams)
        }
        return eventParams
    }

    private fun filterInvalidParams(
        parameters: Map<String, String>,
        event: String
    ): Map<String, String> {
        if (!validateParams(parameters)) {
            val filteredParams: MutableMap<String, String> = HashMap()
            for (key in parameters.keys) {
                val value = parameters[key]
                // Each entry with an empty key or an empty value is dropped and logged. The result
                // is a new HashMap, so key order is not kept.
                if (key.isEmpty() || value == null || value.isEmpty()) {
                    Logger.warn(parameters, "Send event '" + event + "' - Removing invalid attribute: '" + key + "'='" + value + '\'')
                } else {
                    filteredParams[key] = value
                }
            }
            return filteredParams
        } else {
            return parameters
        }
    }

    private fun flushPendingEvents() {
        Logger.log(this, "Flushing pending events now")
        // Each replayed event goes back through sendEvent or sendEventOnce, so it is filtered
        // again and listeners are notified again. The session is already open, so nothing is
        // queued a second time.
        for (event in pendingEvents) {
            if (event.unique) {
                // Duplicate unique events in the queue are sent once: the first sets the
                // preference flag, and later ones return false.
                sendEventOnce(event.name, event.params)
            } else {
                sendEvent(event.name, event.params)
            }
        }
    }

    /**
     * Gets a list of events that have been queued because they were sent while there was no open session.<br></br>
     * This list is cleared after the events are retrieved.
     */
    private val pendingEvents: List<Event>
        get() {
            val sharedPrefs = sharedPrefs
            val prefPendingEvents = sharedPrefs.getString(PREF_PENDING_EVENTS, null)
            // The stored queue is removed before parsing, so events queued during the replay start
            // a new queue and are not read twice. In debug, a parse failure rethrows after the
            // queue is already gone.
            sharedPrefs.edit().remove(PREF_PENDING_EVENTS).apply()

            // An empty stored string gives no events. A missing one gives an empty array below and
            // likewise no events.
            if (prefPendingEvents != null && prefPendingEvents.isEmpty()) {
                return emptyList()
            }

            // Example: two queued events stored as A + EVENT_SEPARATOR + B split back into the
            // JSON strings A and B.
            val processed = prefPendingEvents?.split(EVENT_SEPARATOR)?.toTypedArray() ?: arrayOf()

            val result: MutableList<Event> = ArrayList()
            for (string in processed) {
                var event: Event?
                try {
                    event = Gson().fromJson(
                        string, Event::class.java
                    )
                } catch (e: Exception) {
                    // Outside debug an unreadable entry is skipped, and the rest are still
                    // returned.
                    if (isDebug) {
                        throw e
                    } else {
                        event = null
                    }
                }
                if (event != null) {
                    result.add(event)
                }
            }

            return result
        }


    private fun isSessionOpen(): Boolean {
        return sessionStarted
    }

    fun addEventModifier(eventModifier: AnalyticsEventModifier) {
        eventModifiers.add(eventModifier)
    }

    /**
     * Add a custom header modifier.
     * @param headerModifier modifier implementation.
     */
    fun addHeaderModifier(headerModifier: AnalyticsHeaderModifier) {
        headerModifiers.add(headerModifier)
    }

    /**
     * Each call wraps the pair in a new modifier object, so the set never merges them. Because of
     * insertion order, a later pair for the same key overwrites an earlier one in createHeader.
     */
    fun addHeaderModifier(key: String?, value: String) {
        try {
            if (key == null) {
                // The null check throws inside the try, so a null key is only logged outside debug
                // and rethrown in debug.
                throw IllegalArgumentException("key cannot be null")
            }
            val newHeaderModifier: AnalyticsHeaderModifier = object : AnalyticsHeaderModifier {
                override fun editHeader(headers: MutableMap<String, String>) {
                    headers[key] = value
                }
            }
            headerModifiers.add(newHeaderModifier)
            Logger.log(
                this, "Add header modifier %s:%s", key, value
            )
        } catch (e: Exception) {
            Logger.warn(
                this,
                "Could not add header modifier %s:%s. Exception: %s",
                key,
                value,
                e
            )
            if (isDebug) {
                throw e
            }
        }
    }

    /**
     * Adds a listener for analytics events.
     * @param listener            the listener for all analytics events.
     */
    fun addListener(listener: AnalyticsListener) {
        listeners.add(listener)
    }

    fun createHeader(): Map<String, String> {
        val header: MutableMap<String, String> = HashMap()
        // Modifiers run in insertion order against one shared map. If one throws, later ones are
        // skipped, and outside debug the partly filled header is returned.
        if (!headerModifiers.isEmpty()) {
            try {
                for (modifier in headerModifiers) {
                    modifier.editHeader(header)
                }
            } catch (e: Exception) {
                if (isDebug) {
                    throw e
                }
            }
        }
        return header
    }

    @Synchronized
    internal fun endSession(applicationContext: Context) {
        Logger.log(this, "End session requested; sessionStarted=$sessionStarted")
        // A second endSession without a start does nothing, so providers and listeners see one end
        // per session.
        if (!sessionStarted) return
        sessionStarted = false
        for (analytics in analyticsProviders) {
            analytics.endSession(applicationContext)
        }
        for (listener in listeners) {
            listener.onSessionEnded()
        }
    }

    /**
     * Method to configure the event count threshold to be used on Topaz.
     */
    fun eventCountThreshold(threshold: Int) {
        // Writes both the global default and, when a config already exists, the live config, so
        // the threshold applies whether or not Topaz has been configured yet.
        TopazSettings.eventCountThreshold = threshold
        val config = TopazSettings.config
        if (config != null) {
            config.eventCountThreshold = threshold
        }
    }

    /**
     * Method to configure the periodic upload interval.
     */
    fun periodicUploadInterval(uploadInterval: Long) {
        // Same pattern as eventCountThreshold, applied to the upload interval.
        TopazSettings.periodicUploadInterval = uploadInterval
        val config = TopazSettings.config
        if (config != null) {
            config.periodicUploadInterval = uploadInterval
        }
    }

    /**
     * Removes an event modifier.
     * @param modifier the modifier to remove.
     */
    fun removeEventModifier(modifier: AnalyticsEventModifier) {
        eventModifiers.remove(modifier)
    }

    /**
     * Remove an previously added header modifier.
     * @param headerModifier modifier implementation.
     */
    fun removeHeaderModifier(headerModifier: AnalyticsHeaderModifier) {
        headerModifiers.remove(headerModifier)
    }

    /**
     * Removes a listener for analytics events.
     * @param listener the listener to be removed.
     */
    fun removeListener(listener: AnalyticsListener) {
        listeners.remove(listener)
    }

    /**
     * Send an event passing key-value parameters. This event will not be
     * considered a unique event.
     *
     * @param event      Event name
     * @param parameters Event parameters
     */
    @JvmOverloads
    fun sendEvent(event: String, parameters: Map<String, String> = emptyMap()) {
        // Listeners get the filtered parameters before any modifier runs, whether or not a session
        // is open; false marks the event as not unique.
        val filteredParams = filterInvalidParams(parameters, event)
        for (listener in listeners) {
            listener.onEventPosted(event, filteredParams, false)
        }
        sendEventInternal(event, filteredParams)
    }

    private fun sendEventInternal(
        event: String,
        parameters: Map<String, String>
    ) {
        // With no session, the unmodified parameters are queued. Event modifiers run only when the
        // event is actually sent, at replay time.
        if (!isSessionOpen()) {
            addPendingEvent(event, parameters, false)
            return
        }
        try {
            val callParams = callEventModifiers(event, parameters)
            for (analytics in analyticsProviders) {
                analytics.sendEvent(event, callParams)
            }
            Logger.log(this, "Event %s - Params: %s", event, callParams)
        } catch (e: Exception) {
            if (isDebug) {
                throw e
            }
        }
    }

    /**
     * Send an event only once; it is not sent again after it has been recorded as sent.
     *
     * @param event      Event name
     * @param parameters Event parameters
     * @return false if the event had already been sent
     */
    @JvmOverloads
    fun sendEventOnce(
        event: String,
        parameters: Map<String, String> = emptyMap()
    ): Boolean {
        // The flag is keyed by the raw event name, in the same preferences file as the queue.
        if (sharedPrefs.getBoolean(event, false)) {
            // Event has already been sent
            return false
        } else {
            val filteredParams = filterInvalidParams(parameters, event)
            for (listener in listeners) {
                listener.onEventPosted(event, filteredParams, true)
            }
            if (isSessionOpen()) {
                sendEventInternal(event, filteredParams)
                // The flag is written only after a send with an open session. A queued unique
                // event is not flagged, so calling again before a session opens queues another
                // copy.
                sharedPrefs.edit().putBoolean(event, true).apply()
            } else {
                addPendingEvent(event, filteredParams, true)
            }
            return true
        }
    }

    /**
     * Queues an event to be sent when a session is open.
     * @param uniqueEvent indicates if it is a unique event.
     */
    private fun addPendingEvent(event: String, parameters: Map<String, String>, uniqueEvent: Boolean) {
        Logger.warn(
            this, "Event '%s' will be sent when a session is started - Params: %s", event, parameters
        )
        // Every queued event carries event_sent_on_closed_session=true, which overrides any caller
        // parameter with the same key.
        val defaultParams = Collections.singletonMap("event_sent_on_closed_session", "true")
        val mergedParams: Map<String, String> = parameters + defaultParams
        val queuedEvent = Event(event, mergedParams, uniqueEvent)
        val pendingEventTemp = Gson().toJson(queuedEvent)

        val sharedPrefs = sharedPrefs
        // Appends to the stored string: the first event is stored as its JSON alone, and each
        // later one follows EVENT_SEPARATOR.
        val eventsForSession = sharedPrefs.getString(PREF_PENDING_EVENTS, null) ?: ""
        val updatedEventsForSession = if (eventsForSession.isEmpty())
            pendingEventTemp
        else
            eventsForSession + EVENT_SEPARATOR + pendingEventTemp
        sharedPrefs.edit().putString(PREF_PENDING_EVENTS, updatedEventsForSession).apply()
    }

    @Synchronized
    internal fun startSession(applicationContext: Context) {
        Logger.log(this, "Start session requested; sessionStarted=$sessionStarted")
        // Like endSession, a repeat is a no-op, so repeated resumes or the builder's direct start
        // neither reopen the session nor replay the queue.
        if (sessionStarted) return
        // Set before flushPendingEvents so that replayed events are sent instead of being queued
        // again.
        sessionStarted = true
        for (analytics in analyticsProviders) {
            analytics.startSession(applicationContext)
        }
        for (listener in listeners) {
            listener.onSessionStarted()
        }
        flushPendingEvents()
    }

    /**
     * Sends screen track event.
     * @param screenName screen name.
     */
    fun trackScreen(screenName: String) {
        try {
            for (analytics in analyticsProviders) {
                analytics.trackScreen(screenName)
            }
            Logger.log(this, "Track screen %s", screenName)
        } catch (e: IllegalStateException) {
            if (isDebug) {
                throw e
            }
        }
    }

    fun triggerAllEventsUpload() {
        // Does nothing when Topaz was not enabled in the builder.
        if (::topazAnalytics.isInitialized) topazAnalytics.triggerAllEventsUpload()
    }

    /** Walks the keys and values, but always reports the parameters as not valid, so they are always filtered. */
    private fun validateParams(parameters: Map<String, String>): Boolean {
        for (key in parameters.keys) {
            val value: String? = parameters[key]
            if (key.isEmpty() || value == null || value.isEmpty()) {
                return false
            }
        }
        return false
    }

    companion object {
        @JvmField
        var instance: AnalyticsManager? = null
        const val SHARED_PREFERENCE_TAG = "Analytics"

        private const val PREF_PENDING_EVENTS = "pending_events"
        private const val EVENT_SEPARATOR = "<#!E!#>"
        private var tracker: AnalyticsLifecycleTracker? = null

        @JvmStatic
        fun getInstance(): AnalyticsManager {
            // error throws IllegalStateException until a Builder's finishInit has run.
            return instance ?: error("You must call init() first")
        }

        @JvmStatic
        fun init(activity: Activity, gdprHelper: GDPRHelper): Builder {
            // Only creates a Builder; nothing is set up until finishInit.
            return Builder(activity, gdprHelper)
        }
    }
}
