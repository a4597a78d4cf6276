package com.beltatia.platform_unity.services.purchases

import android.util.Log

import androidx.annotation.VisibleForTesting
import com.solsalor.fdk.slho
import com.unity3d.player.UnityPlayer
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.purchases.AghanimPurchaseParams
import com.beltatia.platform.api.purchases.LoadedProducts
import com.beltatia.platform.api.purchases.ProductsRequestError
import com.beltatia.platform.api.purchases.Purchase
import com.beltatia.platform.api.purchases.PurchaseBuyError
import com.beltatia.platform.api.purchases.PurchaseError
import com.beltatia.platform.api.purchases.PurchaseParams
import com.beltatia.platform.api.purchases.PurchaseRestoreError
import com.beltatia.platform.api.purchases.Purchases
import com.beltatia.platform.api.purchases.PurchasesInitializationError
import com.beltatia.platform.api.purchases.StripePurchaseParams
import com.beltatia.platform.services.platform.PlatformBuildErrorsKt
import com.beltatia.platform.services.purchases.PurchaseCallRefusal
import com.beltatia.platform.services.purchases.PurchasesProductsCache
import com.beltatia.platform.services.purchases.PurchasesStarter
import com.beltatia.platform.services.purchases.PurchaseErrorWireCodesKt
import com.beltatia.platform_unity.platform.WildlifePlatformConfigPayload
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge
import com.beltatia.platform_unity.utilities.bridging.BridgeError
import com.beltatia.platform_unity.utilities.bridging.BridgeResult
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard

/**
 * The Unity C# binding for the Purchases service.
 *
 * Every method that starts an operation only reports that it started ([success] or [failure]); the real answer
 * arrives later through a native up-call to Unity. Methods that read already-held state ([readProductsList],
 * [readCountryCode], [readStoreUrl]) return their data on the spot.
 *
 * Failures never throw across JNI: they are wrapped in Unity's `{ ok, error?: BridgeError }` envelope.
 */
object PurchasesUnityBridge {

  private const val TAG = "PurchasesUnityBridge"

  private const val STRIPE_STORE = "Stripe"
  private const val AGHANIM_STORE = "Aghanim"

  private val serializer = GsonBridgingSerializer()

  // Events fired before the native up-calls are enabled are dropped; Unity enables them with [enableCallbacks].
  @Volatile
  @VisibleForTesting
  internal var callbacksEnabled: Boolean = false

  // The initialization result is parked and answered once Unity has attached.
  private val catalogLock = Any()
  /**
   * catalogAwaited, catalog and catalogGeneration are only read or written while holding
   * catalogLock.
   */
  private var catalogAwaited = false
  private var catalog: Outcome<Unit, PurchasesInitializationError>? = null

  // Bumped by [forgetCatalog]; a catalog callback of an older generation is ignored.
  private var catalogGeneration = 0L

  /**
   * The up-call that carries initialization results to Unity.
   */

  @Volatile
  @VisibleForTesting
  internal var initializedUpCall: (String) -> Unit = ::nativeOnInitialized

  /**
   * Runs the up-calls only while the Unity engine is alive.
   */

  @Volatile
  @VisibleForTesting
  internal var callbackGuard: UnityCallbackGuard = UnityCallbackGuard.shared

  /**
   * Drops the parked initialization result and starts a new catalog generation.
   */
  internal fun forgetCatalog() {
    // Clearing catalogAwaited means Unity has to call [attach] again before a new result is
    // reported.
    synchronized(catalogLock) {
      catalog = null
      catalogAwaited = false
      // Bumping the generation makes listeners from earlier [catalogListener] calls drop their
      // results in [catalogLoaded].
      catalogGeneration++
    }
  }

  /** The Purchases facade of the already built platform, or null if not built yet. */
  private fun getPurchases(): Purchases? = WildlifePlatformUnityBridge.INSTANCE.platform?.purchases

  /** Enables the up-calls and subscribes the Unity event pushes. */
  @JvmStatic
  fun enableCallbacks() {
    // The flag has to be set first, because [subscribeEvents] returns without doing anything while
    // it is false.
    callbacksEnabled = true
    subscribeEvents()
  }

  /**
   * Marks Unity as attached, subscribes the events and reports an already parked initialization result.
   */
  @JvmStatic
  fun attach(): String {
    // When there is no Purchases facade, catalogAwaited stays false, so a later result is parked
    // rather than reported.
    if (getPurchases() == null) return failure("FAILED_TO_INITIALIZE", "The platform build made no store to attach to.")
    // catalogAwaited is set and catalog read in one locked step, so a result landing right after
    // is reported by [catalogLoaded] instead of being missed.
    val current = synchronized(catalogLock) {
      catalogAwaited = true
      catalog
    }
    subscribeEvents()
    if (current != null) initialized(current)
    return success()
  }

