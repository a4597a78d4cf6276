/*
 * Runs initialize once, in this order: check the shared start gate, restore stored attribution,
 * sync the custom user id, read the manifest keys, send the init analytics event, start the SDK,
 * mark the gate, then report the Facebook and Firebase ids. Events, revenue and global properties
 * go straight to sdk. The attribution getters delegate to attribution, which also receives the
 * SDK's attribution callback. dispose removes only the player subscription that initialize adds.
 */
package com.beltatia.platform.services.singular

import android.content.pm.PackageManager
import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.api.singular.Singular

/**
 * The Singular service: it starts the Singular SDK once per process with the app's key and secret
 * (manifest meta-data [API_KEY_META_DATA] and [API_SECRET_META_DATA]), keeps the attribution that
 * Singular reports, sends the game's events and revenue to Singular with an analytics echo of
 * each, and keeps Singular's custom user id on the player's account id.
 */
class SingularImpl(private val dependencies: PlatformSingularDependencies) : Singular {
    private val analytics = PlatformSingularAnalytics(dependencies.analytics)
    /**
     * The same analytics wrapper is given to attribution, so both report through one instance.
     */
    private val attribution = PlatformSingularAttribution(dependencies.store, analytics)
    private val sdk = dependencies.sdk

    fun initialize(): Outcome<Unit, PlatformSingularFailure> {
        // The gate comes from dependencies, so any instance built with the same gate sees the same
        // started state.
        if (dependencies.startGate.hasStarted) {
            PlatformSingularLog.warning("Singular is started already. Ignoring this call.")
            return Outcome.Failure(PlatformSingularFailure.ALREADY_INITIALIZED)
        }
        // Attribution loading and the user-id sync run before the key check, so they happen even
        // when the SDK is never started.
        attribution.loadFromStorage()
        updateCustomUserId(dependencies.identification.player.accountId)
        // The handler receives the owner as self instead of capturing it, and dispose unsubscribes
        // by that same owner.
        dependencies.identification.playerUpdatedEvent.subscribe(this) { self: SingularImpl, player: Player ->
            self.updateCustomUserId(player.accountId)
        }

        val context = dependencies.context
        // metaData is null when the app declares none; orEmpty then gives an empty key, which the
        // blank check rejects.
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val apiKey = metaData?.getString(API_KEY_META_DATA).orEmpty()
        val apiSecret = metaData?.getString(API_SECRET_META_DATA).orEmpty()
        // Reports Success, not a failure, and returns before markStarted is reached.
        if (apiKey.isBlank() || apiSecret.isBlank()) {
            PlatformSingularLog.error("Singular is not started: $API_KEY_META_DATA and $API_SECRET_META_DATA are not set in the manifest.")
            return Outcome.Success(Unit)
        }
        // Any exception from the Facebook id source becomes null, so the config is built without a
        // Facebook app id.
        val facebookAppId = runCatching { dependencies.facebookIdSource.applicationId(context) }.getOrNull()
        // Attribution data from the SDK flows to attribution.onDataReceived, and the device id is
        // only logged.
        val config = SingularSdkConfig(
            apiKey = apiKey,
            apiSecret = apiSecret,
            sessionTimeoutSeconds = SESSION_TIMEOUT_SECONDS,
            customSdid = null,
            facebookAppId = facebookAppId,
            deviceAttributionCallback = { attribution.onDataReceived(it) },
            sdidReceivedCallback = { PlatformSingularLog.info("Singular device id: $it") },
        )
        // Sent before start, so it is recorded even when the SDK then fails to start.
        analytics.sendInitializeEvent()
        if (!sdk.start(context, config)) {
            PlatformSingularLog.error("The Singular SDK did not start.")
            return Outcome.Success(Unit)
        }
        // Marked only after a successful start, together with the key used.
        dependencies.startGate.markStarted(apiKey)

        runCatching { dependencies.facebookIdSource.anonymousId(context) }.getOrNull()?.let {
            analytics.sendConfigureFacebookAnonymousIdEvent(it)
        }
        // The id arrives untyped; anything other than a String, including null, is dropped.
        dependencies.firebaseIdSource.appInstanceId(context) { id: Any? ->
            (id as? String)?.let { analytics.sendConfigureFirebaseAppInstanceIdEvent(it) }
        }
        return Outcome.Success(Unit)
    }

    fun dispose() {
        dependencies.identification.playerUpdatedEvent.unsubscribe(this)
    }

    private fun updateCustomUserId(accountId: String?) {
        // A null or blank account id clears the SDK's user id instead of setting an empty one.
        if (accountId.isNullOrBlank()) sdk.unsetCustomUserId() else sdk.setCustomUserId(accountId)
    }

    /**
     * The SDK call comes first, then an analytics echo with the same name and attributes.
     */
    override fun sendEvent(eventName: String, attributes: Map<String, Any>?) {
        sdk.event(eventName, attributes)
        analytics.sendSingularEvent(eventName, attributes)
    }

    override fun sendCustomRevenueEvent(eventName: String, currency: String, amount: Double, attributes: Map<String, Any>?) {
        sdk.customRevenue(eventName, currency, amount, attributes)
        analytics.sendCustomRevenueEvent(eventName, currency, amount, attributes)
    }

    override fun setGlobalProperty(key: String, value: String, overrideExisting: Boolean): Boolean =
        sdk.setGlobalProperty(key, value, overrideExisting)

    override fun unsetGlobalProperty(key: String) = sdk.unsetGlobalProperty(key)

    override fun clearGlobalProperties() = sdk.clearGlobalProperties()

    override val attributionSource: String get() = attribution.source
    /**
     * Reads campaignOrId, while attributionCampaignName reads campaign.
     */
    override val attributionCampaign: String get() = attribution.campaignOrId
    override val attributionCreative: String get() = attribution.creative
    override val attributionCampaignId: String get() = attribution.campaignId
    override val attributionCampaignName: String get() = attribution.campaign
    override val attributionData: String get() = attribution.rawData
    override val attributionChangedEvent: Event<Unit> get() = attribution.changed
    /**
     * Queried from the SDK on every access, not cached here.
     */
    override val globalProperties: Map<String, String> get() = sdk.globalProperties()

    override fun forceAttributionData(data: String) = attribution.forceRawData(data)

    override fun forceAttributionValues(campaign: String, creative: String, source: String) =
        attribution.forceValues(campaign, source, creative)

    override fun resetAttributionData() = attribution.reset()

    companion object {
        const val API_KEY_META_DATA = "com.beltatia.platform.singular.API_KEY"
        const val API_SECRET_META_DATA = "com.beltatia.platform.singular.API_SECRET"
        // Passed to the SDK config as sessionTimeoutSeconds.
        private const val SESSION_TIMEOUT_SECONDS = 60L
    }
}
