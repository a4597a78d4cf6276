/*
 * Starts the purchases service in a fixed order. First it rejects a missing analytics engine, then
 * it translates PurchasesOptions into PurchasesInitializer.Options, then it calls the initializer
 * once. An optional completion sink is adapted so that the initializer's string failure reaches
 * the caller as a typed PurchaseError. Refusals returned directly by the initializer are mapped to
 * PlatformBuildError variants by their string code.
 */
package com.beltatia.platform.services.platform.builder.composers

import android.app.Activity
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBuildError
import com.beltatia.platform.api.PlatformService
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.purchases.Purchases
import com.beltatia.platform.api.purchases.PurchasesOptions
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform.services.purchases.PurchaseCallRefusal
import com.beltatia.platform.services.purchases.PurchasesInitializer
import com.beltatia.platform.api.purchases.PurchaseError
import com.beltatia.platform.api.purchases.PurchasesInitializationError

/**
 * Composes the purchases service by delegating to [PurchasesInitializer]. An explicit initialization sink takes
 * precedence over the options' callback. Purchases requires an analytics engine; a call refusal surfaces as a typed
 * [PlatformBuildError].
 */
internal object PurchasesComposer {
    /**
     * Only the exact codes "INVALID_CONFIG" and "ALREADY_INITIALIZED" get their own variants. Any
     * other code, including an unknown one, becomes FailedToInitialize. The refusal's message is
     * passed through unchanged in every case.
     */
    private fun buildError(refusal: PurchaseCallRefusal): PlatformBuildError =
        when (refusal.code) {
            "INVALID_CONFIG" -> PlatformBuildError.InvalidConfig(PlatformService.PURCHASES, refusal.message)
            "ALREADY_INITIALIZED" -> PlatformBuildError.AlreadyInitialized(PlatformService.PURCHASES, refusal.message)
            else -> PlatformBuildError.FailedToInitialize(PlatformService.PURCHASES, refusal.message)
        }

    // Forwards the initializer's result to the sink; a failure message is wrapped as a PurchaseError.
    private fun reportingInitialization(report: (Outcome<Unit, PurchasesInitializationError>) -> Unit): ((Outcome<Unit, String>) -> Unit) =
        { outcome ->
            when (outcome) {
                is Outcome.Success -> report(outcome)
                is Outcome.Failure -> report(Outcome.Failure(PurchaseError.FailedToInitialize(reason = outcome.error)))
            }
        }

    /**
     * The value from liveEventListeners is cast to Activity?, so it must be an Activity or null;
     * any other value throws ClassCastException whenever the initializer calls
     * currentActivityProvider.
     */
    fun start(
        activity: Activity,
        options: PurchasesOptions,
        analyticsEngine: IAnalyticsManager?,
        identification: Identification,
        networking: Networking,
        telemetry: Telemetry?,
        liveEventListeners: () -> Any?,
        onInitialized: ((Outcome<Unit, PurchasesInitializationError>) -> Unit)? = null,
    ): Outcome<Purchases, PlatformBuildError> {
        // This guard runs before PurchasesInitializer is touched, so a missing engine never starts
        // any initialization.
        if (analyticsEngine == null) {
            // A missing engine is reported as FailedToInitialize, not InvalidConfig.
            return Outcome.Failure(
                PlatformBuildError.FailedToInitialize(
                    PlatformService.PURCHASES,
                    "Purchases needs Analytics on this platform; add it before Purchases.",
                ),
            )
        }
        // Product configs are keyed by sku, so if a sku appears twice the later entry wins. When
        // neither onInitialized nor the options' callback is set, awaitInitialization is null. On
        // success the initializer's Purchases is returned as is.
        return when (
            val outcome =
                PurchasesInitializer.initialize(
                    activity = activity,
                    analyticsManager = analyticsEngine,
                    identification = identification,
                    networking = networking,
                    telemetry = telemetry,
                    options =
                        PurchasesInitializer.Options(
                            productTypes = options.`getProductConfigs$platform_release`().associate { it.sku to it.productType.value },
                            enabledServices = options.enabledServices,
                            defaultCustomMetadata = options.customMetadata,
                            debug = options.debug,
                            supportedStores = options.stores,
                        ),
                    awaitInitialization = (onInitialized ?: options.`getOnInitialized$platform_release`())?.let(::reportingInitialization),
                    currentActivityProvider = { liveEventListeners() as Activity? },
                )
        ) {
            is Outcome.Success -> Outcome.Success(outcome.value)
            is Outcome.Failure -> Outcome.Failure(buildError(outcome.error))
        }
    }
}