  /**
   * The Flexion store URL, or empty when there is none.
   */
  @JvmStatic
  @Throws(slho::class)
  fun readStoreUrl(): String {
    // This is empty when the platform, the facade, the Flexion part or the URL is missing.
    val storeUrl = getPurchases()?.flexion?.getStoreUrl().orEmpty()
    return serializer.serialize(BridgeResult.succeeded(StoreUrlPayload(storeUrl)))
  }

  /**
   * Sets the default custom metadata attached to the purchases that follow.
   */
  @JvmStatic
  fun setDefaultCustomMetadata(json: String) = applyDefaultCustomMetadata(json, getPurchases())

  /** The default custom metadata as Unity's `{ customMetadata }` payload. A malformed payload is skipped. */
  @VisibleForTesting
  internal fun applyDefaultCustomMetadata(json: String, purchases: Purchases?) {
    val payload = serializer.deserialize(json, DefaultCustomMetadataPayload::class.java)
    if (payload == null) {
      Log.e(TAG, "Failed to decode the default custom metadata; the default stays as it was.")
      return
    }
    // The metadata is checked before the facade, so a malformed payload is logged as such even
    // when no platform is built.
    if (purchases == null) {
      // No build to hold it yet: the build sets the default.
      Log.i(TAG, "SetDefaultCustomMetadata before the build; the build sets the default.")
      return
    }
    // A payload whose customMetadata is null clears the default to an empty value instead of
    // leaving it unchanged.
    purchases.setDefaultCustomMetadata(payload.customMetadata.orEmpty())
  }

  /** Re-points Purchases at the current config. The initialization answer arrives through [initializedUpCall]. */
  @JvmStatic
  fun initialize(json: String): String {
    // The checks run in order (platform, config, Activity), so only the first failing one is
    // reported.
    val platform = WildlifePlatformUnityBridge.INSTANCE.platform
      ?: return failure("NOT_INITIALIZED", "The platform is not built.")
    val config = serializer.deserialize(json, WildlifePlatformConfigPayload.PurchasesConfig::class.java)
      ?: return failure("INVALID_CONFIG", "Failed to parse the Purchases config JSON.")
    val nativeActivity = UnityPlayer.currentActivity
      ?: return failure("NO_CONTEXT", "No current Unity Activity; cannot resolve the Android Activity.")
    // Any exception thrown while starting is turned into UNAVAILABLE, so nothing propagates across
    // JNI.
    return try {
      when (val outcome = PurchasesStarter.INSTANCE.initializeOrUpdate(platform, nativeActivity, config.toOptions(), ::initialized)) {
        is Outcome.Success -> {
          // The subscription happens only on success, once a Purchases facade exists for
          // [subscribeEvents] to find.
          subscribeEvents()
          success()
        }
        is Outcome.Failure ->
          failure(PlatformBuildErrorsKt.getWireCode(outcome.error), outcome.error.message)
      }
    } catch (ex: Exception) {
      Log.e(TAG, "Failed to initialize Purchases", ex)
      // When the exception has no message, its toString is used instead.
      failure("UNAVAILABLE", "Purchases is unavailable: ${ex.message ?: ex}")
    }
  }

  /** Forwards a deep link to the purchases facade. */
  @JvmStatic
  fun onDeepLink(uri: String) {
    getPurchases()?.onDeepLink(uri)
  }

  /**
   * Starts the buy flow; the result arrives as [nativeOnPurchaseSucceeded] or [nativeOnPurchaseFailed].
   */
  @JvmStatic
  @Suppress("DEPRECATION")
  fun buy(json: String): String {
    val request = serializer.deserialize(json, BuyRequestPayload::class.java)
      ?: return failure("PAYMENT_FAILED", "Failed to parse the buy request JSON.")
    // A missing sku becomes the empty string, and that empty id is what the refusal and the
    // failure payload report.
    val productId = request.sku.orEmpty()
    val purchases = getPurchases()
      ?: return failure(PurchaseCallRefusal.productNotLoaded(productId))
    // A refusal means nothing moved, so Unity settles its press here instead of waiting for a callback that
    // never comes.
    val refusal = purchases.buyForBinding(
      request.toPurchaseRequest(productId),
      request.idToReplace?.takeIf { it.isNotEmpty() },
    ) { result -> buyFinished(productId, result) }
    if (refusal != null) {
      Log.w(TAG, refusal.message)
      return failure(refusal)
    }
    return success()
  }

