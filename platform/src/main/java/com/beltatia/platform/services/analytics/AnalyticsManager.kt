/*
 * Routes analytics events, screen views and session changes from the app to a list of providers,
 * which holds a TopazAnalytics instance only when the builder enabled it. Events posted while no
 * session is open are serialized with Gson into one SharedPreferences string and replayed by
 * startSession, which sets the session flag first so the replay reaches the providers. Event
 * modifiers rewrite parameters just before providers receive them, and header modifiers fill a
 * fresh map on each createHeader call. Builder collects options, constructs the manager, stores it
 * in the companion instance and posts lifecycle tracker registration to the main thread.
 */
package com.beltatia.platform.services.analytics

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.eldatec.libs.core.Logger
import com.beltatia.platform.services.analytics.json.GsonProvider
import com.beltatia.platform.services.analytics.topaz.AnalyticsTelemetry
import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever
import com.beltatia.platform.services.analytics.topaz.SupportedPlatforms
import com.beltatia.platform.services.analytics.topaz.TopazIdentification

/**
 * Analitytics middle layer.
 */
class AnalyticsManager private constructor(
    useTopaz: Boolean,
    singleActivity: Boolean,
    platforms: SupportedPlatforms,
    isDebug: Boolean,
    activity: Activity,
    topazAppId: String,
    accountId: String,
    isReInstall: Boolean,
    listener: OnSessionCloseListener,
    topazIdentification: TopazIdentification,
    telemetry: AnalyticsTelemetry? = null
) : IAnalyticsManager {

    /**
     * Receives every event, screen and session call in list order; the init block is the only
     * place that adds to it.
     */
    internal val analyticsProviders: MutableList<AnalyticsProvider> = mutableListOf()

    /**
     * Backed by an insertion-ordered set, so modifiers run in the order they were added and adding
     * the same object twice has no effect.
     */
    internal val eventModifiers: MutableSet<AnalyticsEventModifier> = mutableSetOf()

    /**
     * Each addHeaderModifier(key, value) call adds a new anonymous object, so setting one key
     * twice keeps both entries and the later one wins in createHeader.
     */
    internal val headerModifiers: MutableSet<AnalyticsHeaderModifier> = mutableSetOf()

    private val listeners: MutableSet<AnalyticsListener> = mutableSetOf()

    private val debug: Boolean = isDebug

    private val applicationContext = activity.applicationContext
    internal val topazAppId = topazAppId
    val topazIdentification = topazIdentification

    /**
     * Lazy, so the preferences file is opened on first use; it holds both the pending-events
     * string and one boolean per event name sent through sendEventOnce.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        applicationContext.getSharedPreferences(SHARED_PREFERENCE_TAG, Context.MODE_PRIVATE)
    }

    /**
     * Written only inside the synchronized startSession and endSession; the send paths read it
     * without synchronization.
     */
    private var sessionStarted: Boolean = false
    /**
     * Assigned only when useTopaz is true; triggerAllEventsUpload checks isInitialized before
     * touching it.
     */
    private lateinit var topazAnalytics: TopazAnalytics

    init {
        // Both identifier keys get the same accountId value; these modifiers are inserted before
        // any builder modifiers, which finishInit adds later and which can therefore overwrite
        // these keys.
        addHeaderModifier(ANALYTICS_PLAYER_ID_IDENTIFIER_KEY, accountId)
        addHeaderModifier(ANALYTICS_ACCOUNT_ID_IDENTIFIER_KEY, accountId)

        // Create providers
        if (useTopaz) {
            topazAnalytics = TopazAnalytics(singleActivity, platforms, isDebug, topazAppId, isReInstall, listener, topazIdentification, telemetry)
            analyticsProviders += topazAnalytics
        }
    }

    private fun addPendingEvent(name: String, params: Map<String, String>, unique: Boolean) {
        // Can call: Logger
        Logger.log(this, "Event '%s' will be sent when a session is started - Params: %s", name, params)

        // The marker lets receivers tell replayed events from live ones; it is added to a new map,
        // so the caller's map is unchanged.
        val closedSessionParam = mapOf("event_sent_on_closed_session" to "true")
        val modifiedParams = params + closedSessionParam
        val event = Event(name, modifiedParams, unique)

        var serializedEvent = GsonProvider.getGsonInstance().toJson(event)

        val pendingEvents = sharedPrefs.getString(PREF_PENDING_EVENTS, null) ?: ""
        // The first event is stored bare and later ones are appended after EVENT_SEPARATOR, e.g.
        // stored A plus new B becomes A, separator, B, so splitting later yields no empty piece.
        if (!pendingEvents.isEmpty()) {
            serializedEvent = "$pendingEvents$EVENT_SEPARATOR$serializedEvent"
        }
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate getPendingEvents already sees this event.
        sharedPrefs.edit().putString(PREF_PENDING_EVENTS, serializedEvent).apply()
    }

    private fun callEventModifiers(eventName: String, params: Map<String, String> = emptyMap()): MutableMap<String, String> {
        val editableParams = params.toMutableMap() // copy to allow changes
        // Can call: modifiers
        for (e in eventModifiers) {
            // Modifiers edit the same map in turn, so a later modifier sees and can overwrite an
            // earlier one's changes.
            e.editParameters(eventName, editableParams)
        }
        return editableParams
    }

    private fun filterInvalidParams(params: Map<String, String>, eventName: String?): Map<String, String> {
        if (validateParams(params)) {
            return params
        }
        // Keeps only entries with a non-empty key and value, e.g. {a=1, b=} becomes {a=1} and one
        // warning is logged for b.
        val seriesParams = HashMap<String, String>()
        for (key in params.keys) {
            val value = params[key]
            if (key.isEmpty() || value == null || value.isEmpty()) {
                Logger.warn(params, "Send event '$eventName' - Removing invalid attribute: '$key'='$value'")
            } else {
                seriesParams[key] = value
            }
        }
        return seriesParams
    }

    /**
     * Flushes and sends pending events (events sent when there is no session open)
     * Important: Should only be call while there is a session opened.
     */
    private fun flushPendingEvents() {
        Logger.log(this, "Flushing pending events now")

        // Unique events go back through sendEventOnce so the per-name flag is checked again; if
        // one once-event was queued twice, the first replay sets the flag and the second returns
        // false. Replayed events also reach listeners' onEventPosted a second time.
        getPendingEvents().forEach { pendingEvent ->
            if (pendingEvent.unique) {
                sendEventOnce(pendingEvent.name, pendingEvent.params)
            } else {
                sendEvent(pendingEvent.name, pendingEvent.params)
            }
        }
    }

    private fun getPendingEvents(): List<Event> {
        val store = sharedPrefs.getString(PREF_PENDING_EVENTS, null)
        // The key is removed before parsing, so each stored batch is consumed by one call only,
        // whether or not every entry parses.
        sharedPrefs.edit().remove(PREF_PENDING_EVENTS).apply()

        if (store != null && store.isEmpty()) {
            return emptyList()
        }
        // A null store, meaning nothing was ever queued, gives an empty array and so an empty
        // list.
        val encodedEvents = store?.split(EVENT_SEPARATOR)?.toTypedArray() ?: emptyArray()
        val events = mutableListOf<Event>()
        for (eventData in encodedEvents) {
            try {
                val event = GsonProvider.getGsonInstance().fromJson(eventData, Event::class.java) as Event?
                if (event != null) {
                    events.add(event)
                }
            } catch (ex: Exception) {
                Logger.warn(this, "Failed to deserialize pending event; event dropped", ex)
                // In debug mode a malformed entry aborts the whole replay and propagates out of
                // startSession; otherwise only that entry is skipped.
                if (isDebug()) {
                    throw ex
                }
                continue
            }
        }
        return events
    }

    private fun isSessionOpen(): Boolean {
        return sessionStarted
    }

    private fun sendEventInternal(eventName: String, params: Map<String, String>) {
        if (!isSessionOpen()) {
            // Modifiers are not run when queuing; they run when the event is replayed through this
            // method with a session open.
            addPendingEvent(eventName, params, unique = false)
            return
        }
        try {
            // Modifiers run once per event, and the same modified map goes to every provider.
            val modifiedParams = callEventModifiers(eventName, params)
            // Can call: AnalyticsProvider
            for (a in analyticsProviders) {
                a.sendEvent(eventName, modifiedParams)
            }
            Logger.log(this, "Event %s - Params: %s", eventName, modifiedParams)
        } catch (ex: Exception) {
            // An exception from one provider stops the providers after it in the list from
            // receiving this event.
            Logger.warn(this, "Failed to send event '$eventName'; event dropped", ex)
            if (isDebug()) {
                throw ex
            }
        }
    }

    /**
     * Walks the keys of [params] until it meets an empty key or a null or empty value.
     *
     * @return Always false, so [filterInvalidParams] always builds a filtered copy.
     */
    private fun validateParams(params: Map<String, String>): Boolean {
        for (key in params.keys) {
            if (key.isEmpty())
                break

            val value = params[key]
            if (value == null || value.isEmpty())
                break
        }
        return false
    }

    fun addEventModifier(modifier: AnalyticsEventModifier) {
        eventModifiers += modifier
    }

    override fun addHeaderModifier(modifier: AnalyticsHeaderModifier) {
        headerModifiers += modifier
    }

    override fun addHeaderModifier(key: String?, value: String) {
        try {
            // The null key becomes an exception so it shares the log-and-rethrow-in-debug path;
            // outside debug the call just logs and adds nothing.
            if (key == null)
                throw IllegalArgumentException("key cannot be null")

            headerModifiers += object : AnalyticsHeaderModifier {
                override fun editHeader(header: MutableMap<String, String>) {
                    header[key] = value
                }
            }
            Logger.log(this, "Add header modifier %s:%s", key, value)
        } catch (ex: Exception) {
            Logger.warn(this, "Could not add header modifier $key:$value", ex)
            if (isDebug()) {
                throw ex
            }
        }
    }

    override fun addListener(listener: AnalyticsListener) {
        listeners += listener
    }

    fun createHeader(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        if (headerModifiers.isNotEmpty()) {
            try {
                // An exception leaves the remaining modifiers unrun, and the partly filled map is
                // still returned outside debug.
                for (h in headerModifiers) {
                    h.editHeader(headers)
                }
            } catch (ex: Exception) {
                Logger.warn(this, "Failed to apply header modifiers; event header may be incomplete", ex)
                if (isDebug()) {
                    throw ex
                }
            }
        }
        return headers
    }

    // For internal use only; do NOT call this method unless you know what you are doing!
    @Synchronized
    internal fun endSession(context: Context) {
        Logger.log(this, "End session requested; sessionStarted=$sessionStarted")
        // Repeated end calls return here, so providers and listeners see at most one end per
        // start.
        if (!sessionStarted)
            return

        // Cleared before providers are told, so events sent from their callbacks are queued rather
        // than sent.
        sessionStarted = false
        for (ap in analyticsProviders) {
            ap.endSession(context)
        }
        for (listener in listeners) {
            listener.onSessionEnded()
        }
    }

    override fun getFIU(): String {
        return this.topazIdentification.firstInstallId
    }

    override fun isDebug(): Boolean {
        return debug
    }

    fun removeEventModifier(modifier: AnalyticsEventModifier) {
        eventModifiers -= modifier
    }

    fun removeHeaderModifier(modifier: AnalyticsHeaderModifier) {
        headerModifiers.remove(modifier)
    }

    override fun removeListener(listener: AnalyticsListener) {
        listeners.remove(listener)
    }

    override fun sendEvent(eventName: String) {
        val params = emptyMap<String, String>()
        sendEvent(eventName, params)
    }

    override fun sendEvent(eventName: String, params: Map<String, String>) {
        // Listeners get the filtered params with unique=false before the session check, so they
        // are told even when the event is only queued.
        val seriesParams = filterInvalidParams(params, eventName)
        for (l in listeners) {
            l.onEventPosted(eventName, seriesParams, false)
        }
        sendEventInternal(eventName, seriesParams)
    }

    override fun sendEventOnce(eventName: String, params: Map<String, String>): Boolean {
        // Returns false only when an earlier live send set this name's flag; a queued but not yet
        // sent event still returns true on later calls.
        if (sharedPrefs.getBoolean(eventName, false)) {
            return false
        }

        val seriesParams = filterInvalidParams(params, eventName)
        for (l in listeners) {
            l.onEventPosted(eventName, seriesParams, true)
        }
        if (isSessionOpen()) {
            sendEventInternal(eventName, seriesParams)
            // The flag is set only after a live send, so a once-event posted while closed can be
            // queued several times before the next replay.
            sharedPrefs.edit().putBoolean(eventName, true).apply()
        } else {
            addPendingEvent(eventName, seriesParams, unique = true)
        }
        return true
    }

    /**
     * For internal use only; do NOT call this method unless you know what you are doing!
     */
    @Synchronized
    internal fun startSession(context: Context) {
        Logger.log(this, "Start session requested; sessionStarted=$sessionStarted")
        // Duplicate starts return here, which also keeps the queue from being replayed twice.
        if (sessionStarted)
            return

        // Must be true before flushPendingEvents runs, otherwise sendEventInternal would put every
        // replayed event straight back into the queue.
        sessionStarted = true
        for (ap in analyticsProviders) {
            ap.startSession(context)
        }
        for (listener in listeners) {
            listener.onSessionStarted()
        }
        // Replay comes after providers and listeners have been told the session started.
        flushPendingEvents()
    }

    override fun trackScreen(screenName: String) {
        try {
            // Unlike events, screens are not gated on the session flag; only IllegalStateException
            // is caught, so other exceptions reach the caller.
            for (a in analyticsProviders) {
                a.trackScreen(screenName)
            }
            Logger.log(this, "Track screen %s", screenName)
        } catch (ex: IllegalStateException) {
            Logger.warn(this, "Failed to track screen '$screenName'", ex)
            if (isDebug()) {
                throw ex
            }
        }
    }

    /**
     * Method to trigger an upload of all events that are stored in the client.
     * Does nothing unless [TopazAnalytics] was created, i.e. [Builder.withTopaz] was used.
     * */
    override fun triggerAllEventsUpload() {
        // Without withTopaz the lateinit field is never set, and there is nothing to upload.
        if (::topazAnalytics.isInitialized) topazAnalytics.triggerAllEventsUpload()
    }

    override fun updateInstance() {
        // Forwards to every provider in list order with no session check.
        Logger.log(this, "Updating analytics providers instances")
        for (a in analyticsProviders) {
            a.updateInstance()
        }
    }

    /**
     * Builder used to initialize [AnalyticsManager] instance.
     *
     * Example:
     * ```AnalyticsManager.init(this)
     * .withTopaz(true)
     * .finishInit();```
     *
     */
    class Builder(private val activity: Activity) {

        private var analyticsTelemetry: AnalyticsTelemetry? = null
        private var isDebug: Boolean = false
        private var isReInstall: Boolean = false
        private var singleActivity: Boolean = false
        private var useTopaz: Boolean = false
        private val eventModifiers: MutableSet<AnalyticsEventModifier> = mutableSetOf()
        private val headerModifiers: MutableSet<AnalyticsHeaderModifier> = mutableSetOf()
        private var platform: SupportedPlatforms = SupportedPlatforms.GOOGLE
        /**
         * Built on the activity's main looper, so lifecycle tracker registration runs on the UI
         * thread.
         */
        private val uiThreadHandler = Handler(activity.mainLooper)
        private var topazAppId: String = ""
        private var accountId: String = ""
        private var firstInstallId: String = ""
        private var firstInstallDateString: String = ""
        private var firstInstallVersionName: String = ""
        private var firstInstallVersionCode: String = ""
        private var currentInstallId: String = ""
        private var lastAccessDate: String = ""
        private var sessionCloseListener: OnSessionCloseListener = OnSessionCloseListener.createDefaultSessionCloseListener()

        // for internal use only; do NOT call this method unless you know what you are doing!
        private fun trackAppLifecycle(analyticsManager: AnalyticsManager, activity: Activity) {
            // Posted rather than run directly, so registration happens after finishInit has
            // returned.
            uiThreadHandler.post {
                runAppLifecycleTracking(activity, analyticsManager)
            }
        }

        /**
         * Creates the [AnalyticsManager] instance with the configured options.
         */
        fun finishInit(): IAnalyticsManager {
            // Initialized before the manager is built, because the manager's init block may
            // construct TopazAnalytics.
            LegacyTopazInfoRetriever.init(activity.applicationContext)
            val topazIdentification = TopazIdentification(firstInstallDateString, firstInstallId, currentInstallId)
            val analyticsManager = AnalyticsManager(
                useTopaz,
                singleActivity,
                platform,
                isDebug,
                activity,
                topazAppId,
                accountId,
                isReInstall,
                sessionCloseListener,
                topazIdentification,
                analyticsTelemetry
            )
            trackAppLifecycle(analyticsManager, activity)
            // Builder modifiers are added after construction, so they follow the two identifier
            // header modifiers and override them for any header key they share.
            eventModifiers.forEach { modifier -> analyticsManager.addEventModifier(modifier) }
            headerModifiers.forEach { modifier -> analyticsManager.addHeaderModifier(modifier) }
            // Each finishInit replaces the companion instance; earlier managers keep working, but
            // getInstance no longer returns them.
            instance = analyticsManager
            return analyticsManager
        }

        fun withAccountId(accountId: String): Builder {
            // Blank ids are ignored and keep the previous value.
            if (accountId.isNotBlank()) {
                this.accountId = accountId
            }
            return this
        }

        internal fun withAnalyticsTelemetry(analyticsTelemetry: AnalyticsTelemetry?): Builder {
            this.analyticsTelemetry = analyticsTelemetry
            return this
        }

        fun withCurrentInstallInfo(currentInstallId: String): Builder {
            this.currentInstallId = currentInstallId
            return this
        }

        /**
         * Sets this to debug mode; by default debugging is disabled.
         */
        fun withDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }


        /**
         * First install id
         */
        fun withFirstInstallInfo(firstInstallId: String, firstInstallDateString: String, firstInstallVersionName: String, firstInstallVersionCode: String): Builder   {
            this.firstInstallId = firstInstallId
            this.firstInstallDateString = firstInstallDateString
            this.firstInstallVersionName = firstInstallVersionName
            this.firstInstallVersionCode = firstInstallVersionCode
            return this
        }

        /**
         * Adds a modifier after initializing provides.
         *
         * NOTE: These modifiers will be added right before the analytics instance is returned at [finishInit]
         */
        fun withModifier(modifier: AnalyticsEventModifier): Builder {
            this.eventModifiers.add(modifier)
            return this
        }

        /**
         * Adds a modifier after initializing provides.
         *
         * NOTE: These modifiers will be added right before the analytics instance is returned at [finishInit]
         */
        fun withModifier(modifier: AnalyticsHeaderModifier): Builder {
            this.headerModifiers.add(modifier)
            return this
        }

        /**
         * Sets this to use analytics for desired [platform].
         */
        fun withPlatform(platform: SupportedPlatforms): Builder {
            this.platform = platform
            return this
        }

        /**
         * NOTE: This is only used for Topaz on [withTopaz].
         */
        fun withReinstallFlag(isReinstall: Boolean): Builder {
            this.isReInstall = isReinstall
            return this
        }

        /**
         * If not set, uses [OnSessionCloseListener.createDefaultSessionCloseListener]
         */
        fun withSessionCloseListener(sessionCloseListener: OnSessionCloseListener): Builder {
            this.sessionCloseListener = sessionCloseListener
            return this
        }

        /**
         * Sets this to use Topaz analytics service.
         */
        fun withTopaz(singleActivity: Boolean): Builder {
            this.useTopaz = true
            this.singleActivity = singleActivity
            return this
        }

        /**
         * Target appId for [withTopaz] analytics data.
         */
        fun withTopazAppId(topazAppId: String?): Builder {
            // Null or blank ids leave the previously set id in place.
            if (topazAppId == null || topazAppId.isBlank()) {
                return this
            }
            this.topazAppId = topazAppId
            return this
        }
    }

    companion object {

        @JvmField
        var instance: AnalyticsManager? = null

        /**
         * Kept in the companion across all managers, so a new initialization can unregister the
         * previous tracker.
         */
        private var tracker: AnalyticsLifecycleTracker? = null

        const val ANALYTICS_PLAYER_ID_IDENTIFIER_KEY = "TFGPlayerId"
        const val ANALYTICS_ACCOUNT_ID_IDENTIFIER_KEY = "WLSAccountId"
        private const val PREF_PENDING_EVENTS = "pending_events"
        /**
         * Must not appear inside serialized event JSON, since getPendingEvents splits the stored
         * string on it.
         */
        private const val EVENT_SEPARATOR = "<#!E!#>"
        const val SHARED_PREFERENCE_TAG = "Analytics"

        @JvmStatic
        fun getInstance(): AnalyticsManager? {
            // Throws instead of returning null when no manager has been built yet.
            if (instance != null)
                return instance

            throw IllegalArgumentException("You must call init() first")
            return null
        }

        @JvmStatic
        fun init(activity: Activity): Builder {
            return Builder(activity)
        }

        // for internal use only; do NOT call this method unless you know what you are doing!
        private fun runAppLifecycleTracking(activity: Activity, analyticsManager: AnalyticsManager) {
            val applicationContext = activity.applicationContext

            // Unregisters the earlier tracker first, so only one stays registered across repeated
            // initializations.
            tracker?.unregister()
            tracker = AnalyticsLifecycleTracker(analyticsManager, applicationContext, null, 4, null).apply {
                register()
            }
        }
    }
}
