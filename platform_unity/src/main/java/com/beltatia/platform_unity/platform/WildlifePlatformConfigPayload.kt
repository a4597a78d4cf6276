/*
 * Turns a Gson-deserialized settings payload into the platform's option objects. toOptions wraps
 * the result of toCoreServicesOptions, which reads each nested config and builds one service's
 * options from it. A missing identification, telemetry, tracking-transparency or configuration
 * section leaves that service's options null, while authentication, device info and networking
 * options are always built. The analytics and purchases sections are not read there; they have
 * their own converters that take listeners from the caller. The configuration and blocklist fields
 * have private setters, so they can only be filled by deserialization, which must finish before
 * any converter runs.
 */
package com.beltatia.platform_unity.platform

import android.util.Log

import com.beltatia.platform.api.CoreServicesOptions
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.WildlifePlatformOptions
import com.beltatia.platform.api.analytics.AnalyticsEventListener
import com.beltatia.platform.api.analytics.AnalyticsOptions
import com.beltatia.platform.api.authentication.AuthenticationOptions
import com.beltatia.platform.api.configuration.ConfigurationOptions
import com.beltatia.platform.api.deviceinfo.DeviceInfoOptions
import com.beltatia.platform.api.identification.IdentificationOptions
import com.beltatia.platform.api.networking.NetworkingOptions
import com.beltatia.platform.api.purchases.ProductConfiguration
import com.beltatia.platform.api.purchases.PurchasesInitializationError
import com.beltatia.platform.api.purchases.PurchasesOptions
import com.beltatia.platform.api.purchases.StoreType
import com.beltatia.platform.api.telemetry.TelemetryOptions
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions
import com.beltatia.platform_unity.services.analytics.AnalyticsBlocklistPayload
import com.beltatia.platform_unity.services.configuration.ConfigurationBridgeSerializer
import com.beltatia.platform_unity.services.networking.NetworkingUnityBridge
import com.beltatia.platform_unity.services.purchases.ProductTypeWire

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter is optional, so a partial payload still converts, with the absent
 * sections producing null options.
 */