  /**
   * Reports the outcome of a started buy to Unity.
   */
  private fun buyFinished(productId: String, result: Outcome<Purchase, PurchaseBuyError>) {
    when (result) {
      is Outcome.Success ->
        emit({ nativeOnPurchaseSucceeded(it) }) { PurchasePayload.from(result.value) }
      is Outcome.Failure ->
        emit({ nativeOnPurchaseFailed(it) }) { PurchaseFailurePayload(productId, result.error.bridgeError()) }
    }
  }

  /** Requests the products; the result arrives as [nativeOnProductsUpdated]. */
  @JvmStatic
  fun requestProducts(): String {
    val purchases = getPurchases()
      ?: return failure(PurchaseCallRefusal.notInitialized())
    purchases.requestProducts { result -> productsUpdated(result) }
    return success()
  }

  /** Like [requestProducts] but with extra product configurations for this request alone. */
  @JvmStatic
  fun requestNewProducts(json: String): String {
    // A malformed payload is not refused: it deserializes to null and the request goes ahead with
    // no extra configurations.
    val request = serializer.deserialize(json, ProductConfigsPayload::class.java)
    val purchases = getPurchases()
      ?: return failure(PurchaseCallRefusal.notInitialized())
    // Entries whose conversion returns null are silently left out of the request.
    val configs = request?.products.orEmpty().mapNotNull { it.toProductConfiguration() }
    purchases.requestProducts(configs) { result -> productsUpdated(result) }
    return success()
  }

  /** Reports a products request result to Unity. */
  private fun productsUpdated(result: Outcome<LoadedProducts, ProductsRequestError>) {
    emit({ nativeOnProductsUpdated(it) }) {
      val envelope: BridgeResult<*, BridgeError> = when (result) {
        is Outcome.Success -> BridgeResult.succeeded(
          ProductsPayload(
            products = result.value.products.map { ProductPayload.from(it) },
            unavailableProducts = result.value.unavailableProducts,
          ),
        )
        is Outcome.Failure -> result.error.failedResult()
      }
      envelope
    }
  }

  /** The loaded products, or the cached ones when Purchases has none loaded. */
  @JvmStatic
  fun readProductsList(): String {
    // The cache is read only when there is no Purchases facade or it returns a null list.
    // NO_CONTEXT is returned only when that fallback also lacks an Activity.
    val products = getPurchases()?.productsList
      ?: PurchasesProductsCache.create(UnityPlayer.currentActivity ?: return failure("NO_CONTEXT", "No current Unity Activity; cannot read the products.")).readProducts()
    return serializer.serialize(BridgeResult.succeeded(ProductsPayload(products = products.map { ProductPayload.from(it) })))
  }

  /** The store's country code, or empty when there is none. */
  @JvmStatic
  fun readCountryCode(): String = getPurchases()?.countryCode.orEmpty()

  /** Restores the previous purchases; the result arrives as [nativeOnRestoreFinished]. */
  @JvmStatic
  fun restorePurchases(): String {
    val purchases = getPurchases()
      ?: return failure(PurchaseCallRefusal.notInitialized())
    purchases.restorePurchases { result -> restoreFinished(result) }
    return success()
  }

  /** The restore result => Purchase list, or an error. */
  private fun restoreFinished(result: Outcome<List<Purchase>, PurchaseRestoreError>) {
    emit({ nativeOnRestoreFinished(it) }) {
      val envelope: BridgeResult<*, BridgeError> = when (result) {
        is Outcome.Success -> BridgeResult.succeeded(RestoredPurchasesPayload(result.value.map { PurchasePayload.from(it) }))
        is Outcome.Failure -> result.error.failedResult()
      }
      envelope
    }
  }

  /** Reports an initialization result to Unity through [initializedUpCall]. */
  private fun initialized(result: Outcome<Unit, PurchasesInitializationError>) {
    // Read once: the up-call can be replaced at any time.
    val initializedUpcall = initializedUpCall
    emit(initializedUpcall) {
      val envelope: BridgeResult<*, BridgeError> = when (result) {
        is Outcome.Success -> BridgeResult.succeeded()
        is Outcome.Failure -> result.error.failedResult()
      }
      envelope
    }
  }

  /** Parks the initialization result and reports it once Unity has attached. Stale generations are ignored. */
  private fun catalogLoaded(generation: Long, result: Outcome<Unit, PurchasesInitializationError>) {
    // The return inside the lock leaves the whole function, so a stale result neither replaces the
    // parked one nor reaches Unity.
    val attached = synchronized(catalogLock) {
      if (generation != catalogGeneration) return
      catalog = result
      catalogAwaited
    }
    // Reported outside the lock. Because [attach] sets catalogAwaited under the same lock, exactly
    // one of the two reports a given result.
    if (attached) initialized(result)
  }

