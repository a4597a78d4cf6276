/*
 * Builds one purchases manager for the process, on either the Flexion or the Google store, and can
 * attach external checkout stores to it. The first initialize call builds a payload store, store
 * settings and the external stores, passes them to PurchasesManagerBuilder, and saves the result
 * in manager. Later calls reuse that instance and push the new options into it. The external
 * stores reach the manager only through lambdas that read current, so they resolve it at call
 * time.
 */
package com.beltatia.platform.services.purchases

import android.app.Activity
import android.content.Context

import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.purchases.StoreType
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform.services.purchases.external.BrowserCheckoutUrlOpener
import com.beltatia.platform.services.purchases.external.CheckoutIdentity
import com.beltatia.platform.services.purchases.external.ExternalCheckoutApi
import com.beltatia.platform.services.purchases.external.ExternalCheckoutStore
import com.beltatia.platform.services.purchases.external.ExternalPurchases
import com.beltatia.platform.services.purchases.external.ExternalPurchasesAnalytics
import com.beltatia.platform.services.purchases.external.ExternalStore

import com.google.gson.Gson

/**
 * Entry point for the purchases module. Keeps a single [PurchasesImpl]; later calls to
 * [initialize] update and rebind the existing instance instead of building a new one.
 */
object PurchasesInitializer {

    /**
     * Settings for initialize: supportedStores decides which store is built and which external
     * stores are created, and the other fields go to the builder or, on later calls, to
     * updateInstance and setDefault.
     */
    data class Options(
        val productTypes: Map<String, Int>,
        val enabledServices: Set<String>,
        val defaultCustomMetadata: Map<String, String>,
        val debug: Boolean,
        /** Stores to support; defaults to the native store only. */
        val supportedStores: Set<StoreType> = setOf(StoreType.NATIVE),
    )

    private const val EXTERNAL_SHARED_PREFS_KEY = "com.topfreegames.billing"

    /**
     * Set only at the end of a first build and cleared by reset; while it is null, the next
     * initialize builds from scratch.
     */
    private var manager: PurchasesImpl? = null

    private val Options.usesFlexion: Boolean
        get() = supportedStores.contains(StoreType.FLEXION)

    private fun buildExternalPurchases(
        context: Context,
        analyticsManager: IAnalyticsManager,
        storeSettings: PurchasesStoreSettings,
        options: Options,
    ): ExternalPurchases {
        // Each supported type that ExternalStore.fromType maps to a value becomes one external
        // store, and types that map to null are dropped.
        val externalStores = options.supportedStores.mapNotNull { ExternalStore.fromType(it) }
        if (externalStores.isEmpty()) return ExternalPurchases.NONE

        // The analytics and the checkout API share one Gson.
        val gson = Gson()
        // The sku lookup searches the manager's productsList when analytics asks, so it finds
        // nothing before manager is set.
        val externalAnalytics = ExternalPurchasesAnalytics(
            context.getSharedPreferences(EXTERNAL_SHARED_PREFS_KEY, Context.MODE_PRIVATE),
            analyticsManager,
            { sku -> current?.productsList?.find { it.sku == sku } },
            gson,
        )
        val api = ExternalCheckoutApi(
            { storeSettings.networking },
            gson,
        )
        val urlOpener = BrowserCheckoutUrlOpener()
        val bundleId = context.packageName
        // Builds a new identity on each invocation, so the player, tenant and device values are
        // read at checkout time rather than now.
        val identity = {
            CheckoutIdentity(
                current?.playerId.orEmpty(),
                bundleId,
                storeSettings.identification.tenantId,
                storeSettings.identification.deviceId,
            )
        }
        // Callbacks from the external stores go to the manager's calls object once it exists, and
        // the forwarding listener discards any that arrive earlier.
        val listener = PurchasesListener.forwardingTo { current?.calls }

        // One ExternalCheckoutStore per external store, all sharing the same API client,
        // analytics, listener, URL opener and identity supplier.
        return ExternalPurchases(externalStores.associateWith { externalStore ->
            ExternalCheckoutStore(
                externalStore,
                api,
                externalAnalytics,
                listener,
                urlOpener,
                identity, null, null, 192, null,
            )
        })
    }

    /** The current instance, or null before [initialize]. */
    val current: PurchasesImpl?
        get() = manager

    /** Returns the shared instance, building it on the first call and updating it afterwards. */
    fun initialize(
        activity: Activity,
        analyticsManager: IAnalyticsManager,
        identification: Identification,
        networking: Networking,
        telemetry: Telemetry?,
        options: Options,
        awaitInitialization: ((Outcome<Unit, String>) -> Unit)? = null,
        currentActivityProvider: () -> Activity? = { activity },
    ): Outcome<PurchasesImpl, PurchaseCallRefusal> {
        // Only turns logging on; a false debug flag leaves the logger as it was.
        if (options.debug) Logger.setEnabled(true)

        // On a repeat call, analyticsManager, telemetry, debug and supportedStores are not passed
        // to the existing instance; only the steps below are applied.
        manager?.let { existing ->
            Logger.warn(this, "Already initialized; the existing store will be updated instead.")
            existing.restartInitialization()
            awaitInitialization?.let { existing.calls.awaitInitialization(it) }
            existing.payloads?.setDefault(options.defaultCustomMetadata)
            existing.useCurrentActivity(currentActivityProvider)
            existing.updateInstance(options.productTypes, options.enabledServices, identification, networking)
            return Outcome.Success(existing)
        }

        val customPayloadStore = PurchasesCustomPayloadStore().apply {
            setDefault(options.defaultCustomMetadata)
        }
        val purchasesListener = PurchasesListener.forwardingTo { null }
        val providedStoreSettings = PurchasesStoreSettings(
            activity, analyticsManager, purchasesListener, identification, networking, telemetry, { null },
        ).also { it.`setCurrentActivity$platform_release`(currentActivityProvider) }
        val base = PurchasesManagerBuilder(providedStoreSettings)
            .withProductTypes(options.productTypes)
            .withPayloadBuilder(customPayloadStore)
            .withExternalPurchases(buildExternalPurchases(activity, analyticsManager, providedStoreSettings, options))
        // For example, stores containing FLEXION with one enabled service still build Flexion with
        // an empty service set, while any other set builds Google with the caller's services.
        val built = if (options.usesFlexion) {
            // The caller's enabledServices are ignored for Flexion.
            base
                .withFlexion()
                .withEnabledServices(emptySet())
                .build()
        } else {
            base
                .withGoogle()
                .withEnabledServices(options.enabledServices)
                .build()
        }
        awaitInitialization?.let { built.calls.awaitInitialization(it) }
        // Assigned only after build and callback registration, so lambdas that read current get
        // null until this point.
        manager = built
        return Outcome.Success(built)
    }

    /** Clears the stored instance. */
    internal fun reset() {
        manager = null
    }
}