internal class WildlifePlatformConfigPayload(
    val projectId: String? = null,
    /** Name of a [PlatformEnvironment]; see [resolveEnvironment]. */
    val environment: String? = null,
    /**
     * The engine GPU name passed to device info.
     * Overrides [configuration]'s reported GPU if both are set.
     */
    val engineGpuName: String? = null,
    val identification: IdentificationConfig? = null,
    val telemetry: TelemetryConfig? = null,
    val trackingTransparency: TrackingTransparencyConfig? = null,
    val analytics: AnalyticsConfig? = null,
    val purchases: PurchasesConfig? = null,
    val singular: SingularConfig? = null,
) {
    // Filled in by deserialization.
    @SerializedName("configuration") internal var configuration: ConfigurationBridgeSerializer.ConfigPayload? = null
        /**
         * Read twice in toCoreServicesOptions: once for the configuration service and once as the
         * fallback GPU name for device info.
         */
        private set

    /** Tracking Transparency (ATT). */
    class TrackingTransparencyConfig(
        val askOnInit: Boolean? = null,
        val autoShowConsentPopup: Boolean? = null,
        val customStoryboardName: String? = null,
        val consentStatusOverride: Boolean? = null
    )

    class IdentificationConfig(val accountIdOverride: String? = null)

    class TelemetryConfig(
        val flushIntervalMilliseconds: Int? = null,
        val samplingRate: Double? = null,
        val additionalGlobalTags: Map<String, String>? = null
    )

    class AnalyticsConfig(
        val topazAppIdOverride: String? = null,
        val hasManagedLoggers: Boolean = false,
        val deviceParametersExtraFields: Map<String, String>? = null,
        val forwardToCustomAnalytics: Boolean = false,
        val forwardToNativeClient: Boolean = false
    ) {
        // Filled in by deserialization.
        @SerializedName("blocklist") internal var blocklist: AnalyticsBlocklistPayload? = null
            /**
             * A null blocklist is passed through to setBlocklist as null by toOptions.
             */
            private set

        /** Options for forwarding, without listeners. */
        fun toForwardOptions(): AnalyticsOptions {
            val options = AnalyticsOptions()
            // Null extra fields become an empty map, so the options never receive null here.
            options.setDeviceParametersExtraFields(deviceParametersExtraFields ?: emptyMap<String, String>())
            return options
        }

        /** Builds the analytics options with the given listeners. */
        fun toOptions(listeners: List<AnalyticsEventListener>): AnalyticsOptions {
            // Unlike toForwardOptions, this also sets the app id override and the blocklist.
            val options = AnalyticsOptions(listeners)
            options.setTopazAppIdOverride(topazAppIdOverride)
            options.setBlocklist(blocklist?.toBlocklist())
            options.setDeviceParametersExtraFields(deviceParametersExtraFields ?: emptyMap<String, String>())
            return options
        }
    }

    class PurchasesConfig(
        val products: List<ProductConfig>? = null,
        val enabledServices: List<String>? = null,
        val defaultCustomMetadata: Map<String, String>? = null,
        val debug: Boolean = false,
        /** Store names, matched case-insensitively. Native is always included. */
        val supportedStores: List<String>? = null,
    ) {
        /**
         * productType is an integer code that ProductTypeWire interprets together with the sku.
         */
        class ProductConfig(val sku: String = "", val productType: Int = 0) // ProductType

        private fun storeTypes(): Set<StoreType> {
            /**
             * A set, so repeated names such as "stripe" listed twice add only one entry.
             */
            val result = mutableSetOf<StoreType>(StoreType.NATIVE) // Native always included
            /**
             * Example: ["Stripe", "native", "Foo"] yields {NATIVE, STRIPE} and logs one warning
             * for "Foo"; a null list yields {NATIVE}.
             */
            supportedStores.orEmpty().forEach { name ->
                when (name.lowercase()) {
                    "native" -> Unit
                    "aghanim" -> result.add(StoreType.AGHANIM)
                    "stripe" -> result.add(StoreType.STRIPE)
                    "flexion" -> result.add(StoreType.FLEXION)
                    else -> Log.w("WildlifePlatformPayloads", "Unknown Purchases store '$name'; skipping it.")
                }
            }
            return result
        }

        fun toOptions(purchaseListener: ((Outcome<Unit, PurchasesInitializationError>) -> Unit)? = null): PurchasesOptions {
            val products: MutableList<ProductConfiguration> = ArrayList()
            // Products for which configurationOf returns null are silently left out, so the list
            // can be shorter than the payload's.
            this.products.orEmpty().forEach { p ->
                ProductTypeWire.INSTANCE.configurationOf(p.sku, p.productType)?.let { products.add(it) }
            }
            // Null metadata becomes an empty map, and the store set comes from storeTypes.
            val options = PurchasesOptions(products, purchaseListener, defaultCustomMetadata ?: emptyMap(), storeTypes())
            // A null service list becomes an empty set, and duplicate names collapse.
            options.setEnabledServices((enabledServices ?: emptyList()).toSet())
            options.setDebug(debug)
            return options
        }
    }

    class SingularConfig

    /** The core service options. */
    private fun toCoreServicesOptions(): CoreServicesOptions {
        val identification = identification
            ?.let { IdentificationOptions(it.accountIdOverride) }
        val telemetry = telemetry?.let {
            // Tags default to an empty map, while the interval and sampling rate are set only when
            // present, so otherwise TelemetryOptions keeps its own values.
            val telemetryOptions = TelemetryOptions().apply { setAdditionalGlobalTags(it.additionalGlobalTags ?: emptyMap()) }
            it.flushIntervalMilliseconds?.let(telemetryOptions::setFlushIntervalMillis)
            it.samplingRate?.let(telemetryOptions::setSamplingRate)
            telemetryOptions
        }
        val trackingTransparency = trackingTransparency?.let {
            // Used only to fill in absent booleans, so omitted fields match a default-constructed
            // TrackingTransparencyOptions.
            val defaults = TrackingTransparencyOptions()
            TrackingTransparencyOptions(
                autoShowConsentPopup = it.autoShowConsentPopup ?: defaults.autoShowConsentPopup,
                customStoryboardName = it.customStoryboardName
            ).apply { askOnInit = it.askOnInit ?: defaults.askOnInit }
            // consentStatusOverride is not applied here.
        }
        // Configuration: the whole service config (via setConfig), its timeout and the config URL cache TTL,
        // with the scope fallback pointed at the bundled fallback configs folder.
        val configService = configuration?.let { ConfigurationBridgeSerializer().toConfig(it) }
        // Seconds become milliseconds: a defaultTimeoutSeconds of 30 gives 30000, and a cache TTL
        // of 60 seconds gives 60000.
        val configuration = configService?.let {
            ConfigurationOptions(
                null, null, false,
                (it.defaultTimeoutSeconds * 1000).toLong(),
                it.configUrlCacheTtlSeconds * 1000
            ).apply {
                setConfig(it)
                // Fallback scope configs are looked up under this relative folder.
                setBundledScopesRoot("Configuration/FallbackConfigs")
            }
        }
        // Built regardless of the payload, with automatic authentication left enabled.
        val authentication = AuthenticationOptions(disableAutomaticAuthentication = false)
        val deviceInfo = DeviceInfoOptions().apply {
            // Example: if the payload has no engineGpuName but the configuration reports a GPU
            // name, that name is used; if neither is set, the field is null.
            engineGpuName = this@WildlifePlatformConfigPayload.engineGpuName ?: this@WildlifePlatformConfigPayload.configuration?.gpuName
        }
        // The transport is read from the bridge at the moment this method runs, not when the
        // payload is deserialized.
        val networking = NetworkingOptions().apply { transport = NetworkingUnityBridge.platformTransport }

        return CoreServicesOptions(
            identificationOptions = identification,
            networkingOptions = networking,
            telemetryOptions = telemetry,
            trackingTransparencyOptions = trackingTransparency,
            configurationOptions = configuration,
            authenticationOptions = authentication,
            deviceInfoOptions = deviceInfo
        )
    }

    /** Builds the [WildlifePlatformOptions] for this payload. */
    fun toOptions(): WildlifePlatformOptions = WildlifePlatformOptions(toCoreServicesOptions())

    /**
     * Matches the exact, case-sensitive enum constant name. A null environment, or a name that
     * matches no constant, gives null.
     */
    fun resolveEnvironment(): PlatformEnvironment? =
        environment?.let { e -> PlatformEnvironment.entries.firstOrNull { it.name == e } }
}