  /** A catalog listener bound to the current generation. */
  @VisibleForTesting
  internal fun catalogListener(): (Outcome<Unit, PurchasesInitializationError>) -> Unit {
    // The generation is captured when the listener is made, not when it fires. A listener made
    // before [forgetCatalog] is then treated as stale.
    val generation = synchronized(catalogLock) { catalogGeneration }
    return { result -> catalogLoaded(generation, result) }
  }

  /** Subscribes the Unity event pushes; called from [enableCallbacks], [attach] and a successful [initialize]. */
  private fun subscribeEvents() {
    // Before [enableCallbacks] this is a no-op, so [attach] or [initialize] calls made earlier
    // subscribe nothing. [enableCallbacks] subscribes later.
    if (!callbacksEnabled) return
    val purchases = getPurchases() ?: return
    with(purchases) {
      pendingPurchaseSucceededEvent.subscribe(PurchasesUnityBridge) { _, purchase ->
        emit({ nativeOnPendingPurchaseSucceeded(it) }) {
          PurchasePayload.from(purchase as Purchase)
        }
      }
      paymentSucceededEvent.subscribe(PurchasesUnityBridge) { _, purchase ->
        emit({ nativeOnPaymentOk(it) }) {
          PurchasePayload.from(purchase as Purchase)
        }
      }
    }
  }

  /**
   * Pushes one up-call to Unity carrying the serialized payload, only while callbacks are enabled and the runtime
   * is live, so an event landing after the player quit is dropped instead of faulting the callback thread.
   */
  private inline fun emit(crossinline upcall: (String) -> Unit, payload: () -> Any) {
    // The payload lambda only runs while callbacks are enabled, so no serialization happens for
    // events that are dropped.
    if (!callbacksEnabled) return
    val json = serializer.serialize(payload())
    // The JSON is built before the guard, so only the up-call itself depends on the engine being
    // alive.
    if (!callbackGuard.runIfEngineAlive { upcall(json) }) {
      Log.d(TAG, "An event arrived after the player quit; dropping the up-call.")
    }
  }

  /** A failed SDK call in Unity's JNI envelope, for the starters that can hand back a declared refusal. */
  private fun failure(refusal: PurchaseCallRefusal): String =
    serializer.serialize(BridgeResult.failed<Unit, PurchasesConfigError>(PurchasesConfigError(refusal.code, refusal.message, refusal.field)))

  private fun PurchaseError.failedResult(): BridgeResult<Unit, BridgeError> =
    BridgeResult.failed(PurchaseErrorWireCodesKt.getWireCode(this), message)

  /**
   * This is internal rather than private, so code outside this object in the module can build the
   * same error shape used in buy failures.
   */
  internal fun PurchaseError.bridgeError(): BridgeError = BridgeError(PurchaseErrorWireCodesKt.getWireCode(this), message)

  private fun BuyRequestPayload.toPurchaseRequest(productId: String): PurchaseParams {
    val location = purchaseLocation ?: PurchaseParams.DEFAULT_PURCHASE_LOCATION
    // storeType is matched exactly and case-sensitively against "Stripe" and "Aghanim". Any other
    // value, including null, gets the generic params, which are the only ones that carry offerId.
    return when (storeType) {
      // The positional productId is the sku. this.productId is the payload's separate field.
      STRIPE_STORE -> StripePurchaseParams(productId, location, customMetadata, this.productId, customDescription)
      AGHANIM_STORE -> AghanimPurchaseParams(productId, location, customMetadata, this.productId)
      else -> PurchaseParams(productId, location, customMetadata, this.productId, offerId)
    }
  }

  private fun success(): String = serializer.serialize(BridgeResult.succeeded())

  private fun failure(code: String, message: String): String = serializer.serialize(BridgeResult.failed<Unit>(code, message))

  // region JNI up-calls to Unity
  @JvmStatic
  private external fun nativeOnInitialized(resultJson: String)
  @JvmStatic
  private external fun nativeOnProductsUpdated(resultJson: String)
  @JvmStatic
  private external fun nativeOnPurchaseSucceeded(resultJson: String)
  @JvmStatic
  private external fun nativeOnPurchaseFailed(resultJson: String)
  @JvmStatic
  private external fun nativeOnRestoreFinished(resultJson: String)
  @JvmStatic
  private external fun nativeOnPaymentOk(resultJson: String)
  @JvmStatic
  private external fun nativeOnPendingPurchaseSucceeded(resultJson: String)
  // endregion
}
